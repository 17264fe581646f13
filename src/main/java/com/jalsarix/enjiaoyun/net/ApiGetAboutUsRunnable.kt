/*
 * Fetches the about-us content with a GET that carries no parameters, parses it into an
 * AboutEntity and passes that to Api.handleResult together with callBack.
 */
package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.AboutEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

class ApiGetAboutUsRunnable(
    private val callBack: Cback<AboutEntity>
) : Runnable {

    override fun run() {
        try {
            val res =
                OkHttpKit.connGet(
                    "https://api.service.example/user/about-us", null
                )

            // If parsing as AboutEntity fails, the catch below reports it to callBack.
            val entity = Gson().fromJson(res.toString(), AboutEntity::class.java)

            Api.handleResult(entity, callBack)
        } catch (e: Exception) {
            // Every failure, network or parsing, gets the same code and message.
            callBack.onErr("400", "数据格式错误")
        }

    }
}
