package com.jalsarix.enjiaoyun.net

import android.util.Log
import com.google.gson.Gson
import com.jalsarix.enjiaoyun.interfaces.Cback
import com.jalsarix.enjiaoyun.version.entity.GeneralIndexEntity

internal class GeneralIndexTask(private val callBack: Cback<GeneralIndexEntity>) : Runnable {
    override fun run() {
        try {
            var obj = OkHttpKit.connGet("https://api.learnapp.example/general/index", null);
            val entity = Gson().fromJson<GeneralIndexEntity>(obj.toString(), GeneralIndexEntity::class.java)
            Api.handleResult(entity, callBack);
            // This is logged only after handleResult returns; an exception earlier skips the log
            // and reaches callBack as onErr.
            Log.v("+++++++getGeneralIndex",obj.toString());
        } catch (t: Exception) {
            callBack.onErr("400", "数据格式错误")
        }
    }

}
