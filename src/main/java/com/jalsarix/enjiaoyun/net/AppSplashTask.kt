package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.AppStartEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

internal class AppSplashTask(callBack: Cback<AppStartEntity>) :
    Runnable {
    private var callBack: Cback<AppStartEntity>? = null

    init {
        this.callBack = callBack
    }

    /**
     * This is a GET with no query map. Any failure before handleResult is caught and reaches
     * callBack as onErr.
     */
    override fun run() {
        try {
            val result =
                OkHttpKit.connGet("https://api.training.example/news/app-start", null)
            val entity = Gson().fromJson(
                result.toString(),
                AppStartEntity::class.java
            )
            Api.handleResult(entity, callBack!!)
        } catch (e: Exception) {
            callBack!!.onErr("400", "数据格式错误")
        }
    }
}
