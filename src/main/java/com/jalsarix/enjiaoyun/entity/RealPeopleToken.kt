package com.jalsarix.enjiaoyun.entity

/**
 * Token for the real-person check, and the ticket that reports its result afterwards.
 */
data class RealPeopleToken(
    val data: DataBean
) : BaseEntity() {

    data class DataBean(
        val verifyToken: VerifyTokenBean,
        val ticketId: String
    )

    data class VerifyTokenBean(val token: String)
}
