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
            val obj: JSONObject = JSONObject();
            obj.put("order_id", orderId);
            obj.put("open_id", openId);
            obj.put("title", title);
            obj.put("type", type);
            obj.put("number", number);
            var baseEntity =
                OkHttpKit.connPost("https://api.learnapp.example/order/invoice-apply", obj);
            // The reply is read only as BaseEntity, so Gson ignores any extra fields the server
            // returns.
            val entity =
                Gson().fromJson<BaseEntity>(
                    baseEntity.toString(),
                    BaseEntity::class.java
                )
            Api.handleResult(entity, callBack)
        } catch (t: Exception) {
            callBack.onErr("400", "数据格式错误")
        }
    }

}
