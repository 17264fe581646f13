package com.jalsarix.enjiaoyun.entity

import java.io.Serializable

/**
 * Answer to a progress upload; data is null when there is nothing to tell.
 */
data class UploadStudyEntity(
    val data: DataBean?
) : BaseEntity() {

    /**
     * intervalTime: seconds until the next check; message is shown to the user when present.
     * Serializable, since a document screen hands it back in its result intent.
     */
    data class DataBean(
        val intervalTime: Long,
        val message: String?
    ) : Serializable
}
