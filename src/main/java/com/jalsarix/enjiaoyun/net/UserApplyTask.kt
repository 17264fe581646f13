/*
 * Submits a user application for a given company by sending the company id as a query parameter on
 * a GET. The reply is parsed into a BaseEntity and passed with callBack to Api.handleResult.
 */
package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

/**
 * 用户申请
 */
internal class UserApplyTask(
    private val companyId: String,
    private val callBack: Cback<BaseEntity>
) : Runnable {

    override fun run() {
        try {
            val url = "https://api.school-app.example/user/apply"
            val query = mutableMapOf<String, String>()
            // The id is sent under the snake_case key company_id in the query map that goes to
            // connGet.
            query["company_id"] = companyId
            val obj = OkHttpKit.connGet(url, query)
            val entity = Gson().fromJson(obj.toString(), BaseEntity::class.java)
            Api.handleResult(entity, callBack)
        } catch (e: Exception) {
            callBack.onErr("400", "数据格式错误")
        }
    }
}
