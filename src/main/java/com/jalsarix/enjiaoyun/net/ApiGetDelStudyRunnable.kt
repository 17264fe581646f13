package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

class ApiGetDelStudyRunnable(
    private val study_id: String,
    private val callBack: Cback<BaseEntity>
) : Runnable {
    override fun run() {
        try {
            // study_id is concatenated into the query string unencoded, so it must already be
            // URL-safe. A failure is caught below and reported to callBack.
            val res =
                OkHttpKit.connDelete(
                    "https://api.service.example/user/del-study"+"?study_id=$study_id")
            val entity = Gson().fromJson(res.toString(), BaseEntity::class.java)
            Api.handleResult(entity, callBack)
        } catch (e: Exception) {
            callBack.onErr("400", "数据格式错误")
        }
    }
}
