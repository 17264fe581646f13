package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.MessageDetailEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

internal class MessageDetailTask(private val messageId: String, private val callBack: Cback<MessageDetailEntity>) : Runnable {
    override fun run() {
        try {
            // message_id is the only parameter. The path is appended to a base that already ends
            // in a slash, so net must not start with one.
            var paramsUtils = LinkedHashMap<String, String>()
            paramsUtils.put("message_id", messageId)
            var net = "message/detail"
            var obj = OkHttpKit.connGet("https://api.learnapp.example/" + net, paramsUtils);
            val entity = Gson().fromJson<MessageDetailEntity>(obj.toString(), MessageDetailEntity::class.java)
            Api.handleResult(entity, callBack);

        } catch (t: Exception) {
            callBack.onErr("400", "数据格式错误")
        }
    }

}
