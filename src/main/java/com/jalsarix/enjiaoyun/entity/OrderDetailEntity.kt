package com.jalsarix.enjiaoyun.entity

/**
 * One order; fee is kept as text.
 */
data class OrderDetailEntity(
    val data: DataBean
) : BaseEntity() {

    data class DataBean(
        val orderId: String,
        val postName: String,
        val fee: String
    )
}
