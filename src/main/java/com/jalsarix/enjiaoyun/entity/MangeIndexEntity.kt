package com.jalsarix.enjiaoyun.entity

/**
 * The courses under management control.
 */
data class MangeIndexEntity(
    val data: List<DataBean>
) : BaseEntity() {

    data class DataBean(
        val studyId: String,
        val studyName: String
    )
}
