package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.JobSalaryEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

/**
 * This fetches jobs/get-salary with no parameters; a failed request, parse or handleResult ends
 * the task with onErr to callBack.
 */
internal class JobSalaryTask(private val callBack: Cback<JobSalaryEntity>) : Runnable {
    override fun run() {
        try {
            var obj = OkHttpKit.connGet("https://api.learnapp.example/jobs/get-salary", null);
            val entity = Gson().fromJson<JobSalaryEntity>(obj.toString(), JobSalaryEntity::class.java)
            Api.handleResult(entity, callBack);
        } catch (t: Exception) {
            callBack.onErr("400", "数据格式错误")
        }
    }

}
