/*
 * Cancels a plan for a study: run posts study_id and plan_id as JSON, parses the reply into a
 * BaseEntity with Gson, and passes it with the callback to Api.handleResult.
 */
package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import org.json.JSONObject

internal class PlanCancelTask(private val studyId: String,
                              private val planId: String,
                              private val callBack: Cback<BaseEntity>) : Runnable{
    override fun run() {
        try {
            val jsonObject= JSONObject().apply {
                put("study_id",studyId)
                put("plan_id",planId)
            }
            val response= OkHttpKit.connPost("https://api.learning.example/plan/cancel",jsonObject)
            val entity: BaseEntity= Gson().fromJson(response.toString(), BaseEntity::class.java)
            Api.handleResult(entity,callBack)
        } catch (e: Exception) {
            // Network, JSON and Gson failures all report the same "400" format error, so a caller
            // cannot tell them apart by code.
            callBack.onErr("400", "数据格式错误")
        }
    }
}
