/*
 * Loads one page of the meeting list. run sends page as a GET query, parses the reply into
 * BeforeIndexEntity, logs it and passes it to Api.handleResult. Other exception types are caught
 * without calling callBack.
 */
package com.jalsarix.enjiaoyun.net

import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.jalsarix.enjiaoyun.entity.BeforeIndexEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

import java.util.LinkedHashMap

import org.json.JSONException

/**
 * @Description: 会议列表接口
 * @Param: page
 */
internal class BeforeIndexTask(page: String, callBack: Cback<BeforeIndexEntity>) :
    Runnable {
    private var page: String? = null
    private var callBack: Cback<BeforeIndexEntity>? = null

    init {
        this.page = page
        this.callBack = callBack
    }

    override fun run() {
        try {
            val map: MutableMap<String, String> = LinkedHashMap()
            // page is sent exactly as given, as a string; nothing here checks its range, so any
            // value the caller passes, such as "1", goes straight into the query.
            map["page"] = page!!
            val result =
                OkHttpKit.connGet("https://api.training.example/before/index", map)
            val entity = Gson().fromJson(
                result.toString(),
                BeforeIndexEntity::class.java
            )
            Log.v("++++++beforeIndex", result.toString())
            Api.handleResult(entity, callBack!!)
        } catch (e: Exception) {
            // A JSONException or a Gson parse error is reported, as onErr("400", ...).
            if (e is JSONException || e is JsonParseException){
                callBack!!.onErr("400", "数据格式错误")
            }
        }
    }
}
