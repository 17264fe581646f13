/*
 * Posts study_id, course_id and source to the compare-faces endpoint. The raw reply is logged,
 * then parsed into a StudyFaceEntity and passed to Api.handleResult with the callback.
 */
package com.jalsarix.enjiaoyun.net

import android.util.Log
import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.StudyFaceEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import org.json.JSONObject

internal class StudyFacesTask(private val studyId: String,
                              private val courseId: String,
                              private val source: String,
                              private val callBack: Cback<StudyFaceEntity>) :Runnable{
    override fun run() {
        try {
            val jsonObject= JSONObject().apply {
                put("study_id",studyId)
                put("course_id",courseId)
                put("source",source)
            }
            val response= OkHttpKit.connPost("https://api.learning.example/study/compare-faces",jsonObject)
            // The raw reply is logged before parsing, so it shows in the log even when Gson then
            // fails and the callback gets "400".
            Log.v("++++++studyFaces",response.toString())
            val entity: StudyFaceEntity= Gson().fromJson(response.toString(), StudyFaceEntity::class.java)
            Api.handleResult(entity,callBack)
        }catch (e:Exception){
            callBack.onErr("400", "数据格式错误")
        }
    }

}
