package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.BannerEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

internal class NewsSlideTask(private val callBack: Cback<BannerEntity>) : Runnable {
    override fun run() {
        try {
            var obj = OkHttpKit.connGet("https://api.learnapp.example/news/slide", null);
            // The slide list is parsed into BannerEntity; any exception ends the task with
            // onErr to callBack.
            val entity = Gson().fromJson<BannerEntity>(obj.toString(), BannerEntity::class.java)
            Api.handleResult(entity, callBack);
        } catch (t: Exception) {
            callBack.onErr("400", "数据格式错误")
        }
    }

}
