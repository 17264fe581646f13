/*
 * Logs the user in with a mobile number and a code-type password. Both go in a JSON body that is
 * sent by POST. The reply is parsed into LoginEntity and handed with callBack to Api.handleResult.
 */
package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.LoginEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import org.json.JSONObject

/**
 *
 * 验证码登录
 */
internal class MobileLoginTask(private val mobile: String, private val password: String, private val callBack: Cback<LoginEntity>) : Runnable {

    override fun run() {
        try {
            val url = "https://api.school-app.example/user/code-login"
            val jsonObject = JSONObject()
            // The JSON keys are "mobile" and "password", and the constructor values are put in
            // without any change.
            jsonObject.put("mobile", mobile)
            jsonObject.put("password", password)
            val obj = OkHttpKit.connPost(url, jsonObject)
            val loginEntity = Gson().fromJson(obj.toString(), LoginEntity::class.java)
            Api.handleResult(loginEntity, callBack)
        } catch (e: Exception) {
            // Exceptions from building the body, the POST, the parsing or handleResult all end
            // here as onErr "400". Errors skip this branch.
            callBack.onErr("400", "数据格式错误")
        } catch (t: Throwable) {
            // Errors are rethrown unchanged, so they still reach the thread running this task.
            throw t
        }
    }
}
