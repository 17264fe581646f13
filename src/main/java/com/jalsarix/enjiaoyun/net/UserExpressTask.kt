/*
 * Fetches the user's express delivery information with a GET that has no query. Gson maps the
 * reply onto UserExpressEntity, and the result goes to Api.handleResult together with callBack.
 */
package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.UserExpressEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

/**
 * 获取快递信息
 */
internal class UserExpressTask(private val callBack: Cback<UserExpressEntity>) : Runnable {

    /**
     * A failed request or unparsable reply is caught and reported to callBack.
     */
    override fun run() {
        try {
            val url = "https://api.school-app.example/user/express"
            val obj = OkHttpKit.connGet(url, null)
            // The parse uses the toString text of the reply, so it needs that text to be JSON that
            // fits UserExpressEntity.
            val userExpressEntity = Gson().fromJson(obj.toString(), UserExpressEntity::class.java)
            Api.handleResult(userExpressEntity, callBack)
        } catch (e: Exception) {
            callBack.onErr("400", "数据格式错误")
        }
    }
}
