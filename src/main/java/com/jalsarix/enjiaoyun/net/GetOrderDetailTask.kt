/*
 * Fetches one order's details: each non-null id becomes a query entry, the reply text is parsed by
 * Gson into OrderDetailEntity, and Api.handleResult gets the entity together with callBack.
 */
package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.OrderDetailEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import java.util.LinkedHashMap

/**
 * Description:订单详情
 */
internal class GetOrderDetailTask(
    private val orderId: String?,
    private val studyId: String?,
    private val callBack: Cback<OrderDetailEntity>
) :
    Runnable {
    /**
     * Any exception ends run() with onErr to callBack.
     */
    override fun run() {
        try {
            val params = LinkedHashMap<String, String>()
            // A null id is left out rather than sent: with orderId "A1" and studyId null only
            // order_id=A1 is in the map, and with both null connGet still gets an empty map, not
            // null.
            if (null != orderId) {
                params["order_id"] = orderId
            }
            if (null != studyId) {
                params["study_id"] = studyId
            }
            //请求
            val httpkitResult = OkHttpKit.connGet("https://api.learning-platform.example/order/detail", params)
            val orderDetailEntity: OrderDetailEntity =
                Gson().fromJson(httpkitResult.toString(), OrderDetailEntity::class.java)
            Api.handleResult(orderDetailEntity, callBack)
        } catch (ignore: Exception) {
            callBack.onErr("400", "数据格式错误")
        }
    }

}
