/*
 * Posts study_id, course_id, ticket_id, code and a fixed auth_id to the than-failure endpoint. The
 * reply is parsed into a BaseEntity and passed with the callback to Api.handleResult, and then the
 * code is logged.
 */
package com.jalsarix.enjiaoyun.net

import android.util.Log
import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import org.json.JSONObject

internal class ThanFailureTask(private val studyId: String,
                               private val courseId: String,
                               private val ticketId: String,
                               private val code: String,
                               private val callBack: Cback<BaseEntity>) :Runnable{
    override fun run() {
        try {
            val jsonObject= JSONObject().apply {
                put("study_id",studyId)
                put("course_id",courseId)
                put("ticket_id",ticketId)
                // auth_id is always the integer 1, sent as a JSON number while every other value
                // is a string.
                put("auth_id",1)
                put("code",code)
            }
            val response= OkHttpKit.connPost("https://api.learning.example/tools/than-failure",jsonObject)
            val entity: BaseEntity= Gson().fromJson(response.toString(), BaseEntity::class.java)
            Api.handleResult(entity,callBack)
            // Logs only the code followed by "/", and only when handling did not throw.
            Log.v("+++++thanFailure",code+"/")
        }catch (e:Exception){
            callBack.onErr("400", "数据格式错误")
        }
    }
}
