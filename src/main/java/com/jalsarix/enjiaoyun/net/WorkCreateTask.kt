/*
 * Creates a job post by POSTing a post id, a salary id and an introduction as a JSON body. The
 * reply is parsed into a BaseEntity and passed with callBack to Api.handleResult.
 */
package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import org.json.JSONObject

/**
 * 创建职位
 */
internal class WorkCreateTask(
    private val postId: String,
    private val salaryId: String,
    private val introduction: String,
    private val callBack: Cback<BaseEntity>
) : Runnable {

    /**
     * The three fields go in a JSON body under snake_case keys; failures are caught and
     * reported to callBack.
     */
    override fun run() {
        try {
            val url = "https://api.school-app.example/work/create"
            val jsonObject = JSONObject()
            jsonObject.put("post_id", postId)
            jsonObject.put("salary_id", salaryId)
            jsonObject.put("introduction", introduction)
            // Unlike WorkUpdateTask, no work_id is added to the URL, because this call creates a
            // record instead of naming an existing one.
            val obj = OkHttpKit.connPost(url, jsonObject)
            val workCreateEntity = Gson().fromJson(obj.toString(), BaseEntity::class.java)
            Api.handleResult(workCreateEntity, callBack)
        } catch (e: Exception) {
            callBack.onErr("400", "数据格式错误")
        }
    }
}
