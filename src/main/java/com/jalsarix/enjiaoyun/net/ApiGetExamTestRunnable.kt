/*
 * Fetches exam questions for one study_id and type, parses them into a QuestionEnitiy and passes
 * it with callBack to Api.handleResult.
 */
package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.QuestionEnitiy
import com.jalsarix.enjiaoyun.interfaces.Cback

class ApiGetExamTestRunnable(
    private val study_id: String,
    private val type: String,
    private val callBack: Cback<QuestionEnitiy>
) : Runnable {
    override fun run() {
        try {
            val map: MutableMap<String, String> = mutableMapOf()
            map["study_id"] = study_id
            map["type"] = type
            val res =
                OkHttpKit.connGet(
                    "https://api.service.example/exam/test",
                    map
                )

            val enitiy = Gson().fromJson(res.toString(), QuestionEnitiy::class.java)
            Api.handleResult(enitiy, callBack)
        } catch (E: Exception) {
            // Failures here pass empty strings as both code and message, unlike the "400" used by
            // the exam notice and result requests.
            callBack.onErr("", "")
        }
    }


}
