package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.MessageCountEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

/**
 * 未读信息条数
 */
internal class MessageCountTask (private val callBack: Cback<MessageCountEntity>) : Runnable {

    /**
     * Not wrapped in try, so a failed request or bad reply throws on the thread running the task.
     */
    override fun run() {

            val url = "https://api.school-app.example/message/unread-message"
            val obj = OkHttpKit.connGet(url, null)
            val messageCountEntity = Gson().fromJson(obj.toString(), MessageCountEntity::class.java)
            Api.handleResult(messageCountEntity, callBack)
    }
}
