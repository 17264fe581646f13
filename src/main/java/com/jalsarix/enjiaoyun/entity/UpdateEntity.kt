package com.jalsarix.enjiaoyun.entity

/**
 * The newest app version; force 1 means the update cannot be skipped.
 */
data class UpdateEntity(
    val data: DataBean?
) : BaseEntity() {

    /**
     * version is the version code compared with the installed one, url the APK to download.
     */
    data class DataBean(
        val version: Int,
        val url: String?,
        val force: Int,
        val explain: String?
    )
}
