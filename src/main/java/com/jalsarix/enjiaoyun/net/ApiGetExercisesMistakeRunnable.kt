/*
 * Sends a PUT with a JSON body of study_id, question_id and type to the exercises mistake
 * endpoint, parses the reply into a ModuleResultEntity and passes it with callBack to
 * Api.handleResult.
 */
package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.ModuleResultEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import org.json.JSONObject

class ApiGetExercisesMistakeRunnable(
    private val study_id: String,
    private val question_id: String,
    private val type: String,
    private val callBack: Cback<ModuleResultEntity>
):Runnable{
    override fun run() {
        try {
            val postData = JSONObject().apply {
                put("study_id",study_id)
                put("question_id",question_id)
                put("type",type)
            }

            // Uses connPut, not connPost, so the JSON body goes out under PUT.
            val res =
                OkHttpKit.connPut(
                    "https://api.service.example/exercises/mistake", postData
                )

            // If parsing throws, the catch reports onErr to callBack.
            val entity = Gson().fromJson(res.toString(), ModuleResultEntity::class.java)

            Api.handleResult(entity, callBack)

        }catch (E:java.lang.Exception){
            // A throw from handleResult also ends here with this code and message.
            callBack.onErr("400", "数据格式错误")
        }

    }
}
