/*
 * Requests a living-verify token for a studyId and courseId pair by GET, parses it into
 * RealPeopleToken and passes it with callBack to Api.handleResult, then uploads a log of the
 * outcome through CommonUtils.uploadLog.
 */
package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.RealPeopleToken
import com.jalsarix.enjiaoyun.interfaces.Cback
import com.jalsarix.enjiaoyun.utils.CommonUtils

internal class LivingTokenTask(
    private val studyId: String,
    private val courseId: String, private val callBack: Cback<RealPeopleToken>
) : Runnable {
    override fun run() {


        try {
            var param = LinkedHashMap<String, String>()
            param.put("study_id", studyId)
            param.put("course_id", courseId)
            var obj = OkHttpKit.connGet("https://api.learnapp.example/auth/get-living-verify-token", param);

            var entity = Gson().fromJson<RealPeopleToken>(obj.toString(), RealPeopleToken::class.java)
            Api.handleResult(entity, callBack)
            // This records entity.code only after handleResult returns; if it throws, the catch
            // uploads a second log and calls onErr.
            CommonUtils.uploadLog("5","study_id = $studyId/course_id = $courseId/result = ${entity.code}","人脸开始")
        } catch (t: Exception) {
            CommonUtils.uploadLog("5","study_id = $studyId/course_id = $courseId/result = json解析异常","人脸开始")
            callBack.onErr("400", "数据格式错误")
        }
    }

}
