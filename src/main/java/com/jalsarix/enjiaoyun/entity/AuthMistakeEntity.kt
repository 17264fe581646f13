package com.jalsarix.enjiaoyun.entity

/**
 * How many times the check failed, and the text that explains the failure.
 */
data class AuthMistakeEntity(
    val data: DataBean
) : BaseEntity() {

    data class DataBean(
        val count: Int,
        val errMsg: String?
    )
}
