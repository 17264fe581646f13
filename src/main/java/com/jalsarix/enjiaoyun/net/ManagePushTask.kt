/*
 * Asks the server to send a study reminder for one study record. The reminder goes out over the
 * WeChat push endpoint as a GET, and the reply is parsed into a BaseEntity for Api.handleResult.
 */
package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

/**
 * 提醒学习（推送至微信）
 */
internal class ManagePushTask(private val studyId: String, private val callBack: Cback<BaseEntity>) : Runnable {

    override fun run() {
        try {
            val url = "https://api.school-app.example/manage/wx-push"
            val query = mutableMapOf<String, String>()
            // The study id is sent as the study_id query parameter in a map given to connGet, not
            // in a request body.
            query["study_id"] = studyId
            val obj = OkHttpKit.connGet(url, query)
            val baseEntity = Gson().fromJson(obj.toString(), BaseEntity::class.java)
            Api.handleResult(baseEntity, callBack)
        } catch (e: Exception) {
            callBack.onErr("400", "数据格式错误")
        }
    }
}
