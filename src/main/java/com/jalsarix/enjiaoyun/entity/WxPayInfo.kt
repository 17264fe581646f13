package com.jalsarix.enjiaoyun.entity

import com.google.gson.annotations.SerializedName

/**
 * WeChat pay parameters as the server signs them; "package" is a keyword, so it reads as packageX.
 */
data class WxPayInfo(
    val appid: String?,
    val partnerid: String?,
    val prepayid: String?,
    val noncestr: String?,
    val timestamp: String?,
    @SerializedName("package") val packageX: String?,
    val sign: String?
)
