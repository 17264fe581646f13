package com.jalsarix.enjiaoyun.net

import android.util.Log
import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.StudyIndexEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import java.util.LinkedHashMap

/**
 * Description: 选课列表
 */
internal class GetStudyIndexTask(private val status: String,private val callBack: Cback<StudyIndexEntity>) : Runnable{
    override fun run() {
        try {
            //参数设定
            val params: LinkedHashMap<String, String> = LinkedHashMap()
            // status is passed through as given, with no check here.
            params["status"] = status

            //请求
            val httpkitResult =
                OkHttpKit.connGet("https://api.learning-platform.example/study/index", params)
            val entity: StudyIndexEntity =
                Gson().fromJson(httpkitResult.toString(), StudyIndexEntity::class.java)
            Api.handleResult(entity, callBack)
            // This line runs only after handleResult returns, so a throw there skips it. All
            // exceptions are caught and reported to callBack.
            Log.v("+++++getStudyIndex",httpkitResult.toString())
        } catch (ignore: Exception) {
            callBack.onErr("400", "数据格式错误")
        }
    }
}
