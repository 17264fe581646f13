/*
 * Its DataBean is shared: OssTokenEntity and VideoTokenEntity both carry it as their credentials.
 */
package com.jalsarix.enjiaoyun.entity

/**
 * Temporary Aliyun credentials (STS).
 */
data class StsEntity(
    val data: DataBean
) : BaseEntity() {

    data class DataBean(
        val accessKeyId: String,
        val accessKeySecret: String,
        val securityToken: String
    )
}
