package com.jalsarix.enjiaoyun.entity

/**
 * A course's chapters to practise.
 */
data class ExercisesListEntity(
    val data: List<DataBean>
) : BaseEntity() {

    data class DataBean(
        val courseId: String,
        val courseName: String
    )
}
