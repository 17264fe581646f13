package com.jalsarix.enjiaoyun.entity

/**
 * Where the user's certificate is sent.
 */
data class UserExpressEntity(
    val data: DataBean?
) : BaseEntity() {

    data class DataBean(
        val recipients: String,
        val phone: String,
        val direction: String
    )
}
