package com.jalsarix.enjiaoyun.net

import android.util.Log
import com.google.gson.Gson
import com.jalsarix.enjiaoyun.interfaces.Cback
import com.jalsarix.enjiaoyun.version.entity.GeneralAuthEntity

internal class GeneralAuthTask(private val callBack: Cback<GeneralAuthEntity>) : Runnable {
    override fun run() {
        try {
            var obj = OkHttpKit.connGet("https://api.learnapp.example/general/personal-auth", null);
            val entity = Gson().fromJson<GeneralAuthEntity>(obj.toString(), GeneralAuthEntity::class.java)
            Api.handleResult(entity, callBack);
            // This logs the raw response only after handleResult returns; if parsing or
            // handleResult throws, nothing is logged and callBack gets onErr.
            Log.v("+++++++getGeneralAuth",obj.toString());
        } catch (t: Exception) {
            callBack.onErr("400", "数据格式错误")
        }
    }

}
