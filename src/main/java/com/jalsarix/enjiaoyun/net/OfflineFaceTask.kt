/*
 * Records a check-in by POSTing the study id, a type and a location as a JSON body to the offline
 * face endpoint. The reply is parsed into OfflineOperationEntity and passed with callBack to
 * Api.handleResult.
 */
package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.OfflineOperationEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import org.json.JSONObject

/**
 * 签到
 */
internal class OfflineFaceTask (
    private val studyId: String,
    private val type: String,
    private val location: String,
    private val callBack: Cback<OfflineOperationEntity>
) : Runnable {

    override fun run() {
        try {
            val url = "https://api.school-app.example/offline/face"
            val jsonObject = JSONObject()
            // The keys are study_id, type and location. All three are strings taken straight from
            // the constructor, and none of them is checked here.
            jsonObject.put("study_id", studyId)
            jsonObject.put("type", type)
            jsonObject.put("location", location)
            val obj = OkHttpKit.connPost(url, jsonObject)
            val resultEntity = Gson().fromJson(obj.toString(), OfflineOperationEntity::class.java)
            Api.handleResult(resultEntity, callBack)
        } catch (e: Exception) {
            // Exceptions from any step, up to and including handleResult, are reported as onErr
            // "400", while Errors go to the next catch.
            callBack.onErr("400", "数据格式错误")
        } catch (t: Throwable) {
            // Errors are rethrown unchanged and reach the thread running this task.
            throw t
        }
    }
}
