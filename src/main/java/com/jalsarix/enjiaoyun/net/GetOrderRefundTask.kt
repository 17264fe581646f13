/*
 * Requests a refund by posting order_id and reason as a JSON body; the reply is parsed into the
 * generic BaseEntity, so only fields BaseEntity declares are read, and it goes with callBack to
 * Api.handleResult.
 */
package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import org.json.JSONObject

/**
 * Description:申请退款
 */
internal class GetOrderRefundTask(
    private val orderId: String,
    private val reason: String,
    private val callBack: Cback<BaseEntity>
) :
    Runnable {
    override fun run() {
        try {
            val jsonobj = JSONObject()
            jsonobj.put("order_id", orderId)
            jsonobj.put("reason", reason)

            //请求
            val httpkitResult = OkHttpKit.connPost("https://api.learning-platform.example/order/refund", jsonobj)
            val refundEntity: BaseEntity =
                Gson().fromJson(httpkitResult.toString(), BaseEntity::class.java)
            // Exceptions are caught and reported to callBack.
            Api.handleResult(refundEntity, callBack)
        } catch (e: Exception) {
            // Reached by a failed post, bad JSON or a throw from handleResult, and the caller
            // cannot tell which.
            callBack.onErr("400", "数据格式错误")
        }
    }
}
