package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

/**
 * Description: 注销
 */
internal class GetRelieveTask(private val callBack: Cback<BaseEntity>) : Runnable {
    /**
     * There is no try block, so a failed request or parse throws out of run() to whatever thread
     * runs this task.
     */
    override fun run() {
        //请求
        val httpkitResult = OkHttpKit.connGet("https://api.learning-platform.example/user/relieve", null)
        val entity: BaseEntity = Gson().fromJson(httpkitResult.toString(), BaseEntity::class.java)
        Api.handleResult(entity,callBack)
    }

}
