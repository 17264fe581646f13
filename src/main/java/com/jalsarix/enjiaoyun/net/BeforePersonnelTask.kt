/*
 * Loads the personnel of a meeting. run builds a GET query from meeting_id and an optional edit
 * value, parses the reply into BeforePersonnel and hands it to Api.handleResult. It then logs the
 * request values and the reply.
 */
package com.jalsarix.enjiaoyun.net

import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.jalsarix.enjiaoyun.entity.BeforePersonnel
import com.jalsarix.enjiaoyun.interfaces.Cback

import java.util.LinkedHashMap

import org.json.JSONException

/**
 * @Description: 会议人员接口
 * @Param: meeting_id/edit(为空时不传)
 */
internal class BeforePersonnelTask(meetingId: String, edit: String, callBack: Cback<BeforePersonnel>) :
    Runnable {
    private var edit = ""
    private var meetingId: String? = null
    private var callBack: Cback<BeforePersonnel>? = null

    init {
        this.meetingId = meetingId
        this.edit = edit
        this.callBack = callBack
    }

    override fun run() {
        try {
            val map: MutableMap<String, String> = LinkedHashMap()
            map["meeting_id"] = meetingId!!
            // edit is added only when non-empty, and LinkedHashMap keeps insertion order: edit ""
            // gives just meeting_id, while edit "1" gives meeting_id followed by edit.
            if (edit.isNotEmpty()) {
                map["edit"] = edit
            }
            val result =
                OkHttpKit.connGet("https://api.training.example/before/personnel", map)
            val entity = Gson().fromJson(result.toString(), BeforePersonnel::class.java)
            Api.handleResult(entity, callBack!!)
            // These logs run only when handleResult returns normally; if anything before them
            // throws, they are skipped.
            Log.v("++++++beforePersonnel", "meeting_id:" + meetingId + "/edit:" + edit)
            Log.v("++++++beforePersonnel", result.toString())
        } catch (e: Exception) {
            // A JSONException or a Gson parse error produces onErr("400", "数据格式错误").
            if (e is JSONException || e is JsonParseException){
                callBack!!.onErr("400", "数据格式错误")
            }
        }
    }
}
