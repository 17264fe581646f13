package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.RecordIndexEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

/**
 * This fetches record/index with no parameters and passes the parsed RecordIndexEntity to
 * handleResult; exceptions end it without a callback.
 */
internal class IndexRecordTask(private val callBack: Cback<RecordIndexEntity>) : Runnable {
    override fun run() {
        try {
            val jsonsm: String = "record/index";
            var obj = OkHttpKit.connGet("https://api.learnapp.example/" + jsonsm, null);
            val entity = Gson().fromJson<RecordIndexEntity>(obj.toString(), RecordIndexEntity::class.java)
            Api.handleResult(entity, callBack);
        } catch (t: Exception) {
            callBack.onErr("400", "数据格式错误")
        }
    }
}
