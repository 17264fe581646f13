/*
 * Creates a meeting from eight fields, including the participants and files strings. run copies
 * them into a JSON body, posts it, parses the reply into BaseEntity and gives it with callBack to
 * Api.handleResult. Its catch passes only JSON and Gson failures on to callBack.
 */
package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

import org.json.JSONException
import org.json.JSONObject

/**
 * @Description: 创建会议接口
 * @Param: meeting_id会议id/title会议标题/start开始时间/end结束时间/sponsor主办机构/address会议地址
 * /participants与会机构/files配套文件
 */
internal class BeforeCreateTask(
    meetingId: String,
    title: String,
    start: String,
    end: String,
    sponsor: String,
    address: String,
    participants: String,
    files: String,
    callBack: Cback<BaseEntity>
) :
    Runnable {
    private var meetingId: String? = null
    private var title: String? = null
    private var start: String? = null
    private var end: String? = null
    private var sponsor: String? = null
    private var address: String? = null
    private var participants: String? = null
    private var files: String? = null
    private var callBack: Cback<BaseEntity>? = null

    init {
        this.meetingId = meetingId
        this.title = title
        this.start = start
        this.end = end
        this.sponsor = sponsor
        this.address = address
        this.participants = participants
        this.files = files
        this.callBack = callBack
    }

    /**
     * Exceptions other than JSONException and JsonParseException are caught by the catch and
     * dropped, so for them callBack receives no call at all.
     */
    override fun run() {
        try {
            val jsonParm = JSONObject()
            // Each value is put as a string, so participants and files are sent as plain JSON
            // strings rather than nested JSON, whatever text they hold.
            jsonParm.put("meeting_id", meetingId)
            jsonParm.put("title", title)
            jsonParm.put("start", start)
            jsonParm.put("end", end)
            jsonParm.put("sponsor", sponsor)
            jsonParm.put("address", address)
            jsonParm.put("participants", participants)
            jsonParm.put("files", files)
            val result =
                OkHttpKit.connPost("https://api.training.example/before/create", jsonParm)
            val entity = Gson().fromJson(
                result.toString(),
                BaseEntity::class.java
            )
            Api.handleResult(entity, callBack!!)
        } catch (e: Exception) {
            // A JSONException or a Gson parse error becomes onErr("400", "数据格式错误"). That covers a
            // failing put, an unparsable response string and a reply of the wrong shape.
            if (e is JSONException || e is JsonParseException){
                callBack!!.onErr("400", "数据格式错误")
            }
        }
    }
}
