/*
 * Loads the comment list for one comment_id, parses it into an EvaluateEntity and passes it with
 * callBack to Api.handleResult; any exception becomes onErr("400", ...).
 */
package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.interfaces.Cback
import com.jalsarix.enjiaoyun.version.entity.EvaluateEntity

class ApiGetEvaluateListRunnable(
    private val comment_id: String,
    private val callBack: Cback<EvaluateEntity>
) : Runnable {
    override fun run() {
        try {
            val map: MutableMap<String, String> = mutableMapOf()
            // The page is always "1"; no constructor argument changes it.
            map["page"] = "1"
            map["comment_id"] = comment_id
            val res =
                OkHttpKit.connGet(
                    "https://api.service.example/comment/index", map
                )

            val entity = Gson().fromJson(res.toString(), EvaluateEntity::class.java)

            Api.handleResult(entity, callBack)
        } catch (e: Exception) {
            callBack.onErr("400", "数据格式错误")
        }
    }

}
