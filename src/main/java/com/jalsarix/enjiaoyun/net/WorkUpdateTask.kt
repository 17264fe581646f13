/*
 * Updates an existing job post. The work id goes in the URL, and the post id, salary id and
 * introduction go in a JSON POST body. The reply is parsed into a BaseEntity and passed with
 * callBack to Api.handleResult.
 */
package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import org.json.JSONObject

/**
 * 更新职位
 */
internal class WorkUpdateTask(
    private val postId: String,
    private val salaryId: String,
    private val introduction: String,
    private val workId: String,
    private val callBack: Cback<BaseEntity>
) : Runnable {

    override fun run() {
        try {
            // The work id goes into the URL as work_id, while the edited fields use the same three
            // body keys that WorkCreateTask sends.
            val url = "https://api.school-app.example/work/update?work_id=$workId"
            val jsonObject = JSONObject()
            jsonObject.put("post_id", postId)
            jsonObject.put("salary_id", salaryId)
            jsonObject.put("introduction", introduction)
            val obj = OkHttpKit.connPost(url, jsonObject)
            val workUpdateEntity = Gson().fromJson(obj.toString(), BaseEntity::class.java)
            Api.handleResult(workUpdateEntity, callBack)
        } catch (e: Exception) {
            callBack.onErr("400", "数据格式错误")
        }
    }
}
