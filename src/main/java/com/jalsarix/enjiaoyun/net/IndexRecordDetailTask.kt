package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.StudyRecordEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

internal class IndexRecordDetailTask(private val studyId: String, private val callBack: Cback<StudyRecordEntity>) : Runnable {
    override fun run() {
        try {
            val jsonsm: String = "record/detail";
            // study_id is the only parameter and is sent as given, with no check for an empty
            // value; LinkedHashMap keeps insertion order.
            var paramsUtils = LinkedHashMap<String, String>()
            paramsUtils.put("study_id", studyId)
            var obj = OkHttpKit.connGet("https://api.learnapp.example/" + jsonsm, paramsUtils);
            val entity = Gson().fromJson<StudyRecordEntity>(obj.toString(), StudyRecordEntity::class.java)
            Api.handleResult(entity, callBack);

        } catch (t: Exception) {
            callBack.onErr("400", "数据格式错误")
        }
    }

}
