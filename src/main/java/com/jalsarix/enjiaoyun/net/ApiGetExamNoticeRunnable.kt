/*
 * Builds a query map holding study_id, GETs the exam notice endpoint, parses the reply into an
 * ExamNoticeEntity and passes it with callBack to Api.handleResult.
 */
package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.ExamNoticeEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

/**
 * Fetches the exam notice for one study_id. On any exception the catch below reports onErr to
 * callBack.
 */
class ApiGetExamNoticeRunnable(
    private val study_id: String,
    private val callBack: Cback<ExamNoticeEntity>
) : Runnable {
    override fun run() {
        try {
            val map: MutableMap<String, String> = mutableMapOf()
            map["study_id"] = study_id
            val res =
                OkHttpKit.connGet(
                    "https://api.service.example/exam/notice",
                    map
                )


            val entity = Gson().fromJson(res.toString(), ExamNoticeEntity::class.java)
            // A throw from handleResult is caught too and reported as onErr.
            Api.handleResult(entity, callBack)
        } catch (E: Exception) {
            callBack.onErr("400", "数据格式错误")
        }

    }


}
