package com.jalsarix.enjiaoyun.net

import android.util.Log
import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.ExamIndexEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

class ApiGetExamIndexRunnable(
    private val callBack: Cback<ExamIndexEntity>
) : Runnable {
    /**
     * There is no try block, so a network or parse exception escapes run instead of reaching
     * callBack.
     */
    override fun run() {

        val res =
            OkHttpKit.connGet(
                "https://api.service.example/exam/index",
                null
            )
        val entity = Gson().fromJson(res.toString(), ExamIndexEntity::class.java)

        Log.v("++++++getExamIndex",res.toString())
        Api.handleResult(entity, callBack)
    }

}
