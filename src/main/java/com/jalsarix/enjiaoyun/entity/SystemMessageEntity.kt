package com.jalsarix.enjiaoyun.entity

import java.io.Serializable

/**
 * One page of messages.
 */
data class SystemMessageEntity(
    val data: DataBean
) : BaseEntity() {

    data class DataBean(val list: List<ListBean>?) {

        /**
         * Serializable, since the detail screen gets it in its intent.
         */
        data class ListBean(
            val id: String,
            val title: String,
            val content: String,
            val create_at: String,
            val isRead: Boolean
        ) : Serializable
    }
}
