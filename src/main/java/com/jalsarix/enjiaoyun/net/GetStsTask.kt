/*
 * Fetches STS data with a GET that has no query, parses the reply into StsEntity with Gson, and
 * hands it to Api.handleResult with callBack.
 */
package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.StsEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

/**
 * Description: 获取STS
 */
internal class GetStsTask(private val callBack: Cback<StsEntity>) : Runnable {
    /**
     * Blocking GET with no parameters. On any exception, callBack gets onErr.
     */
    override fun run() {
        try {
            val httpkitResult =
                OkHttpKit.connGet("https://api.learning-platform.example/study/get-sts", null)

            // Malformed JSON makes Gson throw, and the catch below turns that into onErr.
            val stsEntity: StsEntity = Gson().fromJson(httpkitResult.toString(),StsEntity::class.java)
            Api.handleResult(stsEntity,callBack)
        }catch (e:java.lang.Exception){
            callBack.onErr("400", "数据格式错误")
        }
    }

}
