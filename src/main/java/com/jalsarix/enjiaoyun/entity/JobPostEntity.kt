package com.jalsarix.enjiaoyun.entity

/**
 * The posts a job can be for.
 */
data class JobPostEntity(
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
