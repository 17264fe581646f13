/*
 * Posts the direction, phone and recipients strings as JSON to the user express endpoint. The
 * reply is parsed into a BaseEntity with Gson and passed with the callback to Api.handleResult.
 */
package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import org.json.JSONObject

internal class SetUserExpressTask(private val direction: String,
                                  private val phone: String,
                                  private val recipients: String,
                                  private val callBack: Cback<BaseEntity>) : Runnable{
    override fun run() {
        try {
            // The keys match the parameter names one for one, and the values go in unchanged, so
            // empty strings are sent as they are.
            val jsonObject= JSONObject().apply {
                put("direction",direction)
                put("phone",phone)
                put("recipients",recipients)
            }
            val response= OkHttpKit.connPost("https://api.learning.example/user/express",jsonObject)
            val entity: BaseEntity= Gson().fromJson(response.toString(), BaseEntity::class.java)
            Api.handleResult(entity,callBack)
        } catch (e: Exception) {
            callBack.onErr("400", "数据格式错误")
        }
    }
}
