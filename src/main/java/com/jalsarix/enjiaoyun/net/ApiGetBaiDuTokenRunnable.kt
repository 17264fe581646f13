/*
 * Requests the access-token endpoint without parameters, parses the reply into a BaseEntity and
 * forwards it with callBack to Api.handleResult; any exception becomes onErr("400", ...).
 */
package com.jalsarix.enjiaoyun.net

import android.util.Log
import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

class ApiGetBaiDuTokenRunnable(
    private val callBack: Cback<BaseEntity>
) : Runnable {
    override fun run() {
        try {
            val res =
                OkHttpKit.connGet(
                    "https://api.service.example/baidu/access-token",
                    null
                )
            val entity = Gson().fromJson(res.toString(), BaseEntity::class.java)

            Api.handleResult(entity, callBack)

            // The raw reply is logged only after handleResult returns, so a parse failure leaves
            // no log.
            Log.v("+++++++getBaiDuToken", res.toString())
        } catch (E: Exception) {
            callBack.onErr("400", "数据格式错误")
        }
    }
}
