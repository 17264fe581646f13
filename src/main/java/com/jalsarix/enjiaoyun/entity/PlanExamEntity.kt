package com.jalsarix.enjiaoyun.entity

/**
 * The exam sessions of a course that can be booked.
 */
data class PlanExamEntity(
    val data: List<DataBean>
) : BaseEntity() {

    data class DataBean(
        val planId: String,
        val planTime: String
    )
}
