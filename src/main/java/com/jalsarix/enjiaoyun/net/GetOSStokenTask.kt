package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.OssTokenEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

/**
 * Description: 获取OSS token
 */
internal class GetOSStokenTask(private val callBack: Cback<OssTokenEntity>) : Runnable {
    /**
     * Runs the request on the calling thread. Any failure in the request or in parsing reaches
     * callBack as onErr.
     */
    override fun run() {
        try {
            //请求
            val httpkitResult =
                OkHttpKit.connGet("https://api.learning-platform.example/before/oss-sts-token", null)
            val ossTokenEntity =
                Gson().fromJson(httpkitResult.toString(), OssTokenEntity::class.java)
            Api.handleResult(ossTokenEntity, callBack)
        } catch (ignore: Exception) {
            callBack.onErr("400", "数据格式错误")
        }
    }
}
