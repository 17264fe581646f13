/*
 * Changes the user's password by sending a verification code, the new password and its
 * confirmation as a JSON POST body. The reply is parsed into a BaseEntity and given, along with
 * callBack, to Api.handleResult.
 */
package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import org.json.JSONObject

/**
 * 修改密码
 */
internal class ModifyPasswordTask(
    private val code: String,
    private val password: String,
    private val affirmPassword: String,
    private val callBack: Cback<BaseEntity>
) : Runnable {

    override fun run() {
        try {
            val url = "https://api.school-app.example/user/modify-password"
            val jsonObject = JSONObject()
            jsonObject.put("code", code)
            jsonObject.put("password", password)
            // No comparison between password and affirmPassword is made in this task, so both are
            // sent exactly as the caller gave them, under camelCase keys.
            jsonObject.put("affirmPassword", affirmPassword)
            val obj = OkHttpKit.connPost(url, jsonObject)
            val modifyPasswordEntity = Gson().fromJson(obj.toString(), BaseEntity::class.java)
            Api.handleResult(modifyPasswordEntity, callBack)
        } catch (e: Exception) {
            // Any Exception, whether from JSON building, the POST, parsing or handleResult, is
            // turned into onErr with code "400".
            callBack.onErr("400", "数据格式错误")
        } catch (t: Throwable) {
            // Errors are rethrown unchanged, so they reach the thread running the task.
            throw t
        }
    }
}
