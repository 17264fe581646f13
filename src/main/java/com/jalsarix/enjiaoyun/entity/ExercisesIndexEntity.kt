package com.jalsarix.enjiaoyun.entity

/**
 * The courses with a question bank.
 */
data class ExercisesIndexEntity(
    val data: List<DataBean>
) : BaseEntity() {

    data class DataBean(
        val studyId: String,
        val studyName: String
    )
}
