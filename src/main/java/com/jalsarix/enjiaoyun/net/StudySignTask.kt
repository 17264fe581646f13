/*
 * Posts a signature with its type_id and study_id as JSON, parses the reply into a BaseEntity, and
 * hands it to Api.handleResult with the callback.
 */
package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import org.json.JSONObject

internal class StudySignTask(private val typeId: String,
                             private val studyId: String,
                             private val signature: String,
                             private val callBack: Cback<BaseEntity>) : Runnable{
    override fun run() {
        try {
            // The key here is snake_case type_id, whereas StudyApplyTask posts a key named typeId.
            val jsonObject= JSONObject().apply {
                put("type_id",typeId)
                put("study_id",studyId)
                put("signature",signature)
            }
            val response= OkHttpKit.connPost("https://api.learning.example/study/sign",jsonObject)
            val entity: BaseEntity= Gson().fromJson(response.toString(), BaseEntity::class.java)
            Api.handleResult(entity,callBack)
        }catch (e:Exception){
            // Any exception inside the try reports code "400".
            callBack.onErr("400", "数据格式错误")
        }
    }
}
