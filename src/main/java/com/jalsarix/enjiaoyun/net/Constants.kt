package com.jalsarix.enjiaoyun.net

/**
 * App-wide keys for the outside SDKs.
 */
object Constants {
    /** 微信开放平台 AppID（占位） */
    val wechat_id = "wx0123456789abcdef"
}
