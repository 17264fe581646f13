/*
 * Fetches one meeting's details. run sends meeting_id as a GET query, parses the reply into
 * BeforeDetailEntity, logs the raw reply and hands the entity to Api.handleResult. Any exception
 * outside the two types checked in the catch is caught and ends run without a callback.
 */
package com.jalsarix.enjiaoyun.net

import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.jalsarix.enjiaoyun.entity.BeforeDetailEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

import java.util.LinkedHashMap

import org.json.JSONException

/**
 * @Description: 会议详情接口
 * @Param: meeting_id
 */
internal class BeforeDetailTask(meetingId: String, callBack: Cback<BeforeDetailEntity>) :
    Runnable {
    private var meetingId: String? = null
    private var callBack: Cback<BeforeDetailEntity>? = null

    init {
        this.meetingId = meetingId
        this.callBack = callBack
    }

    override fun run() {
        try {
            val map: MutableMap<String, String> = LinkedHashMap()
            map["meeting_id"] = meetingId!!
            val result =
                OkHttpKit.connGet("https://api.training.example/before/detail", map)
            val entity = Gson().fromJson(
                result.toString(),
                BeforeDetailEntity::class.java
            )
            // The log comes after parsing, so a reply Gson cannot parse is never logged.
            Log.v("++++++beforeDetail", result.toString())
            Api.handleResult(entity, callBack!!)
        } catch (e: Exception) {
            // A JSONException or a Gson failure reaches callBack, as onErr with "400".
            if (e is JSONException || e is JsonParseException){
                callBack!!.onErr("400", "数据格式错误")
            }
        }
    }
}
