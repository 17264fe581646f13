package com.jalsarix.enjiaoyun.entity

/**
 * Answer of both logins; data is null when the server sends none.
 */
data class LoginEntity(
    val data: DataBean?
) : BaseEntity() {

    /**
     * accessToken may be missing; authReal is "1", "0", "-1" or "-2" and authRealMsg explains it.
     */
    data class DataBean(
        val accessToken: String?,
        val userId: String,
        val mobile: String,
        val userName: String,
        val headPic: String,
        val idCard: String,
        val authReal: String,
        val authRealMsg: String?
    )
}
