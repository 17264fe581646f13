package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.HotCityEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

/**
 * This fetches register/get-hot-city with no parameters; any exception ends the task with
 * onErr to callBack.
 */
internal class HotCityTask(private val callBack: Cback<HotCityEntity>) : Runnable {
    override fun run() {
        try {
            var obj = OkHttpKit.connGet("https://api.learnapp.example/register/get-hot-city", null);
            val entity = Gson().fromJson<HotCityEntity>(obj.toString(), HotCityEntity::class.java)
            Api.handleResult(entity, callBack);
        } catch (t: Exception) {
            callBack.onErr("400", "数据格式错误")
        }
    }
}
