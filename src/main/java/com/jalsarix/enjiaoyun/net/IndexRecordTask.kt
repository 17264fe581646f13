package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.RecordIndexEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

/**
 * This fetches record/index with no parameters and passes the parsed RecordIndexEntity to
 * handleResult; an exception ends it with onErr to callBack.
 */
internal class IndexRecordTask(private val callBack: Cback<RecordIndexEntity>) : Runnable {
    override fun run() {
        try {
            var obj = OkHttpKit.connGet("https://api.learnapp.example/record/index", null);
            val entity = Gson().fromJson<RecordIndexEntity>(obj.toString(), RecordIndexEntity::class.java)
            Api.handleResult(entity, callBack);
        } catch (t: Exception) {
            callBack.onErr("400", "数据格式错误")
        }
    }
}
