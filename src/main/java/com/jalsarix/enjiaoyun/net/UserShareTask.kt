package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.UserShareEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

/**
 * 邀请朋友
 */
internal class UserShareTask(private val callBack: Cback<UserShareEntity>) : Runnable {
    override fun run() {
        try {
            val url = "https://api.school-app.example/user/share"
            val obj = OkHttpKit.connGet(url, null)
            val userShareEntity = Gson().fromJson(obj.toString(), UserShareEntity::class.java)
            Api.handleResult(userShareEntity, callBack)
        } catch (e: Exception) {
            callBack.onErr("400", "数据格式错误")
        }
    }
}
