/*
 * Calls the auth first-get endpoint with an optional ticket_id, parses the reply into a BaseEntity
 * and hands it with callBack to Api.handleResult; any exception becomes onErr("400", ...).
 */
package com.jalsarix.enjiaoyun.net

import android.util.Log
import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

class ApiFirstGetRunnable(
    private val ticket_id: String?,
    private val callBack: Cback<BaseEntity>
) : Runnable {
    override fun run() {
        try {
            val map = mutableMapOf<String, String>()
            // A null ticket_id leaves the map empty, so connGet gets no parameters.
            ticket_id?.let {
                map["ticket_id"] = it
            }
            val res = OkHttpKit.connGet(
                "https://api.service.example/auth/first-get",
                map
            )
            val entity = Gson().fromJson(res.toString(), BaseEntity::class.java)
            Api.handleResult(entity, callBack)

            // Logged after handleResult, so an exception there skips this log.
            Log.v("+++++++firstGet", res.toString())
        } catch (E: Exception) {
            callBack.onErr("400", "数据格式错误")
        }
    }

}
