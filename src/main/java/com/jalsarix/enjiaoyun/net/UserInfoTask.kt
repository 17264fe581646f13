/*
 * Fetches the current user's profile with a GET that has no query. It parses the reply into
 * UserInfoEntity, logs the raw reply and hands the entity to Api.handleResult.
 */
package com.jalsarix.enjiaoyun.net

import android.util.Log
import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.UserInfoEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

/**
 * 用户信息
 */
internal class UserInfoTask(private val callBack: Cback<UserInfoEntity>) : Runnable {

    override fun run() {
        try {
            val url = "https://api.school-app.example/user/info"
            val obj = OkHttpKit.connGet(url, null)
            val userInfoEntity = Gson().fromJson(obj.toString(), UserInfoEntity::class.java)
            // This log runs only after Gson has parsed the reply, so a reply that fails to parse
            // is never logged.
            Log.v("+++++getUserInfo", obj.toString())
            Api.handleResult(userInfoEntity, callBack)
        } catch (e: Exception) {
            callBack.onErr("400", "数据格式错误")
        }
    }
}
