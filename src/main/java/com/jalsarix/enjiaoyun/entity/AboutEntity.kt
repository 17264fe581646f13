package com.jalsarix.enjiaoyun.entity

/**
 * The "about us" page.
 */
data class AboutEntity(
    val data: DataBean
) : BaseEntity() {

    data class DataBean(
        val title: String,
        val url: String
    )
}
