/*
 * Registers an uploaded meeting file with the server. run posts fileDuration and fileUrl as JSON,
 * parses the reply into FileUploadEntity and gives it to Api.handleResult. Exceptions other than
 * the two types checked in the catch are dropped without calling callBack.
 */
package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.jalsarix.enjiaoyun.entity.FileUploadEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

import org.json.JSONException
import org.json.JSONObject

/**
 * @Description: 会议文件上传至服务器接口
 * @Param: fileDuration/fileUrl文件地址
 */
internal class BeforeUploadTask(fileDuration: String, fileUrl: String, callBack: Cback<FileUploadEntity>) :
    Runnable {
    private var fileDuration: String? = null
    private var fileUrl: String? = null
    private var callBack: Cback<FileUploadEntity>? = null

    init {
        this.fileDuration = fileDuration
        this.fileUrl = fileUrl
        this.callBack = callBack
    }

    override fun run() {
        try {
            val jsonParm = JSONObject()
            // fileDuration is a String parameter, so it is sent as a JSON string such as "90", not
            // as a number.
            jsonParm.put("fileDuration", fileDuration)
            jsonParm.put("fileUrl", fileUrl)
            val result =
                OkHttpKit.connPost("https://api.training.example/before/file-upload", jsonParm)
            val entity = Gson().fromJson(
                result.toString(),
                FileUploadEntity::class.java
            )
            Api.handleResult(entity, callBack!!)
        } catch (e: Exception) {
            // A JSONException or a Gson failure is turned into onErr with code "400".
            if (e is JSONException || e is JsonParseException){
                callBack!!.onErr("400", "数据格式错误")
            }
        }
    }
}
