package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

/**
 * Description: 注销
 */
internal class GetRelieveTask(private val callBack: Cback<BaseEntity>) : Runnable {
    /**
     * A failed request or parse is caught and reported to callBack.
     */
    override fun run() {
        try {
            //请求
            val httpkitResult = OkHttpKit.connGet("https://api.learning-platform.example/user/relieve", null)
            val entity: BaseEntity = Gson().fromJson(httpkitResult.toString(), BaseEntity::class.java)
            Api.handleResult(entity,callBack)
        } catch (e: Exception) {
            callBack.onErr("400", "数据格式错误")
        }
    }

}
