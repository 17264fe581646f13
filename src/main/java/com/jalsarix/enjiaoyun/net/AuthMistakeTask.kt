/*
 * Reports a real-person authentication error type and code. run puts typeId and errCode into a
 * JSON body, posts it, parses the reply into AuthMistakeEntity and hands it with callBack to
 * Api.handleResult.
 */
package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.AuthMistakeEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

import org.json.JSONObject

/**
 * @Description: 实人认证纠错接口
 * @Param: typeId错误类型/errCode错误代码
 */
internal class AuthMistakeTask(typeId: String, errCode: String, callBack: Cback<AuthMistakeEntity>) :
    Runnable {
    /**
     * All three fields are set once in init from non-null constructor values, so callBack!! in run
     * and in the catch cannot throw.
     */
    private var typeId: String? = null
    private var errCode: String? = null
    private var callBack: Cback<AuthMistakeEntity>? = null

    init {
        this.typeId = typeId
        this.errCode = errCode
        this.callBack = callBack
    }

    /**
     * typeId and errCode are sent as JSON strings. Any failure ends in the catch, which reports
     * onErr to callBack.
     */
    override fun run() {
        try {
            val jsonParm = JSONObject()
            jsonParm.put("typeId", typeId)
            jsonParm.put("errCode", errCode)
            val result =
                OkHttpKit.connPost("https://api.training.example/auth/mistake", jsonParm)
            val entity = Gson().fromJson(
                result.toString(),
                AuthMistakeEntity::class.java
            )
            Api.handleResult(entity, callBack!!)
        } catch (e: Exception) {
            callBack!!.onErr("400", "数据格式错误")
        }
    }
}
