/*
 * Sends a captured image for comparison against a study record and course. run posts study_id,
 * course_id and source as JSON, logs the raw reply, parses it into StudyFaceEntity and gives it to
 * Api.handleResult. On any exception it first uploads a log entry through CommonUtils.uploadLog
 * and then calls onErr.
 */
package com.jalsarix.enjiaoyun.net

import android.util.Log

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.StudyFaceEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import com.jalsarix.enjiaoyun.utils.CommonUtils

import org.json.JSONObject

/**
 * @Description: 百度比对图片接口
 * @Param: study_id人员id/course_id课程id/source图片
 */
internal class BaiduMatchTask(studyId: String, courseId: String, source: String, callBack: Cback<StudyFaceEntity>) :
    Runnable {
    private var studyId: String? = null
    private var courseId: String? = null
    private var source: String? = null
    private var callBack: Cback<StudyFaceEntity>? = null

    init {
        this.studyId = studyId
        this.courseId = courseId
        this.source = source
        this.callBack = callBack
    }

    override fun run() {
        try {
            val jsonParm = JSONObject()
            jsonParm.put("study_id", studyId)
            jsonParm.put("course_id", courseId)
            jsonParm.put("source", source)
            val result =
                OkHttpKit.connPost("https://api.training.example/baidu/match", jsonParm)
            // This log runs before parsing, so a reply Gson cannot parse is still logged before
            // the catch handles it.
            Log.v("++++++baiduMatch", result.toString())
            val entity = Gson().fromJson(
                result.toString(),
                StudyFaceEntity::class.java
            )
            Api.handleResult(entity, callBack!!)
        } catch (e: Exception) {
            // Every exception type, not just a parse error, is reported through uploadLog with
            // first argument "6", then to callBack.
            CommonUtils.uploadLog("6", "百度活体照片对比接口数据异常，无法解析https://api.training.example/baidu/match", "百度活体照片对比")
            callBack!!.onErr("400", "数据格式错误")
        }
    }
}
