package com.jalsarix.enjiaoyun.net

import android.util.Log
import com.google.gson.Gson
import com.jalsarix.enjiaoyun.interfaces.Cback
import com.jalsarix.enjiaoyun.version.entity.NewsTeacherEntity

internal class NewsTeacherTask(private val callBack: Cback<NewsTeacherEntity>) : Runnable {
    override fun run() {
        try {
            val obj = OkHttpKit.connGet("https://api.learnapp.example/news/teacher", null);
            val entity = Gson().fromJson<NewsTeacherEntity>(obj.toString(), NewsTeacherEntity::class.java)
            Api.handleResult(entity, callBack);
            // This logs only after handleResult returns; if the request, parsing or handleResult
            // throws, nothing is logged and callBack gets onErr.
            Log.v("+++++++getNewsTeacher",obj.toString());
        } catch (t: Exception) {
            callBack.onErr("400", "数据格式错误")
        }
    }

}
