package com.jalsarix.enjiaoyun.entity

/**
 * One page of meetings.
 */
data class BeforeIndexEntity(
    val data: List<DataBean>?
) : BaseEntity() {

    /**
     * status: 0 not started, 1 running, 2 ended, 10 all attended, -1 cancelled. amount is the
     * planned number, online/scene those present remotely/on site, notJoin those absent.
     */
    data class DataBean(
        val meetingId: String,
        val meetingName: String,
        val meetingTime: String,
        val status: Int,
        val amount: Int,
        val online: Int,
        val scene: Int,
        val notJoin: Int
    )
}
