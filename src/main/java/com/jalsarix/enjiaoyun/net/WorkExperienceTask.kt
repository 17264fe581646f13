/*
 * Fetches the user's work experience with a GET that has no query. It parses the reply into
 * WorkExperienceEntity and passes it with callBack to Api.handleResult.
 */
package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.WorkExperienceEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

/**
 * 工作经历
 */
internal class WorkExperienceTask(private val callBack: Cback<WorkExperienceEntity>) : Runnable {

    override fun run() {
        try {
            val url = "https://api.school-app.example/work/experience"
            val obj = OkHttpKit.connGet(url, null)
            val workExperienceEntity = Gson().fromJson(obj.toString(), WorkExperienceEntity::class.java)
            Api.handleResult(workExperienceEntity, callBack)
        } catch (e: Exception) {
            // Unlike most tasks here, this task reports a failure through onErr with an empty code
            // and an empty message.
            callBack.onErr("","")
        }
    }
}
