/*
 * Logs in with a mobile number and password on a worker thread. run builds a two-field JSON body
 * and posts it through OkHttpKit.connPost. It then parses the reply into LoginEntity with Gson and
 * hands the entity and callBack to Api.handleResult, with the request URL and the raw reply logged
 * last.
 */
package com.jalsarix.enjiaoyun.net

import android.util.Log

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.LoginEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

import org.json.JSONObject

/**
 * @Description: 账号登录接口
 * @Param: mobile手机号码/password密码
 */
internal class AccountLoginTask(mobile: String, password: String, callBack: Cback<LoginEntity>) :
    Runnable {
    /**
     * These fields are filled once in init from non-null constructor values and nothing else
     * writes them, so the !! uses in run and in the catch cannot throw.
     */
    private var mobile: String? = null
    private var password: String? = null
    private var callBack: Cback<LoginEntity>? = null

    init {
        this.mobile = mobile
        this.password = password
        this.callBack = callBack
    }

    override fun run() {
        try {
            val jsonParm = JSONObject()
            jsonParm.put("mobile", mobile)
            jsonParm.put("password", password)
            val result =
                OkHttpKit.connPost("https://api.training.example/user/login", jsonParm)
            val entity = Gson().fromJson(
                result.toString(),
                LoginEntity::class.java
            )
            // Both log lines run only after handleResult returns. Any exception lands in the catch,
            // so nothing is logged and callBack gets onErr("400", "数据格式错误").
            Api.handleResult(entity, callBack!!)
            Log.v("++++++accountLogin", "https://api.training.example/user/login")
            Log.v("++++++accountLogin", result.toString())
        } catch (e: Exception) {
            callBack!!.onErr("400", "数据格式错误")
        }
    }
}
