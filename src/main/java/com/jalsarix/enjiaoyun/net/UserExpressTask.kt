package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.UserExpressEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

/**
 * 获取快递信息
 */
internal class UserExpressTask(private val callBack: Cback<UserExpressEntity>) : Runnable {

    /**
     * No try block here: a failed request or unparsable reply propagates as an exception to
     * whatever runs this task.
     */
    override fun run() {
        val url = "https://api.school-app.example/user/express"
        val obj = OkHttpKit.connGet(url, null)
        val userExpressEntity = Gson().fromJson(obj.toString(), UserExpressEntity::class.java)
        Api.handleResult(userExpressEntity, callBack)
    }
}
