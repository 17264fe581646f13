/*
 * Asks the server to log the current user out with a GET that has no query parameters. It parses
 * the reply as a BaseEntity and hands it to Api.handleResult together with callBack.
 */
package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

/**
 *
 * 登出
 */
internal class LogoutTask(private val callBack: Cback<BaseEntity>) : Runnable {
    override fun run() {
        try {
            val url = "https://api.school-app.example/user/logout"
            val obj = OkHttpKit.connGet(url, null)
            val entity = Gson().fromJson(obj.toString(), BaseEntity::class.java)
            Api.handleResult(entity, callBack)
        } catch (e: Exception) {
            // Any exception from the request, the parsing or handleResult ends up here and is
            // reported through onErr with code "400".
            callBack.onErr("400", "数据格式错误")
        }
    }
}
