/*
 * Each DataBean is one job wish, with its post and salary given as names rather than ids.
 */
package com.jalsarix.enjiaoyun.entity

/**
 * The user's job wishes.
 */
data class WorkIndexEntity(
    val data: List<DataBean>
) : BaseEntity() {

    data class DataBean(
        val workId: String,
        val postName: String,
        val salaryName: String,
        val introduction: String
    )
}
