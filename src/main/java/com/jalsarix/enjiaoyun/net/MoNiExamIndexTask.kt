package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.MoNiExamIndexEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

internal class MoNiExamIndexTask(private val callBack: Cback<MoNiExamIndexEntity>) : Runnable {
    /**
     * An exception from the request, parsing or handleResult is caught and reported to callBack.
     */
    override fun run() {
        try {
            var obj = OkHttpKit.connGet("https://api.learnapp.example/exam/simulation", null);
            val entity = Gson().fromJson<MoNiExamIndexEntity>(obj.toString(), MoNiExamIndexEntity::class.java)
            Api.handleResult(entity, callBack);
        } catch (e: Exception) {
            callBack.onErr("400", "数据格式错误")
        }
    }
}
