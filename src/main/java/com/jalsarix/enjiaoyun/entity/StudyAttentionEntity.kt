package com.jalsarix.enjiaoyun.entity

/**
 * The WeChat account to follow before studying, and the service phone.
 */
data class StudyAttentionEntity(
    val data: DataBean
) : BaseEntity() {

    data class DataBean(
        val isAttention: Boolean,
        val wxAccountName: String,
        val wxAccount: String,
        val wxAccountImg: String,
        val serviceTel: String
    )
}
