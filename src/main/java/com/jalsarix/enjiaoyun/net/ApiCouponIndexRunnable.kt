/*
 * Requests the coupon index endpoint with study_id and use as query parameters, parses the reply
 * with Gson into a CouponIndexEntity and passes it with callBack to Api.handleResult.
 */
package com.jalsarix.enjiaoyun.net

import android.util.Log
import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.CouponIndexEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

/**
 * Fetches coupons for one study_id and use value. If the request or Gson parsing throws, callBack
 * gets onErr("400", "数据格式错误").
 */
class ApiCouponIndexRunnable(
    private val study_id: String,
    private val use: String,
    private val callBack: Cback<CouponIndexEntity>
) : Runnable {
    override fun run() {
        try {
            val map: MutableMap<String, String> = mutableMapOf()
            map["study_id"] = study_id
            map["use"] = use
            val res =
                OkHttpKit.connGet(
                    "https://api.service.example/coupon/index", map
                )

            val entity = Gson().fromJson(res.toString(), CouponIndexEntity::class.java)

            // Runs only after parsing succeeds, so a reply Gson cannot read is never logged.
            Log.v("++++++couponIndex", res.toString())

            // Because this call sits inside the try, an exception from handleResult also ends in
            // onErr.
            Api.handleResult(entity, callBack)
        } catch (e: Exception) {
            callBack.onErr("400", "数据格式错误")
        }

    }
}
