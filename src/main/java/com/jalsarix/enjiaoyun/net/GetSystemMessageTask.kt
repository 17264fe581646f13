/*
 * Fetches one page of system messages: pageNo goes out as the page query value, the reply is
 * parsed into SystemMessageEntity and passed with callBack to Api.handleResult, and then the raw
 * text is logged at verbose level.
 */
package com.jalsarix.enjiaoyun.net

import android.util.Log
import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.SystemMessageEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import java.util.LinkedHashMap

/**
 * Description: 系统消息列表
 */
internal class GetSystemMessageTask(private val pageNo: String,private val callBack: Cback<SystemMessageEntity>) :
    Runnable {
    override fun run() {
        try {
            //获取参数
            val params: LinkedHashMap<String, String> = LinkedHashMap()
            // pageNo goes into the map unchanged, with no parsing or range check, so "2" is sent
            // as page=2 and a non-numeric value is sent as it stands.
            params["page"] = pageNo
            //请求
            val httpkitResult =
                OkHttpKit.connGet("https://api.learning-platform.example/message/get-system-message", params)
            val entity: SystemMessageEntity =
                Gson().fromJson(httpkitResult.toString(), SystemMessageEntity::class.java)
            Api.handleResult(entity, callBack)
            // Runs only when handleResult returns normally. Exceptions anywhere in run() are
            // caught and reported to callBack.
            Log.v("++++++getSystemMessage",httpkitResult.toString())
        } catch (ignore: Exception) {
            callBack.onErr("400", "数据格式错误")
        }
    }

}
