package com.jalsarix.enjiaoyun.entity

/**
 * One page of job offers.
 */
data class JobListEntity(
    val data: List<DataBean>?
) : BaseEntity() {

    /**
     * welfare holds the benefit tags.
     */
    data class DataBean(
        val postName: String,
        val salaryName: String,
        val create_at: String,
        val companyName: String,
        val companyAddress: String,
        val companyLogo: String?,
        val contactNumber: String,
        val welfare: List<String>?
    )
}
