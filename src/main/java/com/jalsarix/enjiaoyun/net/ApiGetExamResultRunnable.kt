/*
 * Submits an exam attempt as a JSON POST with study_id, type, startTime, questionIds and answers,
 * then passes the parsed ExamResultEntity with callBack to Api.handleResult; any exception becomes
 * onErr("400", ...).
 */
package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.ExamResultEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import org.json.JSONObject

class ApiGetExamResultRunnable(
    private val study_id: String,
    private val type: String,
    private val startTime: String,
    private val questionIds: String,
    private val answers: String,
    private val callBack: Cback<ExamResultEntity>
) : Runnable {
    override fun run() {
        try {
            // Every field is put as a string, so questionIds and answers travel as single string
            // values, not JSON arrays; callers must pack them into one string beforehand.
            val postData = JSONObject().apply {
                put("study_id",study_id)
                put("type",type)
                put("startTime", startTime)
                put("questionIds", questionIds)
                put("answers", answers)
            }

            val res =
                OkHttpKit.connPost(
                    "https://api.service.example/exam/result", postData
                )

            val entity = Gson().fromJson(res.toString(), ExamResultEntity::class.java)

            Api.handleResult(entity, callBack)
        } catch (E: Exception) {
            callBack.onErr("400", "数据格式错误")
        }
    }


}
