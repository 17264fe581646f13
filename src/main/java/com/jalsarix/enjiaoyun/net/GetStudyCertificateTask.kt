/*
 * Fetches study certificate data with no query, parses it into StudyCertificateEntity and hands it
 * with callBack to Api.handleResult; failures go to onErr.
 */
package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.StudyCertificateEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

/**
 * Description:获取学习证书的数据
 */
internal class GetStudyCertificateTask(private val callBack: Cback<StudyCertificateEntity>) : Runnable {
    override fun run() {
        try {
            //请求
            val httpkitResult = OkHttpKit.connGet("https://api.learning-platform.example/study/certificate", null)
            val entity: StudyCertificateEntity =
                Gson().fromJson(httpkitResult.toString(), StudyCertificateEntity::class.java)
            Api.handleResult(entity, callBack)
        } catch (e: Exception) {
            // Here onErr is not given the "400" code or the format-error message that most of the
            // other tasks pass.
            callBack.onErr("", "")
        }
    }

}
