package com.jalsarix.enjiaoyun.entity

/**
 * The courses with a completion certificate, and where each one is shown.
 */
data class StudyCertificateEntity(
    val data: List<DataBean>
) : BaseEntity() {

    data class DataBean(
        val studyName: String,
        val url: String
    )
}
