/*
 * Sends study_id, course_id, type, rate and current_learn_time with a PUT; the other tasks here
 * use POST or GET. Numeric arguments become strings in the JSON body. The reply is parsed into an
 * UploadStudyEntity and handed to Api.handleResult, and the raw reply is logged afterwards.
 */
package com.jalsarix.enjiaoyun.net

import android.util.Log
import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.UploadStudyEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import org.json.JSONObject

internal class StudyUploadTask(private val studyId: String,
                               private val courseId: String,
                               private val type: Int,
                               private val rate: Long,
                               private val currentLearnTime: Long,
                               private val callBack: Cback<UploadStudyEntity>) :Runnable{
    override fun run() {
        try {
            val jsonObject= JSONObject().apply {
                put("study_id",studyId)
                put("course_id",courseId)
                // Numbers go out as JSON strings, not JSON numbers: type 2 and rate 95 become "2"
                // and "95".
                put("type",type.toString())
                put("rate",rate.toString())
                put("current_learn_time",currentLearnTime.toString())
            }
            val response= OkHttpKit.connPut("https://api.learning.example/study/upload",jsonObject)
            val entity: UploadStudyEntity= Gson().fromJson(response.toString(), UploadStudyEntity::class.java)
            Api.handleResult(entity,callBack)
            // This log line runs only if the parse and Api.handleResult finish without throwing.
            Log.v("++++++studyUpload",response.toString())
        }catch (e:Exception){
            callBack.onErr("400", "数据格式错误")
        }
    }
}
