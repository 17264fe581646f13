/*
 * Fetches the plan index for one study with a GET whose only query entry is study_id, parses the
 * reply into a PlanExamEntity, and forwards it through Api.handleResult to the callback.
 */
package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.PlanExamEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

internal class PlanIndexTask(private val studyId: String, private val callBack: Cback<PlanExamEntity>) :Runnable{
    override fun run() {
        try {

            val map= mutableMapOf<String,String>().apply {
                put("study_id",studyId)
            }
            val response= OkHttpKit.connGet("https://api.learning.example/plan/index",map)
            val entity: PlanExamEntity= Gson().fromJson(response.toString(), PlanExamEntity::class.java)
            Api.handleResult(entity,callBack)
        }catch (e:Exception){
            // Malformed reply JSON also lands here and is reported as "400".
            callBack.onErr("400", "数据格式错误")
        }
    }
}
