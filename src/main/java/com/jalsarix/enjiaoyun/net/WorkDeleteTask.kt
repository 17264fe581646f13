/*
 * Deletes one job post by id with a DELETE request. The reply is parsed into a BaseEntity and
 * handed with callBack to Api.handleResult.
 */
package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

/**
 * 删除职位
 */
internal class WorkDeleteTask(
    private val workId: String,
    private val callBack: Cback<BaseEntity>
) : Runnable {

    override fun run() {
        try {
            // The id is written into the URL text as work_id, not passed in a query map, and
            // connDelete sends it with no body.
            val obj = OkHttpKit.connDelete("https://api.school-app.example/work/delete?work_id=$workId")
            val workDeleteEntity = Gson().fromJson(obj.toString(), BaseEntity::class.java)
            Api.handleResult(workDeleteEntity, callBack)
        } catch (e: Exception) {
            callBack.onErr("400", "数据格式错误")
        }
    }
}
