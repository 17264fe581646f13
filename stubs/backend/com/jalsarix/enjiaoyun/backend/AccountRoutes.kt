/* Backend stand-in (see BackendServer.kt): the paths of account (login, code login, register, password, real-person check, version check, splash, logout). */
package com.jalsarix.enjiaoyun.backend

import com.google.gson.JsonNull
import com.google.gson.JsonObject
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.security.SecureRandom
import java.util.UUID
import javax.imageio.ImageIO

object AccountRoutes : Area {
    /** Captcha types the app sends: 1 register, 2 code login, 3 forgotten password. */
    private const val REGISTER = "1"
    private const val LOGIN = "2"
    private const val FORGET = "3"
    private val random = SecureRandom()

    override fun register(routes: Routes, state: State) {
        routes.on("/user/login") { call ->
            val user = state.userByMobile(mobileOf(call)) ?: throw ApiError("400", "该手机号未注册")
            if (user.str("password") != call.require("password")) throw ApiError("400", "密码错误")
            login(call, state, user)
        }
        routes.on("/register/get-captcha") { call ->
            val mobile = mobileOf(call)
            val type = call.require("type")
            val known = state.userByMobile(mobile) != null
            when (type) {
                REGISTER -> if (known) throw ApiError("400", "该手机号已注册")
                LOGIN, FORGET -> if (!known) throw ApiError("400", "该手机号未注册")
                else -> throw ApiError("400", "验证码类型错误")
            }
            // one code per mobile and type; a new request replaces the old code
            state.obj("accountCaptchas").addProperty("$type:$mobile", String.format("%06d", random.nextInt(1000000)))
            null
        }
        routes.on("/user/code-login") { call ->
            val mobile = mobileOf(call)
            checkCode(state, LOGIN, mobile, call.require("password"))
            login(call, state, state.userByMobile(mobile)!!)
        }
        routes.on("/register/signup") { call ->
            val mobile = mobileOf(call)
            checkCode(state, REGISTER, mobile, call.require("code"))
            val id = (state.users.maxOfOrNull { it.asJsonObject.str("userId")!!.toInt() } ?: 10000) + 1
            state.users.add(JsonObject().apply {
                addProperty("userId", id.toString())
                addProperty("mobile", mobile)
                add("password", JsonNull.INSTANCE)
                add("token", JsonNull.INSTANCE)
                addProperty("userName", "用户" + mobile.takeLast(4))
                addProperty("headPic", "")
                addProperty("idCard", "")
                addProperty("authReal", "0")
                addProperty("authRealMsg", "新注册用户需先完成实人认证")
            })
            null
        }
        routes.on("/user/forget-password") { call ->
            val mobile = mobileOf(call)
            val password = call.require("password")
            if (password != call.param("affirmPassword")) throw ApiError("400", "两次输入的密码不一致")
            if (password.length < 6) throw ApiError("400", "密码长度不能少于6位")
            checkCode(state, FORGET, mobile, call.require("code"))
            state.userByMobile(mobile)!!.addProperty("password", password)
            null
        }
        routes.on("/user/info") { call -> profile(call.user()) }
        routes.on("/user/logout") { call ->
            call.user().add("token", JsonNull.INSTANCE)
            null
        }
        routes.on("/auth/get-real-people-verify-token") { call ->
            val user = checkingUser(call, state)
            val ticket = UUID.randomUUID().toString().replace("-", "")
            user.addProperty("ticketId", ticket)
            mapOf("verifyToken" to mapOf("token" to "rp$ticket"), "ticketId" to ticket)
        }
        routes.on("/auth/first-get") { call ->
            val ticket = call.require("ticket_id")
            val user = state.users.map { it.asJsonObject }.firstOrNull { it.str("ticketId") == ticket }
                ?: throw ApiError("400", "认证记录不存在")
            user.remove("ticketId")
            user.addProperty("authReal", "1")
            StudyRoutes.realPersonPassed(state, user)
            call.cookie("session")?.let { state.obj("accountSession").remove(it) }
            null
        }
        routes.on("/auth/mistake") { call ->
            val user = checkingUser(call, state)
            val key = "mistakes" + call.require("typeId")
            val count = (user.str(key)?.toInt() ?: 0) + 1
            user.addProperty(key, count)
            val reason = state.obj("accountAuthErrors").str(call.require("errCode")) ?: "认证未通过"
            mapOf("count" to count, "errMsg" to "$reason（第${count}次），请本人在光线充足处重试")
        }
        routes.on("/tools/than-failure") { call ->
            val user = call.user()
            state.array("accountThanFailures").add(JsonObject().apply {
                addProperty("userId", user.str("userId"))
                for (k in listOf("study_id", "course_id", "ticket_id", "code")) addProperty(k, call.require(k))
            })
            null
        }
        routes.on("/news/app-start") { call ->
            call.user()
            state.obj("accountAppStart")
        }
        routes.on("/user/version") { call -> state.obj("accountVersions").get(call.require("os")) }
        routes.on("/download/enjiaoyun.apk") {
            // the stand-in package: plain bytes of a fixed length
            Raw("application/vnd.android.package-archive", ByteArray(256 * 1024) { (it % 251).toByte() })
        }
        routes.on("/static/account/splash.png") { Raw("image/png", png(360, 640, Color(0x3296FA))) }
        routes.on("/static/account/avatar.png") { Raw("image/png", png(96, 96, Color(0xFF9D00))) }
    }

    /** The mobile parameter, refused unless it is 11 digits starting with 1. */
    private fun mobileOf(call: Call): String {
        val mobile = call.require("mobile").trim()
        if (!Regex("1\\d{10}").matches(mobile)) throw ApiError("400", "请输入正确的手机号")
        return mobile
    }

    /** Checks the code issued for this mobile and type, and uses it up. */
    private fun checkCode(state: State, type: String, mobile: String, code: String) {
        val codes = state.obj("accountCaptchas")
        val issued = codes.str("$type:$mobile") ?: throw ApiError("400", "请先获取验证码")
        if (issued != code.trim()) throw ApiError("400", "验证码错误")
        codes.remove("$type:$mobile")
    }

    /** The user of the token, else that of the code login (its session cookie) still waiting for its check. */
    private fun checkingUser(call: Call, state: State): JsonObject {
        if (!call.header("access-token").isNullOrEmpty()) return call.user()
        val pending = call.cookie("session")?.let { state.obj("accountSession").str(it) }
        return state.users.map { it.asJsonObject }.firstOrNull { it.str("userId") == pending } ?: call.user()
    }

    private fun login(call: Call, state: State, user: JsonObject): JsonObject = profile(user).apply {
        // Until the real-person check passes the app keeps the token to itself, so the check's calls come
        // without one: a session cookie ties them to this login.
        if (user.str("authReal") != "1") {
            val session = java.util.UUID.randomUUID().toString()
            state.obj("accountSession").addProperty(session, user.str("userId"))
            call.responseHeaders["Set-Cookie"] = "session=$session; Path=/"
        }
        addProperty("accessToken", state.issueToken(user))
        addProperty("authRealMsg", user.str("authRealMsg") ?: "")
    }

    private fun profile(user: JsonObject) = JsonObject().apply {
        for (k in listOf("userId", "mobile", "userName", "headPic", "idCard", "authReal", "companyName", "companyStatus")) {
            addProperty(k, user.str(k) ?: "")
        }
    }

    private fun png(w: Int, h: Int, color: Color): ByteArray {
        val image = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { this.color = color; fillRect(0, 0, w, h); dispose() }
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }
}
