/*
 * Fetches the question list for one study_id and course_id, parses it into the same QuestionEnitiy
 * type the exam test request uses, and passes it with callBack to Api.handleResult.
 */
package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.QuestionEnitiy
import com.jalsarix.enjiaoyun.interfaces.Cback

class ApiGetExercisesListRunnable(
    private val study_id: String,
    private val course_id: String,
    private val callBack: Cback<QuestionEnitiy>
) : Runnable {
    override fun run() {
        try {
            val map: MutableMap<String, String> = mutableMapOf()
            map["study_id"] = study_id
            map["course_id"] = course_id

            val res =
                OkHttpKit.connGet("https://api.service.example/exercises/list",
                    map)


            val enitiy = Gson().fromJson(res.toString(), QuestionEnitiy::class.java)
            Api.handleResult(enitiy, callBack)
        } catch (E: Exception) {
            // Every exception ends here with empty strings for code and message.
            callBack.onErr("", "")
        }
    }


}
