/*
 * Fetches one system message by id: message_id is the only query entry, the reply is parsed by
 * Gson into MessageDetailEntity, and Api.handleResult receives it together with callBack.
 */
package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.MessageDetailEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import java.util.LinkedHashMap

/**
 * Description: 系统消息详情
 */
internal class GetSystemDetailTask(private val messageId: String,private val callBack: Cback<MessageDetailEntity>): Runnable {
    override fun run() {
        try {
            //参数
            val params: LinkedHashMap<String, String> = LinkedHashMap()
            params["message_id"] = messageId

            //请求
            val httpkitResult =
                OkHttpKit.connGet("https://api.learning-platform.example/message/system-detail", params)
            val entity: MessageDetailEntity =
                Gson().fromJson(httpkitResult.toString(), MessageDetailEntity::class.java)
            // Request or parse failures end run() with onErr to callBack.
            Api.handleResult(entity,callBack)
        }catch (ignore:Exception){
            // The same code and message cover a network failure, bad JSON and a throw from
            // handleResult, so callers cannot tell them apart.
            callBack.onErr("400", "数据格式错误")
        }
    }

}
