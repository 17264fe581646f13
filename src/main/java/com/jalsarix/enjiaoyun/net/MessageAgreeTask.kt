/*
 * Sends the agree value for one messageId to message/agree by GET, parses the reply into
 * BaseEntity with Gson and passes it with callBack to Api.handleResult.
 */
package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

internal class MessageAgreeTask(
    private val messageId: String,
    private val agree: String, private val callBack: Cback<BaseEntity>
) : Runnable {
    override fun run() {
        try {
            var params = LinkedHashMap<String, String>()
            params.put("message_id", messageId)
            params.put("agree", agree)
            val obj = OkHttpKit.connGet("https://api.learnapp.example/message/agree", params);
            var entity = Gson().fromJson<BaseEntity>(obj.toString(), BaseEntity::class.java)
            Api.handleResult(entity, callBack)
        } catch (t: Exception) {
            // Request, parse and handleResult failures all end here with one fixed code and
            // message.
            callBack.onErr("400", "数据格式错误")
        }
    }
}
