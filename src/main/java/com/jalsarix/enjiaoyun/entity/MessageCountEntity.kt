package com.jalsarix.enjiaoyun.entity

/**
 * Number of unread messages.
 */
data class MessageCountEntity(
    val data: DataBean
) : BaseEntity() {

    data class DataBean(val unread: Int)
}
