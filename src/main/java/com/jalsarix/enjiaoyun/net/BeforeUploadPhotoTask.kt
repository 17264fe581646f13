/*
 * Uploads a photo taken at a meeting. run posts meeting_id and photo as a JSON body, parses the
 * reply into BaseEntity and passes it with callBack to Api.handleResult. Exceptions other than
 * JSONException and JsonParseException are caught without any call to callBack.
 */
package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

import org.json.JSONException
import org.json.JSONObject

/**
 * @Description: 会议现场图片上传接口
 * @Param: meeting_id会议id/photo图片
 */
internal class BeforeUploadPhotoTask(meetingId: String, photo: String, callBack: Cback<BaseEntity>) :
    Runnable {
    private var meetingId: String? = null
    private var photo: String? = null
    private var callBack: Cback<BaseEntity>? = null

    init {
        this.meetingId = meetingId
        this.photo = photo
        this.callBack = callBack
    }

    override fun run() {
        try {
            val jsonParm = JSONObject()
            jsonParm.put("meeting_id", meetingId)
            // photo is put as a plain JSON string, so whatever encoding the caller used for the
            // image is sent unchanged.
            jsonParm.put("photo", photo)
            val result =
                OkHttpKit.connPost("https://api.training.example/before/scene-photo", jsonParm)
            val entity = Gson().fromJson(
                result.toString(),
                BaseEntity::class.java
            )
            Api.handleResult(entity, callBack!!)
        } catch (e: Exception) {
            // A JSONException or a Gson parse error reaches callBack, as onErr("400", ...).
            if (e is JSONException || e is JsonParseException){
                callBack!!.onErr("400", "数据格式错误")
            }
        }
    }
}
