/*
 * Submits an evaluation. run puts comment_id, the course and service scores and the comment text
 * into a JSON body and posts it. It parses the reply into BaseEntity and hands it to
 * Api.handleResult. Any exception is caught and reported to callBack as onErr("400", "数据格式错误").
 */
package com.jalsarix.enjiaoyun.net

import android.util.Log

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

import org.json.JSONObject

/**
 * @Description: 提交考评接口
 * @Param: comment_id考评ID/course_score课程分数/service_score服务分数/comment评论
 */
internal class CommentSubmitTask(
    commentId: String,
    courseScore: String,
    serviceScore: String,
    comment: String,
    callBack: Cback<BaseEntity>
) :
    Runnable {
    private var commentId: String? = null
    private var courseScore: String? = null
    private var serviceScore: String? = null
    private var comment: String? = null
    private var callBack: Cback<BaseEntity>? = null

    init {
        this.commentId = commentId
        this.courseScore = courseScore
        this.serviceScore = serviceScore
        this.comment = comment
        this.callBack = callBack
    }

    override fun run() {
        try {
            val jsonParm = JSONObject()
            jsonParm.put("comment_id", commentId)
            // Scores arrive as strings and are put as JSON strings, so a score of "5" is sent as
            // "5", not 5; nothing here checks their range.
            jsonParm.put("course_score", courseScore)
            jsonParm.put("service_score", serviceScore)
            jsonParm.put("comment", comment)
            val result =
                OkHttpKit.connPost("https://api.training.example/comment/submit", jsonParm)
            val entity = Gson().fromJson(
                result.toString(),
                BaseEntity::class.java
            )
            Api.handleResult(entity, callBack!!)
            // The response is logged only after handleResult returns, so a failure earlier skips
            // this log and goes to callBack as onErr from the catch.
            Log.v("++++++commentSubmit", result.toString())
        } catch (e: Exception) {
            callBack!!.onErr("400", "数据格式错误")
        }
    }
}
