/*
 * Holds a coupon's fee and image, each possibly null.
 */
package com.jalsarix.enjiaoyun.entity

data class CouponIndexBean(
    val fee: String?,
    val img: String?
)
