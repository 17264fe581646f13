/*
 * Sends an offline-operation record for a study as a Runnable. run builds a JSON body from the
 * three strings and posts it, parses the reply into an OfflineOperationEntity with Gson, and hands
 * that entity with the callback to Api.handleResult.
 */
package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.OfflineOperationEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import org.json.JSONObject

internal class OfflineOperationTask(private val studyId: String,
                                    private val type: String,
                                    private val picture: String,
                                    private val callBack: Cback<OfflineOperationEntity>) : Runnable{
    override fun run() {
        try {
            val jsonObject= JSONObject().apply {
                put("study_id",studyId)
                put("type",type)
                put("picture",picture)
            }
            val response= OkHttpKit.connPost("https://api.learning.example/offline/operation",jsonObject)
            val entity: OfflineOperationEntity= Gson().fromJson(response.toString(), OfflineOperationEntity::class.java)
            Api.handleResult(entity,callBack)
        } catch (e: Exception) {
            // Any exception thrown in the try ends here with code "400": from the request, from
            // the parse, or from Api.handleResult itself.
            callBack.onErr("400", "数据格式错误")
        }
    }
}
