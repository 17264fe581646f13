/*
 * Fetches the exam index with a parameterless GET, parses it into an ExamIndexEntity and hands it
 * with callBack to Api.handleResult.
 */
package com.jalsarix.enjiaoyun.net

import android.util.Log
import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.ExamIndexEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

class ApiGetExamIndexRunnable(
    private val callBack: Cback<ExamIndexEntity>
) : Runnable {
    /**
     * A network or parse exception is caught and reaches callBack as onErr.
     */
    override fun run() {
        try {
            val res =
                OkHttpKit.connGet(
                    "https://api.service.example/exam/index",
                    null
                )
            val entity = Gson().fromJson(res.toString(), ExamIndexEntity::class.java)

            // Logged only after a successful parse and before handleResult, so a failure inside
            // handleResult still leaves the reply in the log.
            Log.v("++++++getExamIndex",res.toString())
            Api.handleResult(entity, callBack)
        } catch (e: Exception) {
            callBack.onErr("400", "数据格式错误")
        }
    }

}
