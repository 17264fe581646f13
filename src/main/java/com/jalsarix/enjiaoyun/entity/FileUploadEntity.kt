package com.jalsarix.enjiaoyun.entity

/**
 * The id given to an uploaded meeting file.
 */
data class FileUploadEntity(
    val data: DataBean
) : BaseEntity() {

    data class DataBean(val fileId: String)
}
