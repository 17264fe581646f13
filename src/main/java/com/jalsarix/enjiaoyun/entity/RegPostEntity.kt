package com.jalsarix.enjiaoyun.entity

/**
 * The posts open in a city.
 */
data class RegPostEntity(
    val data: List<DataBean>?
) : BaseEntity() {

    data class DataBean(
        val postId: Int,
        val postName: String
    )
}
