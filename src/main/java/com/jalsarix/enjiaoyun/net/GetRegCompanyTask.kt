/*
 * Looks up companies for registration by name, optionally narrowed to a city: the query is built,
 * sent with OkHttpKit.connGet, parsed by Gson into RegCompanyEntity and passed with callBack to
 * Api.handleResult.
 */
package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.RegCompanyEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import java.util.LinkedHashMap

/**
 * Description: 获取公司列表
 */
internal class GetRegCompanyTask(
    private val name: String,
    private val cityId: String?,
    private val callBack: Cback<RegCompanyEntity>
) : Runnable {
    override fun run() {
        try {
            //拼接
            val params = LinkedHashMap<String, String>()
            params["name"] = name
            // name is always sent and city_id only when given, so name "abc" with a null cityId
            // puts just name=abc in the map.
            if (null != cityId) {
                params["city_id"] = cityId
            }

            //请求
            val httpkitResult =
                OkHttpKit.connGet("https://api.learning-platform.example/register/get-company", params)

            val regCompanyEntity: RegCompanyEntity =
                Gson().fromJson(httpkitResult.toString(), RegCompanyEntity::class.java)
            // Failures are caught and reported to callBack.
            Api.handleResult(regCompanyEntity, callBack)
        } catch (e: Exception) {
            // Any Exception, including one thrown inside handleResult, gets the fixed 400 code and
            // format message.
            callBack.onErr("400", "数据格式错误")
        }
    }
}
