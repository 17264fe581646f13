/*
 * Uploads one picture for a study identified by its uuid, posting to a different host than the
 * other tasks here. The JSON reply is parsed into a BaseEntity and logged, then passed to
 * Api.handleResult with the callback.
 */
package com.jalsarix.enjiaoyun.net

import android.util.Log
import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import org.json.JSONObject

internal class SilentPicturesTask( private val studyUuid: String, private val picture: String,  private val callBack: Cback<BaseEntity>) :Runnable{
    override fun run() {
        try {
            val jsonObject= JSONObject().apply {
                put("study_uuid",studyUuid)
                put("picture",picture)
                // The type is always sent as the string "1"; the caller has no way to set it.
                put("type","1")
            }
            val response= OkHttpKit.connPost("https://api.exam.example/exam/silent-pictures",jsonObject)
            val entity: BaseEntity= Gson().fromJson(response.toString(), BaseEntity::class.java)

            Log.v("+++++++bitmap",response.toString())
            Api.handleResult(entity,callBack)
        }catch (e:Exception){
            callBack.onErr("400", "数据格式错误")
        }
    }
}
