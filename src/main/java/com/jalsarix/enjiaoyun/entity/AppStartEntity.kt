package com.jalsarix.enjiaoyun.entity

/**
 * The start-up ad; it shows only when enabled is 1, for time seconds.
 */
data class AppStartEntity(
    val data: DataBean?
) : BaseEntity() {

    data class DataBean(
        val enabled: Int,
        val img: String,
        val title: String,
        val url: String,
        val time: Int
    )
}
