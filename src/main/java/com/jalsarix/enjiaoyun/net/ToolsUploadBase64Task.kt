/*
 * Posts a uuid and a base string to the upload-base64 endpoint, parses the reply into a
 * BaseEntity, and passes it with the callback to Api.handleResult. Unlike the other tasks, its
 * catch block checks the exception type before reporting.
 */
package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import org.json.JSONException
import org.json.JSONObject

internal class ToolsUploadBase64Task(private val uuid: String,
                                     private val base: String,
                                     private val callBack: Cback<BaseEntity>) :Runnable{
    override fun run() {

        try {
            // The base value goes into the body unchanged; this task does no encoding of its own.
            val jsonObject= JSONObject().apply {
                put("uuid",uuid)
                put("base",base)
            }
            val response= OkHttpKit.connPost("https://api.learning.example/tools/upload-base64",jsonObject)
            val entity: BaseEntity= Gson().fromJson(response.toString(), BaseEntity::class.java)
            Api.handleResult(entity,callBack)
        }catch (e:Exception){
            // A JSONException or a Gson parse error thrown in this block reaches callBack.onErr, with
            // code "400".
            if(e is JSONException || e is JsonParseException){
                callBack.onErr("400","数据格式错误")
            }
        }

    }

}
