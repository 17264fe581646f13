/*
 * Starts a payment: order_id and pay_way go into a JSON body for OkHttpKit.connPost, the reply is
 * parsed by Gson into PayMentEntity, and the entity goes with callBack to Api.handleResult; any
 * Exception in these steps reaches callBack as onErr.
 */
package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.PayMentEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import org.json.JSONObject

/**
 * Description:发起支付
 */
internal class GetOrderPaymentTask(
    private val orderId: String,
    private val payWay: String,
    private val callBack: Cback<PayMentEntity>
) :
    Runnable {
    override fun run() {
        try {
            // Both values are non-null Kotlin Strings, so each key is always present in the body.
            val jsonobj = JSONObject()
            jsonobj.put("order_id", orderId)
            jsonobj.put("pay_way",payWay)
            //请求
            val httpkitResult = OkHttpKit.connPost("https://api.learning-platform.example/order/payment", jsonobj)
            val paymentEntity: PayMentEntity =
                Gson().fromJson(httpkitResult.toString(), PayMentEntity::class.java)
            // A failed request or parse is caught and reported to callBack.
            Api.handleResult(paymentEntity, callBack)
        } catch (ignore: Exception) {
            callBack.onErr("400", "数据格式错误")
        }
    }
}
