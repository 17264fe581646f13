/*
 * Fetches a video credential for one course within a study record. It sends a GET with study_id
 * and course_id, parses the reply into VideoTokenEntity and gives it to Api.handleResult. It then
 * uploads a log line through CommonUtils.uploadLog for both success and failure.
 */
package com.jalsarix.enjiaoyun.net

import android.util.Log
import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.VideoTokenEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import com.jalsarix.enjiaoyun.utils.CommonUtils

/**
 * 获取视频token
 */
internal class VideosTask(private val studyId: String, private val courseId: String, private val callBack: Cback<VideoTokenEntity>) : Runnable {

    override fun run() {
        try {
            val url = "https://api.school-app.example/study/get-video"
            val query = mutableMapOf<String, String>()
            query["study_id"] = studyId
            query["course_id"] = courseId
            val obj = OkHttpKit.connGet(url, query)
            val videosEntity = Gson().fromJson(obj.toString(), VideoTokenEntity::class.java)
            Api.handleResult(videosEntity, callBack)
            Log.v("++++++getVideos", obj.toString())
            // This upload runs after handleResult has already been called, and it records the code
            // field of the parsed entity.
            CommonUtils.uploadLog("2","study_id = $studyId/course_id = $courseId/result = ${videosEntity.code}","获取视频凭证")
        } catch (e: Exception) {
            // Any exception in the try lands here, from the request through the first upload, and
            // this line uploads the same fixed result text before onErr is called.
            CommonUtils.uploadLog("2","study_id = $studyId/course_id = $courseId/result = json解析异常","获取视频凭证")
            callBack.onErr("400", "数据格式错误")
        }
    }
}
