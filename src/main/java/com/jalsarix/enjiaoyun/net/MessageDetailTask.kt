/*
 * Loads one message's detail from message/detail by GET using messageId, parses the reply into
 * MessageDetailEntity with Gson and passes it with callBack to Api.handleResult.
 */
package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.MessageDetailEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

internal class MessageDetailTask(private val messageId: String, private val callBack: Cback<MessageDetailEntity>) : Runnable {
    override fun run() {
        try {
            // message_id is the only parameter.
            var params = LinkedHashMap<String, String>()
            params.put("message_id", messageId)
            var obj = OkHttpKit.connGet("https://api.learnapp.example/message/detail", params);
            val entity = Gson().fromJson<MessageDetailEntity>(obj.toString(), MessageDetailEntity::class.java)
            Api.handleResult(entity, callBack);

        } catch (t: Exception) {
            // This is reached by any exception from connGet, Gson or handleResult, and each one is
            // reported the same way.
            callBack.onErr("400", "数据格式错误")
        }
    }

}
