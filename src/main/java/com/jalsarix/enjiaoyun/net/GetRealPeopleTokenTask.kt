package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.RealPeopleToken
import com.jalsarix.enjiaoyun.interfaces.Cback

/**
 * Description: 获取真人token
 */
internal class GetRealPeopleTokenTask (private val callBack: Cback<RealPeopleToken>):Runnable{
    /**
     * Blocking GET with no parameters. Request or parse failures are caught and reported to
     * callBack.
     */
    override fun run() {
        try {
            //请求
            val httpkitResult = OkHttpKit.connGet("https://api.learning-platform.example/auth/get-real-people-verify-token", null)
            val realPeopleToken:RealPeopleToken = Gson().fromJson(httpkitResult.toString(),RealPeopleToken::class.java)
            Api.handleResult(realPeopleToken,callBack)
        }catch (ignore: Exception){
            callBack.onErr("400", "数据格式错误")
        }
    }

}
