package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.AppStartEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

import org.json.JSONObject

internal class AppSplashTask(callBack: Cback<AppStartEntity>) :
    Runnable {
    private var callBack: Cback<AppStartEntity>? = null

    init {
        this.callBack = callBack
    }

    /**
     * This is a GET with no query map and no try/catch. Any failure escapes run() before
     * handleResult, so callBack is not notified.
     */
    override fun run() {
        val result =
            (OkHttpKit.connGet("https://api.training.example/news/app-start", null) as JSONObject)
        val entity = Gson().fromJson(
            result.toString(),
            AppStartEntity::class.java
        )
        Api.handleResult(entity, callBack!!)
    }
}
