package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import org.json.JSONObject

/**
 * 上传日志: posts function_id, result and description as a JSON body. A failure is swallowed and
 * not logged again, so a broken log upload never starts another one.
 */
internal class UploadLogTask(private val functionId: String,
                             private val result: String,
                             private val description: String,
                             private val callBack: Cback<BaseEntity>) : Runnable {
    override fun run() {
        try {
            val jsonObject= JSONObject().apply {
                put("function_id",functionId)
                put("result",result)
                put("description",description)
            }
            val response= OkHttpKit.connPost("https://api.learning.example/tools/upload-log",jsonObject)
            val entity: BaseEntity= Gson().fromJson(response.toString(), BaseEntity::class.java)
            Api.handleResult(entity,callBack)
        }catch (e:Exception){
        }
    }
}
