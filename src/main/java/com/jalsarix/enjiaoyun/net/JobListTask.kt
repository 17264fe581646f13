/*
 * Fetches one page of jobs/list filtered by post_id and salary_id through GET, parses it into
 * JobListEntity with Gson, logs the raw reply and passes the entity with callBack to
 * Api.handleResult.
 */
package com.jalsarix.enjiaoyun.net

import android.util.Log
import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.JobListEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

internal class JobListTask(
    private val postId: String,
    private val salaryId: String,
    private val page: String, private val callBack: Cback<JobListEntity>
) : Runnable {
    override fun run() {
        try {
            var params = LinkedHashMap<String, String>()
            params.put("post_id", postId)
            params.put("salary_id", salaryId)
            params.put("page", page)
            var obj = OkHttpKit.connGet("https://api.learnapp.example/jobs/list", params);
            val entity = Gson().fromJson<JobListEntity>(obj.toString(), JobListEntity::class.java)
            // This runs after parsing, so nothing is logged when Gson throws, but the raw reply is
            // logged before handleResult runs.
            Log.v("++++++obj", obj.toString())
            Api.handleResult(entity, callBack);
        } catch (t: Exception) {
            callBack.onErr("400", "数据格式错误")
        }
    }

}
