package com.jalsarix.enjiaoyun.entity

/**
 * An offline course and the user's sign-in and sign-out times, null until done.
 */
data class OfflineIndexEntity(
    val data: DataBean
) : BaseEntity() {

    data class DataBean(
        val studyName: String,
        val signIn: String?,
        val signOut: String?
    )
}
