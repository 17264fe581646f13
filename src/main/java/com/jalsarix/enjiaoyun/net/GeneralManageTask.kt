/*
 * Requests general/management by GET without parameters, logs the raw response, parses it into
 * GeneralManageEntity with Gson and passes it with callBack to Api.handleResult.
 */
package com.jalsarix.enjiaoyun.net

import android.util.Log
import com.google.gson.Gson
import com.jalsarix.enjiaoyun.interfaces.Cback
import com.jalsarix.enjiaoyun.version.entity.GeneralManageEntity

internal class GeneralManageTask(private val callBack: Cback<GeneralManageEntity>) : Runnable {
    override fun run() {
        try {
            var obj = OkHttpKit.connGet("https://api.learnapp.example/general/management", null);
            // This is logged before parsing, so a response that Gson fails on still appears in the
            // log.
            Log.v("+++++++getGeneralManage",obj.toString());
            val entity = Gson().fromJson<GeneralManageEntity>(obj.toString(), GeneralManageEntity::class.java)
            Api.handleResult(entity, callBack);

        } catch (t: Exception) {
            callBack.onErr("400", "数据格式错误")
        }
    }

}
