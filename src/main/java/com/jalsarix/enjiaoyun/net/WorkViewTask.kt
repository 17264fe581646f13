/*
 * Fetches the details of one job post by sending its id as a query parameter on a GET. It parses
 * the reply into WorkViewEntity and hands it to Api.handleResult.
 */
package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.WorkViewEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

/**
 * 查看岗位信息
 */
internal class WorkViewTask(private val workId: String, private val callBack: Cback<WorkViewEntity>) : Runnable {

    override fun run() {
        try {
            val url = "https://api.school-app.example/work/view"
            val query = mutableMapOf<String, String>()
            // The id goes through the query map under work_id, whereas WorkDeleteTask writes the
            // same key straight into its URL text.
            query["work_id"] = workId
            val obj = OkHttpKit.connGet(url, query)
            val workViewEntity = Gson().fromJson(obj.toString(), WorkViewEntity::class.java)
            Api.handleResult(workViewEntity, callBack)
        } catch (e: Exception) {
            callBack.onErr("400", "数据格式错误")
        }
    }
}
