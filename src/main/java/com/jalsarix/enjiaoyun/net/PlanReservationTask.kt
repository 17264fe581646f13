/*
 * Reserves a plan for a study, using the same body as the cancel task but a different endpoint.
 * study_id and plan_id are posted as JSON, the reply becomes a BaseEntity via Gson, and
 * Api.handleResult delivers it to the callback.
 */
package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import org.json.JSONObject

internal class PlanReservationTask(private val studyId: String,
                                   private val planId: String,
                                   private val callBack: Cback<BaseEntity>) : Runnable{
    override fun run() {
        try {
            val jsonObject= JSONObject().apply {
                put("study_id",studyId)
                put("plan_id",planId)
            }
            val response= OkHttpKit.connPost("https://api.learning.example/plan/reservation",jsonObject)
            val entity: BaseEntity= Gson().fromJson(response.toString(), BaseEntity::class.java)
            Api.handleResult(entity,callBack)
        } catch (e: Exception) {
            // Every failure inside the try, including one raised in Api.handleResult, reports code
            // "400".
            callBack.onErr("400", "数据格式错误")
        }
    }
}
