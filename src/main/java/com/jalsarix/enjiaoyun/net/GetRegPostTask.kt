/*
 * Fetches the registration post list for one city: city_id is the sole query entry, and the reply
 * goes through Gson into RegPostEntity and then to Api.handleResult with callBack.
 */
package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.RegPostEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import java.util.LinkedHashMap

/**
 * Description: 获取职务列表
 */
internal class GetRegPostTask(private val cityId: String,private val callBack: Cback<RegPostEntity>):Runnable {
    override fun run() {
        try {
            //拼接
            val params = LinkedHashMap<String, String>()
            params["city_id"] = cityId

            //请求
            val httpkitResult =
                OkHttpKit.connGet("https://api.learning-platform.example/register/get-post", params)

            val regPostEntity: RegPostEntity =
                Gson().fromJson(httpkitResult.toString(), RegPostEntity::class.java)
            // Exceptions end run() with onErr to callBack.
            Api.handleResult(regPostEntity, callBack)
        } catch (e: Exception) {
            // Every Exception, including one from handleResult, gets the same fixed 400 code and
            // format message.
            callBack.onErr("400", "数据格式错误")
        }
    }
}
