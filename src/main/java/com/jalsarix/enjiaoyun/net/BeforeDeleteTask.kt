package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

/**
 * @Description: 删除会议接口
 * @Param: id
 */
internal class BeforeDeleteTask(id: String, callBack: Cback<BaseEntity>) :
    Runnable {
    private var id: String? = null
    private var callBack: Cback<BaseEntity>? = null

    init {
        this.id = id
        this.callBack = callBack
    }

    override fun run() {
        try {
            // id is appended to the query string without encoding, so it must already be URL-safe.
            // A failure is caught below and reported to callBack.
            val result =
                OkHttpKit.connDelete("https://api.training.example/before/delete?id=$id")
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
