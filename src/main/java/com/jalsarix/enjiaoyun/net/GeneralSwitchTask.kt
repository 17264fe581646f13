package com.jalsarix.enjiaoyun.net

import android.util.Log
import com.google.gson.Gson
import com.jalsarix.enjiaoyun.interfaces.Cback
import com.jalsarix.enjiaoyun.version.entity.GeneralSwitchEntity

internal class GeneralSwitchTask(private val callBack: Cback<GeneralSwitchEntity>) : Runnable {
    override fun run() {
        try {
            var obj = OkHttpKit.connGet("https://api.learnapp.example/general/switch", null);
            val entity = Gson().fromJson<GeneralSwitchEntity>(obj.toString(), GeneralSwitchEntity::class.java)
            Api.handleResult(entity, callBack);
            // This runs only after handleResult returns; an exception from the request, Gson or
            // handleResult skips the log and reaches callBack as onErr.
            Log.v("+++++++getGeneralSwitch",obj.toString());
        } catch (t: Exception) {
            callBack.onErr("400", "数据格式错误")
        }
    }

}
