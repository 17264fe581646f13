/* Backend stand-in (see BackendServer.kt): the paths of study centre, courses, orders, payment and identity. */
package com.jalsarix.enjiaoyun.backend

import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.UUID

/**
 * Seed (study.json): "studies" (each user's courses: the row fields the app reads plus userId and an
 * optional "task" flag), "studyAttention" (the account to follow; "studyWxFollowers" lists who follows it),
 * "studyCoupons", "studyOrders", "studyOfflineSigns", "studyAuthTypeOfUse". Payment only prepares: an order
 * is never marked paid here (billing); a test sets orderStatus itself.
 */
object StudyRoutes : Area {
    override fun register(routes: Routes, state: State) {
        routes.on("/study/index") { call ->
            val user = call.user()
            // status "1" 学习中, "2" 已结束 (the delete-only rows), anything else all
            JsonArray().apply {
                studiesOf(state, user).filter {
                    val s = it.get("studyStatus").asInt
                    when (call.param("status")) {
                        "1" -> s > -100
                        "2" -> s <= -100
                        else -> true
                    }
                }.forEach { add(it) }
            }
        }
        routes.on("/study/task") { call ->
            studiesOf(state, call.user()).firstOrNull { it.get("task")?.asBoolean == true && it.get("studyStatus").asInt > -100 }
                ?.let { JsonObject().apply { addProperty("studyId", it.str("studyId")) } } ?: JsonNull.INSTANCE
        }
        routes.on("/user/del-study") { call ->
            val study = study(state, call)
            if (study.get("studyStatus").asInt > -100) throw ApiError("400", "该课程不可删除")
            state.array("studies").remove(study)
            null
        }
        routes.on("/study/contract") { call ->
            // The study contract (H5, status -6): the page gets the token in its query.
            val user = state.userByToken(call.param("access-token")) ?: throw ApiError("401", "登录已过期，请重新登录")
            val study = studiesOf(state, user).firstOrNull { it.str("studyId") == call.param("study_id") }
                ?: throw ApiError("400", "课程不存在")
            Raw("text/html;charset=utf-8", ("<html><body><h3>《${study.str("studyName")}》学习合同</h3>" +
                "<p>学员：${user.str("userName")}</p></body></html>").toByteArray())
        }
        routes.on("/study/attention") { call ->
            val user = call.user()
            val study = study(state, call)
            val config = state.obj("studyAttention")
            val follows = state.array("studyWxFollowers").any { it.asString == user.str("userId") }
            // A follower passes this step; anyone else is shown the account to follow.
            if (follows && study.get("studyStatus").asInt == -4) next(study)
            JsonObject().apply {
                addProperty("isAttention", !follows)
                for (k in listOf("wxAccountName", "wxAccount", "wxAccountImg", "serviceTel")) addProperty(k, config.str(k))
            }
        }
        routes.on("/coupon/index") { call ->
            val user = call.user()
            val study = study(state, call)
            val coupon = state.array("studyCoupons").map { it.asJsonObject }
                .firstOrNull { it.str("studyId") == study.str("studyId") && !claimed(it, user) }
                ?: throw ApiError("400", "暂无可领取的优惠券")
            if (call.require("use") == "1") {
                // Claiming takes the coupon off the course fee and off its unpaid order.
                coupon.getAsJsonArray("claimedBy").add(user.str("userId"))
                val fee = money(study.str("fee")!!.toDouble() - coupon.str("fee")!!.toDouble())
                study.addProperty("fee", fee)
                study.addProperty("isCoupons", 0)
                ordersOf(state, user).filter { it.str("studyId") == study.str("studyId") && it.get("orderStatus").asInt == 0 }
                    .forEach { it.addProperty("fee", fee) }
            }
            JsonObject().apply {
                addProperty("fee", coupon.str("fee"))
                addProperty("img", coupon.str("img"))
            }
        }
        routes.on("/order/detail") { call ->
            val user = call.user()
            val order = call.param("order_id")?.takeIf { it.isNotEmpty() }?.let { order(state, user, it) }
                ?: call.param("study_id")?.let { studyId ->
                    val study = studiesOf(state, user).firstOrNull { it.str("studyId") == studyId }
                        ?: throw ApiError("400", "课程不存在")
                    ordersOf(state, user).firstOrNull { it.str("studyId") == studyId && it.get("orderStatus").asInt == 0 }
                        ?: newOrder(state, user, study)
                }
                ?: throw ApiError("400", "缺少参数order_id")
            order
        }
        routes.on("/order/payment") { call ->
            val user = call.user()
            val order = order(state, user, call.require("order_id"))
            if (order.get("orderStatus").asInt != 0) throw ApiError("400", "订单当前状态不可支付")
            val payWay = call.require("pay_way")
            val prepayId = "wx" + UUID.randomUUID().toString().replace("-", "").take(24)
            order.addProperty("prepayId", prepayId)
            order.addProperty("payWay", payWay)
            // For pay_way "0" the fields are those of a WeChat Pay app payment request, but appid
            // and partnerid are fixed and sign is only the upper-case hex of the Java hashCode of
            // prepayId plus fee (at most eight characters). WeChat Pay instead expects a signature
            // computed over the request fields with the merchant's key. For "1" the Alipay order
            // string also has a fixed app_id and carries no sign parameter, which Alipay's app
            // payment requires.
            val sign = when (payWay) {
                "0" -> JsonObject().apply {
                    addProperty("appid", "wx0123456789abcdef")
                    addProperty("partnerid", "1900000109")
                    addProperty("prepayid", prepayId)
                    addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""))
                    addProperty("timestamp", (System.currentTimeMillis() / 1000).toString())
                    addProperty("package", "Sign=WXPay")
                    addProperty("sign", Integer.toHexString((prepayId + order.str("fee")).hashCode()).uppercase())
                }.toString()
                "1" -> "app_id=2021000000000000&method=alipay.trade.app.pay&out_trade_no=${order.str("orderNumber")}" +
                    "&total_amount=${order.str("fee")}&subject=${order.str("postName")}&prepay_id=$prepayId"
                "3" -> "https://api.learning-platform.example/order/pay-page?order_id=${order.str("orderId")}"
                else -> throw ApiError("400", "不支持的支付方式")
            }
            JsonObject().apply { addProperty("sign", sign) }
        }
        routes.on("/order/pay-page") { call ->
            val order = state.array("studyOrders").map { it.asJsonObject }.firstOrNull { it.str("orderId") == call.param("order_id") }
                ?: throw ApiError("400", "订单不存在")
            val paid = order.get("orderStatus").asInt != 0
            Raw("text/html;charset=utf-8", ("<html><body><h3>${order.str("postName")}</h3><p>¥${order.str("fee")}</p>" +
                "<p>${if (paid) "已支付" else "待支付：支付服务不可用"}</p></body></html>").toByteArray())
        }
        routes.on("/order/index") { call ->
            JsonArray().apply { ordersOf(state, call.user()).sortedByDescending { it.str("orderId") }.forEach { add(it) } }
        }
        routes.on("/order/refund") { call ->
            val order = order(state, call.user(), call.require("order_id"))
            if (order.get("orderStatus").asInt != 1) throw ApiError("400", "订单当前状态不可退款")
            if (call.require("reason").length < 50) throw ApiError("400", "退款原因不得少于50字")
            order.addProperty("orderStatus", 2)
            order.addProperty("refundReason", call.param("reason"))
            order.addProperty("refundApplyTime", now())
            order.addProperty("isInvoiceShow", false)
            Answer("退款申请已提交，请等待审核", null)
        }
        routes.on("/order/invoice-apply") { call ->
            val order = order(state, call.user(), call.require("order_id"))
            if (order.get("orderStatus").asInt != 1 || !order.get("isInvoiceShow").asBoolean) throw ApiError("400", "该订单不可开票")
            if (order.get("invoiceStatus").asInt != 0) throw ApiError("400", "已申请过发票")
            val invoice = JsonObject()
            for (k in listOf("open_id", "title", "type", "number")) invoice.addProperty(k, call.require(k))
            order.add("invoice", invoice)
            order.addProperty("invoiceStatus", 1)
            null
        }
        routes.on("/study/sign") { call ->
            val study = study(state, call)
            if (study.get("studyStatus").asInt != -5) throw ApiError("400", "该课程无需签名")
            study.addProperty("signature", image(call, "signature"))
            next(study)
            null
        }
        routes.on("/study/apply") { call ->
            val user = call.user()
            val apply = JsonObject()
            for (k in listOf("picture", "idcardFront", "idcardReverse")) apply.addProperty(k, image(call, k))
            val typeId = call.param("typeId") ?: "1"
            apply.addProperty("typeId", typeId)
            apply.addProperty("userId", user.str("userId"))
            state.array("studyApplies").add(apply)
            // "2" is the review of a failed comparison (-3), any other the review of the real-person check (-2).
            val from = if (typeId == "2") -3 else -2
            studiesOf(state, user).filter { it.get("studyStatus").asInt == from }.forEach {
                it.addProperty("studyStatus", 2)
                it.addProperty("studyStatusName", "人工审核中")
            }
            if (from == -2 && user.str("authReal") == "-2") {
                user.addProperty("authReal", "-1")
                user.addProperty("authRealMsg", "实人认证人工审核中，请耐心等待")
            }
            null
        }
        routes.on("/offline/index") { call ->
            val user = call.user()
            val study = study(state, call)
            if (study.str("method") == "1") throw ApiError("400", "该课程不是线下课程")
            val sign = offlineSign(state, user, study)
            JsonObject().apply {
                addProperty("studyName", study.str("studyName"))
                addProperty("signIn", sign?.str("signIn"))
                addProperty("signOut", sign?.str("signOut"))
            }
        }
        routes.on("/offline/operation") { call ->
            offline(state, call, "picture", image(call, "picture"))
        }
        routes.on("/offline/face") { call ->
            offline(state, call, "location", call.param("location") ?: "")
        }
        routes.on("/auth/type-of-use") { call ->
            call.user()
            state.obj("studyAuthTypeOfUse")
        }
        // Each call returns a new random accessToken that no Baidu token service issued, so
        // Baidu's APIs would not accept it. expiresIn gives the 30 days that Baidu's OAuth tokens
        // last.
        routes.on("/baidu/access-token") { call ->
            call.user()
            JsonObject().apply {
                addProperty("accessToken", UUID.randomUUID().toString().replace("-", ""))
                addProperty("expiresIn", 2592000)
            }
        }
        routes.on("/auth/real-people") { call ->
            val user = call.user()
            for (k in listOf("head_pic", "idcard_front_img", "idcard_reverse_img")) image(call, k)
            // The ID card read on the phone must be the account holder's.
            if (call.require("idcard") != user.str("idCard") || call.require("nickname") != user.str("userName")) {
                throw ApiError("400", "身份证信息与账号实名信息不一致")
            }
            user.addProperty("authReal", "1")
            user.addProperty("authRealMsg", "")
            realPersonPassed(state, user)
            null
        }
    }

    /** A passed real-person check opens the user's courses that waited for it. */
    fun realPersonPassed(state: State, user: JsonObject) =
        studiesOf(state, user).filter { it.get("studyStatus").asInt == -1 }.forEach { next(it) }

    private fun studiesOf(state: State, user: JsonObject) =
        state.array("studies").map { it.asJsonObject }.filter { it.str("userId") == user.str("userId") }

    private fun ordersOf(state: State, user: JsonObject) =
        state.array("studyOrders").map { it.asJsonObject }.filter { it.str("userId") == user.str("userId") }

    /** The logged-in user's course named by study_id. */
    private fun study(state: State, call: Call): JsonObject {
        val studyId = call.require("study_id")
        return studiesOf(state, call.user()).firstOrNull { it.str("studyId") == studyId } ?: throw ApiError("400", "课程不存在")
    }

    private fun order(state: State, user: JsonObject, orderId: String) =
        ordersOf(state, user).firstOrNull { it.str("orderId") == orderId } ?: throw ApiError("400", "订单不存在")

    /** A step before studying is done: the course can be studied. */
    private fun next(study: JsonObject) {
        study.addProperty("studyStatus", 1)
        study.addProperty("studyStatusName", "继续学习")
    }

    private fun newOrder(state: State, user: JsonObject, study: JsonObject): JsonObject {
        if (study.get("studyStatus").asInt != 0) throw ApiError("400", "该课程无需支付")
        val orders = state.array("studyOrders")
        val id = (orders.maxOfOrNull { it.asJsonObject.str("orderId")!!.toLong() } ?: 9000) + 1
        return JsonObject().apply {
            addProperty("orderId", id.toString())
            addProperty("userId", user.str("userId"))
            addProperty("studyId", study.str("studyId"))
            addProperty("orderNumber", "EJ$id")
            addProperty("postName", study.str("studyName"))
            addProperty("fee", study.str("fee"))
            addProperty("orderStatus", 0)
            addProperty("orderTime", now())
            for (k in listOf("payTime", "refundApplyTime", "refundTime")) addProperty(k, "")
            addProperty("isInvoiceShow", false)
            addProperty("invoiceStatus", 0)
            addProperty("iconText", study.str("studyName")!!.take(1))
            addProperty("iconColor", "3296FA")
            orders.add(this)
        }
    }

    private fun claimed(coupon: JsonObject, user: JsonObject) =
        coupon.getAsJsonArray("claimedBy").any { it.asString == user.str("userId") }

    private fun offlineSign(state: State, user: JsonObject, study: JsonObject) = state.array("studyOfflineSigns").map { it.asJsonObject }
        .firstOrNull { it.str("userId") == user.str("userId") && it.str("studyId") == study.str("studyId") }

    /** Sign in (type "1") once, then sign out (type "2") once; [key] keeps the photo or the place. */
    private fun offline(state: State, call: Call, key: String, value: String): JsonObject {
        val user = call.user()
        val study = study(state, call)
        if (study.str("method") == "1") throw ApiError("400", "该课程不是线下课程")
        val sign = offlineSign(state, user, study) ?: JsonObject().apply {
            addProperty("userId", user.str("userId"))
            addProperty("studyId", study.str("studyId"))
        }
        val type = call.require("type")
        when (type) {
            "1" -> if (sign.str("signIn") != null) throw ApiError("400", "已签到")
            "2" -> if (sign.str("signIn") == null) throw ApiError("400", "请先签到") else if (sign.str("signOut") != null) throw ApiError("400", "已签退")
            else -> throw ApiError("400", "签到类型错误")
        }
        val field = if (type == "1") "signIn" else "signOut"
        sign.addProperty(field, now())
        sign.addProperty("${field}_$key", value)
        if (!state.array("studyOfflineSigns").contains(sign)) state.array("studyOfflineSigns").add(sign)
        return JsonObject().apply {
            addProperty("type", type)
            addProperty("time", sign.str(field))
        }
    }

    /** A required base64 picture (PNG or JPEG), returned as sent. */
    private fun image(call: Call, key: String): String {
        val value = call.require(key)
        val bytes = try {
            Base64.getMimeDecoder().decode(value)
        } catch (e: IllegalArgumentException) {
            ByteArray(0)
        }
        val png = bytes.size > 8 && bytes[0] == 0x89.toByte() && bytes[1] == 'P'.code.toByte()
        val jpeg = bytes.size > 2 && bytes[0] == 0xFF.toByte() && bytes[1] == 0xD8.toByte()
        if (!png && !jpeg) throw ApiError("400", "图片格式错误")
        return value
    }

    private fun money(v: Double) = String.format("%.2f", if (v < 0) 0.0 else v)

    private fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
}
