package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.UpdateEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

/**
 * app更新: fetches the newest version for os ("2" is android) as UpdateEntity. A failure ends run
 * with onErr to callBack.
 */
class VersionCheckTask(
    private val os: String,
    private val callBack: Cback<UpdateEntity>
) : Runnable {
    override fun run() {
        try {
            val map: MutableMap<String, String> = mutableMapOf()
            map["os"] = os
            val res =
                OkHttpKit.connGet(
                    "https://api.service.example/user/version", map
                )
            val entity = Gson().fromJson(res.toString(), UpdateEntity::class.java)
            Api.handleResult(entity, callBack)
        } catch (e: Exception) {
            callBack.onErr("400", "数据格式错误")
        }
    }
}
