/*
 * Posts four strings as one JSON object: picture, idcardFront, idcardReverse and typeId. The reply
 * is parsed into a BaseEntity and handed to Api.handleResult with the callback.
 */
package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import org.json.JSONObject

internal class StudyApplyTask(private val picture: String,
                              private val idcardFront: String,
                              private val idcardReverse: String,
                              private val typeId: String,
                              private val callBack: Cback<BaseEntity>) : Runnable {
    override fun run() {
        try {
            // These keys are camelCase (idcardFront, typeId), while most other tasks here use
            // snake_case keys such as type_id.
            val jsonObject= JSONObject().apply {
                put("picture",picture)
                put("idcardFront",idcardFront)
                put("idcardReverse",idcardReverse)
                put("typeId",typeId)
            }
            val response= OkHttpKit.connPost("https://api.learning.example/study/apply",jsonObject)
            val entity: BaseEntity= Gson().fromJson(response.toString(), BaseEntity::class.java)
            Api.handleResult(entity,callBack)
        }catch (e:Exception){
            callBack.onErr("400", "数据格式错误")
        }
    }
}
