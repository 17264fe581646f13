package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

import org.json.JSONObject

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
        // id is appended to the query string without encoding, so it must already be URL-safe.
        // There is no try/catch, so failures escape run().
        val result =
            (OkHttpKit.connDelete("https://api.training.example/before/delete?id=$id") as JSONObject)
        val entity = Gson().fromJson(
            result.toString(),
            BaseEntity::class.java
        )
        Api.handleResult(entity, callBack!!)
    }
}
