/*
 * Builds a RequestReg from the six strings, serialises it with Gson, and posts the result as the
 * JSON body to the user first endpoint. The reply is parsed into a BaseEntity and passed with the
 * callback to Api.handleResult.
 */
package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.entity.RequestReg
import com.jalsarix.enjiaoyun.interfaces.Cback
import org.json.JSONObject

internal class SubmitUserInfoTask(private val postId: String,
                                  private val cityId: String,
                                  private val companyId: String,
                                  private val recipients: String,
                                  private val phone: String,
                                  private val direction: String,
                                  private val callBack: Cback<BaseEntity>) : Runnable {
    override fun run() {
        try {
            // postId is split on commas: "3,7" becomes ["3","7"], spaces are kept ("3, 7" gives "
            // 7"), and an empty postId gives a list holding one empty string.
            val posts= postId.split(",")

            val request_reg= RequestReg().apply {
                this.city_id=cityId
                this.post_id=posts
                this.company_id= companyId
                this.recipients=this@SubmitUserInfoTask.recipients
                this.phone= this@SubmitUserInfoTask.phone
                this.direction=this@SubmitUserInfoTask.direction
            }
            // The body's keys come from how Gson serialises RequestReg, not from explicit put
            // calls, so renaming its fields changes what is sent.
            val jsonObject=  JSONObject(Gson().toJson(request_reg))
            val response= OkHttpKit.connPost("https://api.learning.example/user/first",jsonObject)
            val entity: BaseEntity= Gson().fromJson(response.toString(), BaseEntity::class.java)
            Api.handleResult(entity,callBack)

        }catch (e:Exception){
            callBack.onErr("400", "数据格式错误")
        }
    }

}
