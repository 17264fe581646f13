/*
 * Submits an invoice application: builds a JSON object from orderId, openId, title, type and
 * number, POSTs it to order/invoice-apply, parses the reply into BaseEntity with Gson and passes
 * it with callBack to Api.handleResult.
 */
package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import org.json.JSONObject

internal class InvoiceApplyTask(
    private val orderId: String?,
    private val openId: String?,
    private val title: String?,
    private val type: String?,
    private val number: String?,
    private val callBack: Cback<BaseEntity>
) :
    Runnable {
    override fun run() {
        try {
            // These five fields go in a JSON body through connPost rather than as query
            // parameters. org.json's put drops a key whose value is null.
            val jsonObject: JSONObject = JSONObject();
            jsonObject.put("order_id", orderId);
            jsonObject.put("open_id", openId);
            jsonObject.put("title", title);
            jsonObject.put("type", type);
            jsonObject.put("number", number);
            // connPost receives the JSONObject itself, and its result is read only through
            // toString before Gson parses it.
            var result =
                OkHttpKit.connPost("https://api.learnapp.example/order/invoice-apply", jsonObject);
            val entity =
                Gson().fromJson<BaseEntity>(
                    result.toString(),
                    BaseEntity::class.java
                )
            Api.handleResult(entity, callBack)
        } catch (t: Exception) {
            // Every failure, including one inside connPost, is reported with this same code and
            // message.
            callBack.onErr("400", "数据格式错误")
        }
    }

}
