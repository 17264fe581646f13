/*
 * Queries the study attention endpoint with a GET carrying study_id, parses the reply into a
 * StudyAttentionEntity, and forwards it via Api.handleResult to the callback.
 */
package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.StudyAttentionEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

internal class StudyAttentionTask(private val studyId: String, private val callBack: Cback<StudyAttentionEntity>) :Runnable{
    override fun run() {
        try {
            val map= mutableMapOf<String,String>().apply {
                put("study_id",studyId)
            }
            val response= OkHttpKit.connGet("https://api.learning.example/study/attention",map)
            val entity: StudyAttentionEntity= Gson().fromJson(response.toString(), StudyAttentionEntity::class.java)
            Api.handleResult(entity,callBack)
        }catch (e:Exception){
            // A reply that Gson cannot parse also ends here as code "400".
            callBack.onErr("400", "数据格式错误")
        }
    }
}
