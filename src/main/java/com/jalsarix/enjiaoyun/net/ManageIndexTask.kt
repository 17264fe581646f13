/*
 * Fetches the institution's index information with a plain GET that has no query. Gson maps the
 * reply onto MangeIndexEntity, and the result goes to Api.handleResult along with callBack.
 */
package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.MangeIndexEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

/**
 * 机构信息
 */
internal class ManageIndexTask(private val callBack: Cback<MangeIndexEntity>) : Runnable {

    /**
     * On any exception the catch below reports onErr to callBack.
     */
    override fun run() {
        try {
            val url = "https://api.school-app.example/manage/index"
            val obj = OkHttpKit.connGet(url, null)
            // The reply object is turned back into text with toString before Gson reads it, so
            // this step only works if that text is JSON matching MangeIndexEntity.
            val mangeIndexEntity = Gson().fromJson(obj.toString(), MangeIndexEntity::class.java)
            Api.handleResult(mangeIndexEntity, callBack)
        } catch (e: Exception) {
            callBack.onErr("400", "数据格式错误")
        }
    }
}
