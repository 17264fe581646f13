package com.jalsarix.enjiaoyun.net

import android.util.Log
import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.OutLineEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import java.util.LinkedHashMap

/**
 * Description: 获取学习大纲
 */
internal class GetOutLineTask(
    private val studyId: String,
    private val currentLearnTime: Long,
    private val callBack: Cback<OutLineEntity>
) :
    Runnable {
    override fun run() {
        try {
            //参数设定
            val params: LinkedHashMap<String, String> = LinkedHashMap()
            params["study_id"] = studyId
            // The Long is sent as its decimal string, e.g. 125 becomes "125".
            params["current_learn_time"] = currentLearnTime.toString()

            //请求
            val httpkitResult =
                OkHttpKit.connGet("https://api.learning-platform.example/study/outline", params)
            val entity: OutLineEntity =
                Gson().fromJson(httpkitResult.toString(), OutLineEntity::class.java)
            Api.handleResult(entity, callBack)

            // The raw response is logged only after handleResult returns, so if it throws, nothing
            // is logged. Any failure is caught and reported to callBack.
            Log.v("++++++getOutLine",httpkitResult.toString())
        } catch (ignore: java.lang.Exception) {
            callBack.onErr("400", "数据格式错误")
        }
    }

}
