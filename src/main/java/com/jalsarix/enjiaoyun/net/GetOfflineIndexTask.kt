/*
 * Builds a one-entry query of study_id, fetches the offline course-selection list with
 * OkHttpKit.connGet, parses the text form of the reply into OfflineIndexEntity with a new Gson,
 * and passes the entity with callBack to Api.handleResult, all on whichever thread calls run().
 */
package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.OfflineIndexEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import java.util.LinkedHashMap

/**
 * Description: 脱机选课列表
 */
internal class GetOfflineIndexTask(private val studyId: String, private val callBack: Cback<OfflineIndexEntity>) :
    Runnable {
    /**
     * Blocking GET for study_id. A request or parse failure is caught and reported to callBack.
     */
    override fun run() {
        try {
            //参数设定
            val params: LinkedHashMap<String, String> = LinkedHashMap()
            params["study_id"] = studyId

            //请求
            val httpkitResult =
                OkHttpKit.connGet("https://api.learning-platform.example/offline/index", params)
            val entity: OfflineIndexEntity =
                Gson().fromJson(httpkitResult.toString(), OfflineIndexEntity::class.java)
            Api.handleResult(entity, callBack)
        } catch (ignore: java.lang.Exception) {
            // Network errors, Gson syntax errors and exceptions from handleResult all end here
            // with the same fixed code and message.
            callBack.onErr("400", "数据格式错误")
        }
    }

}
