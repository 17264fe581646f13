/*
 * Fetches the list of job posts with a GET that has no query. It parses the reply into
 * WorkIndexEntity and hands it to Api.handleResult along with callBack.
 */
package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.WorkIndexEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

/**
 * 岗位列表
 */
internal class WorkIndexTask(private val callBack: Cback<WorkIndexEntity>) : Runnable {

    override fun run() {
        try {
            val url = "https://api.school-app.example/work/index"
            val obj = OkHttpKit.connGet(url, null)
            val workIndexEntity = Gson().fromJson(obj.toString(), WorkIndexEntity::class.java)
            Api.handleResult(workIndexEntity, callBack)
        } catch (e: Exception) {
            // As in WorkExperienceTask, a failure is reported through onErr with both arguments
            // empty.
            callBack.onErr("","")
        }
    }
}
