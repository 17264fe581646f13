/*
 * Requests the comment count for one comment_id, parses the reply into an EvaluateCountEntity and
 * passes it with callBack to Api.handleResult.
 */
package com.jalsarix.enjiaoyun.net

import android.util.Log
import com.google.gson.Gson
import com.jalsarix.enjiaoyun.interfaces.Cback
import com.jalsarix.enjiaoyun.version.entity.EvaluateCountEntity

/**
 * 获取评论数量
 */
class ApiGetEvaluateCountRunnable(
    private val comment_id: String,
    private val callBack: Cback<EvaluateCountEntity>
) : Runnable {
    override fun run() {
        try {
            val map = mutableMapOf<String, String>()
            map["comment_id"] = comment_id
            val res =
                OkHttpKit.connGet(
                    "https://api.service.example/comment/count", map
                )
            val entity = Gson().fromJson(res.toString(), EvaluateCountEntity::class.java)
            // Logged between parsing and handleResult, so the reply shows in the log even when
            // handleResult throws.
            Log.v("++++++getEvaluateCount",res.toString())
            Api.handleResult(entity, callBack)


        } catch (e: Exception) {
            // Network, parse and handleResult failures all reach callBack as the same onErr.
            callBack.onErr("400", "数据格式错误")
        }
    }


}
