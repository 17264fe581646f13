package com.jalsarix.enjiaoyun.entity

/**
 * The courses whose formal exam the user can take.
 */
data class ExamIndexEntity(
    val data: List<DataBean>
) : BaseEntity() {

    data class DataBean(
        val studyId: String,
        val studyName: String
    )
}
