package com.jalsarix.enjiaoyun.entity

/**
 * Temporary credentials for uploading meeting files to OSS.
 */
data class OssTokenEntity(
    val data: StsEntity.DataBean
) : BaseEntity()
