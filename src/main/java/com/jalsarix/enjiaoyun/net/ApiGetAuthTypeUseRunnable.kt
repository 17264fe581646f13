/*
 * Fetches the type-of-use setting with a parameterless GET, parses it into an AuthTypeUseEntity
 * and passes it with callBack to Api.handleResult; any exception becomes onErr("400", ...).
 */
package com.jalsarix.enjiaoyun.net

import android.util.Log
import com.google.gson.Gson
import com.jalsarix.enjiaoyun.interfaces.Cback
import com.jalsarix.enjiaoyun.version.entity.AuthTypeUseEntity

class ApiGetAuthTypeUseRunnable(
    private val callBack: Cback<AuthTypeUseEntity>
) : Runnable {
    override fun run() {
        try {
            val res =
                OkHttpKit.connGet(
                    "https://api.service.example/auth/type-of-use",
                    null
                )
            val authEntity = Gson().fromJson(res.toString(), AuthTypeUseEntity::class.java)
            Api.handleResult(authEntity, callBack)

            // Reached only when parsing and handleResult both return normally.
            Log.v("+++++++getAuthTypeUse", res.toString())
        } catch (E: Exception) {
            callBack.onErr("400", "数据格式错误")
        }
    }
}
