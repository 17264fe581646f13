package com.jalsarix.enjiaoyun.entity

/**
 * One message; isOperation true asks the user to accept or decline.
 */
data class MessageDetailEntity(
    val data: DataBean?
) : BaseEntity() {

    data class DataBean(
        val id: String,
        val title: String,
        val content: String,
        val create_at: String,
        val isOperation: Boolean
    )
}
