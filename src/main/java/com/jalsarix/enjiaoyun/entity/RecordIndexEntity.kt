package com.jalsarix.enjiaoyun.entity

/**
 * The courses that have study records.
 */
data class RecordIndexEntity(
    val data: List<DataBean>
) : BaseEntity() {

    data class DataBean(
        val studyId: String,
        val studyName: String
    )
}
