package com.jalsarix.enjiaoyun.entity

/**
 * The salary ranges a job can have.
 */
data class JobSalaryEntity(
    val data: ArrayList<DataBean>
) : BaseEntity() {

    /**
     * toString gives value, the text a picker shows.
     */
    data class DataBean(
        val id: String,
        val value: String
    ) {
        override fun toString(): String = value
    }
}
