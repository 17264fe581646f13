package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import org.json.JSONObject

/**
 * 修改用户头像
 */
internal class ModifyAvatarTask(
    private val picture: String,
    private val callBack: Cback<BaseEntity>
) : Runnable {

    override fun run() {
        try {
            val url = "https://api.school-app.example/user/modify-avatar"
            val jsonObject = JSONObject()
            // The picture string goes in the JSON body under "avatar"; any failure is caught below
            // and reported to callBack.
            jsonObject.put("avatar", picture)
            val obj = OkHttpKit.connPost(url, jsonObject)
            val modifyAvatarEntity = Gson().fromJson(obj.toString(), BaseEntity::class.java)
            Api.handleResult(modifyAvatarEntity, callBack)
        } catch (e: Exception) {
            callBack.onErr("400", "数据格式错误")
        }
    }
}
