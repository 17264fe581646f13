/*
 * Calls the get-captcha endpoint with a GET whose query carries mobile and type. It parses the
 * reply into a BaseEntity and passes it to Api.handleResult along with the callback.
 */
package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

internal class SmsCodeTask(private val mobilePhone: String, private val type: String, private val callBack: Cback<BaseEntity>) :Runnable{
    override fun run() {
        try {
            val map= mutableMapOf<String,String>().apply {
                put("mobile",mobilePhone)
                put("type",type)
            }
            val response= OkHttpKit.connGet("https://api.learning.example/register/get-captcha",map)
            val entity: BaseEntity= Gson().fromJson(response.toString(), BaseEntity::class.java)
            Api.handleResult(entity,callBack)
        } catch (e: Exception) {
            // Any failure in the request, parse or handling step reports code "400".
            callBack.onErr("400", "数据格式错误")
        }
    }
}
