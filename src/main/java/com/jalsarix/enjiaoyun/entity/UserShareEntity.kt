package com.jalsarix.enjiaoyun.entity

/**
 * The invitation page to share.
 */
data class UserShareEntity(
    val data: DataBean
) : BaseEntity() {

    data class DataBean(
        val url: String,
        val title: String,
        val desc: String
    )
}
