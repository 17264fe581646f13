package com.jalsarix.enjiaoyun.entity

/**
 * Payment parameters: sign is the WeChat parameters as JSON, the Alipay order string, or the pay page
 * url, by pay way.
 */
data class PayMentEntity(
    val data: DataBean
) : BaseEntity() {

    data class DataBean(val sign: String?)
}
