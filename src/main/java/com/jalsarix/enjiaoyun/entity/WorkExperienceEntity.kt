package com.jalsarix.enjiaoyun.entity

/**
 * The user's work history; date is the period worked.
 */
data class WorkExperienceEntity(
    val data: List<DataBean>?
) : BaseEntity() {

    data class DataBean(
        val name: String,
        val position: String,
        val date: String
    )
}
