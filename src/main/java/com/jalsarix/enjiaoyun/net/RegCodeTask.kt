/*
 * Posts a mobile number and code as JSON to the signup endpoint, parses the reply into a
 * BaseEntity, and hands it with the callback to Api.handleResult.
 */
package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import org.json.JSONObject

internal class RegCodeTask(private val mobile: String, private val code: String, private val callBack: Cback<BaseEntity>) :Runnable{
    override fun run() {
        try {
            val jsonObject= JSONObject().apply {
                put("mobile",mobile)
                put("code",code)
            }
            val response= OkHttpKit.connPost("https://api.learning.example/register/signup",jsonObject)
            val entity: BaseEntity= Gson().fromJson(response.toString(), BaseEntity::class.java)
            Api.handleResult(entity,callBack)
        }catch (e:Exception){
            // Every failure path reports code "400" with the same message.
            callBack.onErr("400", "数据格式错误")
        }
    }
}
