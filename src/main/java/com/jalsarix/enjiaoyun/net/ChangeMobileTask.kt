/*
 * Changes the account's mobile number. run posts the new mobile number and its verification code
 * as JSON, parses the reply into BaseEntity and passes it with callBack to Api.handleResult.
 */
package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

import org.json.JSONObject

/**
 * @Description: 更换手机号码接口
 * @Param: mobile新手机号码/code验证码
 */
internal class ChangeMobileTask(mobile: String, code: String, callBack: Cback<BaseEntity>) :
    Runnable {
    /**
     * Fields are set once in init from non-null values and never reassigned, so the !! operators
     * in run and in the catch cannot throw.
     */
    private var mobile: String? = null
    private var code: String? = null
    private var callBack: Cback<BaseEntity>? = null

    init {
        this.mobile = mobile
        this.code = code
        this.callBack = callBack
    }

    /**
     * A failed request or a Gson error is caught and reported to callBack.
     */
    override fun run() {
        try {
            val jsonParm = JSONObject()
            jsonParm.put("mobile", mobile)
            jsonParm.put("code", code)
            val result =
                OkHttpKit.connPost("https://api.training.example/user/change-mobile", jsonParm)
            val entity = Gson().fromJson(
                result.toString(),
                BaseEntity::class.java
            )
            Api.handleResult(entity, callBack!!)
        } catch (e: Exception) {
            callBack!!.onErr("400", "数据格式错误")
        }
    }
}
