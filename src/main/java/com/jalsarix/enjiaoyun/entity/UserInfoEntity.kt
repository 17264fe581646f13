package com.jalsarix.enjiaoyun.entity

/**
 * The logged-in user's profile, with the fields a login stores and the bound company, if any.
 */
data class UserInfoEntity(
    val data: DataBean
) : BaseEntity() {

    /**
     * companyStatus is the binding's state as the company screen reads it ("type").
     */
    data class DataBean(
        val userId: String,
        val mobile: String,
        val userName: String,
        val headPic: String,
        val idCard: String,
        val authReal: String,
        val companyName: String?,
        val companyStatus: String?
    )
}
