/*
 * Posts a meeting's new participants to the server on whatever thread runs it, and hands the
 * parsed BaseEntity to Api.handleResult with the callback. The participants string is sent
 * unchanged as one JSON value. Exceptions other than JSON or Gson parse errors end the run without
 * calling the callback.
 */
package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import org.json.JSONException
import org.json.JSONObject

/**
 * @Description: 修改与会人员接口
 * @Param: meeting_id会议id/participants与会人员
 */
internal class UpdateConfereeTask(meetingId: String, participants: String, callBack: Cback<BaseEntity>) :
    Runnable {
    private var meetingId: String? = null
    private var participants: String? = null
    private var callBack: Cback<BaseEntity>? = null

    /**
     * Copies the non-null constructor arguments into the nullable fields, so the !! on callBack
     * holds on every run.
     */
    init {
        this.meetingId = meetingId
        this.participants = participants
        this.callBack = callBack
    }

    override fun run() {
        try {
            val jsonParm = JSONObject()
            jsonParm.put("meeting_id", meetingId)
            jsonParm.put("participants", participants)
            val result =
                OkHttpKit.connPost("https://api.training.example/before/update-conferee", jsonParm)
            val entity = Gson().fromJson(
                result.toString(),
                BaseEntity::class.java
            )
            Api.handleResult(entity, callBack!!)
        } catch (e: Exception) {
            // A JSONException or a Gson parse error reaches callBack, as onErr("400", ...), as in the
            // other meeting tasks.
            if (e is JSONException || e is JsonParseException){
                callBack!!.onErr("400", "数据格式错误")
            }
        }
    }
}
