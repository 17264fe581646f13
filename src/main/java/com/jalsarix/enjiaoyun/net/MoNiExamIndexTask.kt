package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.MoNiExamIndexEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

internal class MoNiExamIndexTask(private val callBack: Cback<MoNiExamIndexEntity>) : Runnable {
    /**
     * There is no try here: an exception from the request, parsing or handleResult propagates to
     * whatever runs this Runnable.
     */
    override fun run() {
        val jsonsm: String = "exam/simulation";
        var obj = OkHttpKit.connGet("https://api.learnapp.example/" + jsonsm, null);
        val entity = Gson().fromJson<MoNiExamIndexEntity>(obj.toString(), MoNiExamIndexEntity::class.java)
        Api.handleResult(entity, callBack);
    }
}
