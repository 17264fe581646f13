package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.JobPostEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

/**
 * This fetches jobs/get-post with no parameters; a failed request or parse ends the task with
 * onErr to callBack.
 */
internal class JobPostTask(private val callBack: Cback<JobPostEntity>) : Runnable {
    override fun run() {
        try {
            var obj = OkHttpKit.connGet("https://api.learnapp.example/jobs/get-post", null);
            val entity = Gson().fromJson<JobPostEntity>(obj.toString(), JobPostEntity::class.java)
            Api.handleResult(entity, callBack);
        } catch (t: Exception) {
            callBack.onErr("400", "数据格式错误")
        }
    }

}
