/*
 * Posts a password reset as a JSON body with mobile, code, password and affirmPassword to the
 * forget-password endpoint, parses the reply into a BaseEntity and passes it to Api.handleResult
 * with callBack.
 */
package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import org.json.JSONObject

class ApiForgetPasswordRunnable(
    private val mobile: String,
    private val code: String,
    private val password: String,
    private val affirmPassword: String,
    private val callBack: Cback<BaseEntity>
) : Runnable {
    /**
     * A request or parse exception is caught and reported to callBack.
     */
    override fun run() {
        try {
            // All four values are sent as given; nothing here checks that password and
            // affirmPassword match or that any field is non-empty.
            val postdata = JSONObject().apply {
                put("mobile", mobile)
                put("code", code)
                put("password",password)
                put("affirmPassword", affirmPassword)
            }
            val res =
                OkHttpKit.connPost(
                    "https://api.service.example/user/forget-password",
                    postdata
                )
            val entity = Gson().fromJson(res.toString(), BaseEntity::class.java)
            // Inside the try, so a throw from handleResult also lands in the catch and reaches
            // callBack as onErr.
            Api.handleResult(entity,callBack)
        } catch (e: Exception) {
            callBack.onErr("400", "数据格式错误")
        }
    }
}
