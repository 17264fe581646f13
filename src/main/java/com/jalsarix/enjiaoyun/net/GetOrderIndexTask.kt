package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.OrderIndexEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

/**
 * Description:订单列表
 */
internal class GetOrderIndexTask(private val callBack: Cback<OrderIndexEntity>) : Runnable {
    override fun run() {
        try {//请求
            val httpkitResult = OkHttpKit.connGet("https://api.learning-platform.example/order/index", null)
            val orderIndexEntity: OrderIndexEntity =
                Gson().fromJson(httpkitResult.toString(), OrderIndexEntity::class.java)
            Api.handleResult(orderIndexEntity, callBack)
        } catch (e: Exception) {
            // Unlike most of these tasks, onErr gets two empty strings rather than "400", so no
            // detail of the exception is passed on.
            callBack.onErr("", "")
        }
    }
}
