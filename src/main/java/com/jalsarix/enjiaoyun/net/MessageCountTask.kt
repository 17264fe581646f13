/*
 * Fetches the number of unread messages with a GET that has no query. It parses the reply into
 * MessageCountEntity and passes it with callBack to Api.handleResult.
 */
package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.MessageCountEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

/**
 * 未读信息条数
 */
internal class MessageCountTask (private val callBack: Cback<MessageCountEntity>) : Runnable {

    /**
     * A failed request or bad reply is caught and reported to callBack.
     */
    override fun run() {
        try {
            val url = "https://api.school-app.example/message/unread-message"
            val obj = OkHttpKit.connGet(url, null)
            // Gson reads the toString text of the reply, so the count arrives inside
            // MessageCountEntity and is not read directly here.
            val messageCountEntity = Gson().fromJson(obj.toString(), MessageCountEntity::class.java)
            Api.handleResult(messageCountEntity, callBack)
        } catch (e: Exception) {
            callBack.onErr("400", "数据格式错误")
        }
    }
}
