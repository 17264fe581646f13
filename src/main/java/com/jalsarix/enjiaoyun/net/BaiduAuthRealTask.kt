/*
 * Submits a real-person authentication record: a type code, three image strings and the
 * identity-card details. run copies the nine fields into one JSON object, posts it through
 * OkHttpKit.connPost, parses the reply as BaseEntity and passes it with callBack to
 * Api.handleResult. The fields are written only in init, so run needs no other call before it.
 */
package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

import org.json.JSONObject

/**
 * @Description: 实人认证接口
 * @Param: type认证类型/head_pic人脸/idcard_front_img身份证人像面图/idcard_reverse_img身份证国徽面图
 * /nickname姓名/idcard身份证号码/address身份证住址/valid_from身份证有效期起始时间/valid_to身份证有效期截止时间
 */
internal class BaiduAuthRealTask(
    type: Int,
    head_pic: String,
    idcard_front_img: String,
    idcard_reverse_img: String,
    nickname: String,
    idcard: String,
    address: String,
    valid_from: String,
    valid_to: String,
    callBack: Cback<BaseEntity>
) :
    Runnable {
    private var callBack: Cback<BaseEntity>? = null
    /**
     * type is the one numeric field; it starts at 0, but init always overwrites it with the
     * constructor value.
     */
    private var type = 0
    private var head_pic: String? = null
    private var idcard_front_img: String? = null
    private var idcard_reverse_img: String? = null
    private var nickname: String? = null
    private var idcard: String? = null
    private var address: String? = null
    private var valid_from: String? = null
    private var valid_to: String? = null

    init {
        this.type = type
        this.head_pic = head_pic
        this.idcard_front_img = idcard_front_img
        this.idcard_reverse_img = idcard_reverse_img
        this.nickname = nickname
        this.idcard = idcard
        this.address = address
        this.valid_from = valid_from
        this.valid_to = valid_to
        this.callBack = callBack
    }

    override fun run() {
        try {
            val jsonParm = JSONObject()
            // type goes in as a JSON number, while every other field below goes in as a string, so
            // for type 1 the body starts {"type":1,"head_pic":"...", and so on.
            jsonParm.put("type", type)
            jsonParm.put("head_pic", head_pic)
            jsonParm.put("idcard_front_img", idcard_front_img)
            jsonParm.put("idcard_reverse_img", idcard_reverse_img)
            jsonParm.put("nickname", nickname)
            jsonParm.put("idcard", idcard)
            jsonParm.put("address", address)
            jsonParm.put("valid_from", valid_from)
            jsonParm.put("valid_to", valid_to)
            val result =
                OkHttpKit.connPost("https://api.training.example/auth/real-people", jsonParm)
            val entity = Gson().fromJson(
                result.toString(),
                BaseEntity::class.java
            )
            // If building the body, the request or the parse throws, the catch reports
            // onErr("400", "数据格式错误") to callBack.
            Api.handleResult(entity, callBack!!)
        } catch (e: Exception) {
            callBack!!.onErr("400", "数据格式错误")
        }
    }
}
