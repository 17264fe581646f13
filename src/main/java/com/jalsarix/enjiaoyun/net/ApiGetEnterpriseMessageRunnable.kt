package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.SystemMessageEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

/**
 * Loads one page of enterprise messages. pageNo is sent under the "page" key and type unchanged; a
 * failure reaches callBack as onErr.
 */
class ApiGetEnterpriseMessageRunnable(
    private val pageNo: String,
    private val type: String,
    private val callBack: Cback<SystemMessageEntity>
) : Runnable {
    override fun run() {
        try {
            val map: MutableMap<String, String> = mutableMapOf()
            map["page"] = pageNo
            map["type"] = type
            val res =
                OkHttpKit.connGet(
                    "https://api.service.example/message/get-enterprise-message", map
                )

            // The enterprise reply is parsed with SystemMessageEntity.
            val entity = Gson().fromJson(res.toString(), SystemMessageEntity::class.java)

            Api.handleResult(entity, callBack)
        } catch (e: Exception) {
            callBack.onErr("400", "数据格式错误")
        }
    }

}
