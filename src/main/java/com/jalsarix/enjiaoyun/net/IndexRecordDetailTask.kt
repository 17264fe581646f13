/*
 * Fetches record/detail for one studyId by GET, parses the reply into StudyRecordEntity with Gson
 * and passes it with callBack to Api.handleResult; any exception becomes onErr.
 */
package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.StudyRecordEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

internal class IndexRecordDetailTask(private val studyId: String, private val callBack: Cback<StudyRecordEntity>) : Runnable {
    override fun run() {
        try {
            var params = LinkedHashMap<String, String>()
            params.put("study_id", studyId)
            var obj = OkHttpKit.connGet("https://api.learnapp.example/record/detail", params);
            val entity = Gson().fromJson<StudyRecordEntity>(obj.toString(), StudyRecordEntity::class.java)
            Api.handleResult(entity, callBack);

        } catch (t: Exception) {
            // The same code and message are sent whichever step failed, so the caller cannot tell
            // a network error from bad JSON.
            callBack.onErr("400", "数据格式错误")
        }
    }

}
