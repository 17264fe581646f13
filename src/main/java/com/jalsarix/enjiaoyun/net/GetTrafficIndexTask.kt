package com.jalsarix.enjiaoyun.net

import android.util.Log
import com.google.gson.Gson
import com.jalsarix.enjiaoyun.interfaces.Cback
import com.jalsarix.enjiaoyun.version.entity.TrafficIndexEntity

/**
 * Fetches the traffic index with no parameters. The raw body is logged after handleResult, and any
 * failure reaches callBack as onErr.
 */
internal class GetTrafficIndexTask(private val callBack: Cback<TrafficIndexEntity>) :
    Runnable {
    override fun run() {
        try {//请求
            val httpkitResult = OkHttpKit.connGet("https://api.learning-platform.example/traffic/index", null)

            val entity: TrafficIndexEntity =
                Gson().fromJson(httpkitResult.toString(), TrafficIndexEntity::class.java)

            Api.handleResult(entity, callBack)
            Log.v("+++++++getTrafficIndex",httpkitResult.toString())
        }catch (ignore:Exception){
            callBack.onErr("400", "数据格式错误")
        }
    }
}
