package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import org.json.JSONObject

/**
 * Description:拍照上传接口
 */
internal class GetStudyPictureTask(
    private val studyId: String,
    private val courseId: String,
    private val type: Int,
    private val ticketId: String,
    private val callBack: Cback<BaseEntity>

) : Runnable {

    /**
     * Uploads with PUT and a JSON body, and every value is sent as a string. Failures are caught
     * and reported to callBack.
     */
    override fun run() {
        try {
            //拼接
            val jsonobj = JSONObject()
            jsonobj.put("study_id", studyId)
            jsonobj.put("course_id", courseId)
            // 除 1 以外的类型一律按 "2" 提交
            jsonobj.put("type", if (type == 1) "1" else "2")
            jsonobj.put("ticket_id", ticketId) //课程次票据ID
            // auth_id is always "1", whatever the constructor arguments.
            jsonobj.put("auth_id", "1")

            //请求
            val httpkitResult = OkHttpKit.connPut("https://api.learning-platform.example/study/picture", jsonobj)
            val baseEntity: BaseEntity =
                Gson().fromJson(httpkitResult.toString(), BaseEntity::class.java)
            Api.handleResult(baseEntity, callBack)
        } catch (ignore: Exception) {
            callBack.onErr("400", "数据格式错误")
        }
    }

}
