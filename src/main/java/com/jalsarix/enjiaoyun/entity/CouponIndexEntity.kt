/*
 * Response carrying a CouponIndexBean plus the inherited code, msg and success.
 */
package com.jalsarix.enjiaoyun.entity

data class CouponIndexEntity(
    val data: CouponIndexBean
) : BaseEntity()
