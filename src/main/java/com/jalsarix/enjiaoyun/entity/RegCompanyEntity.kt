/*
 * Gson-mapped answer of a company search; data may be null.
 */
package com.jalsarix.enjiaoyun.entity

/**
 * Companies found by name.
 */
data class RegCompanyEntity(
    val data: List<DataBean>?
) : BaseEntity() {

    data class DataBean(
        val companyId: String,
        val companyName: String
    )
}
