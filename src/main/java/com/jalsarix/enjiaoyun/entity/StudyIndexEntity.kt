package com.jalsarix.enjiaoyun.entity

/**
 * The user's courses for one status tab.
 */
data class StudyIndexEntity(
    val data: List<DataBean>
) : BaseEntity() {

    /**
     * studyStatus picks the next step (0 pay, negative a check to pass, 1 study, 4/5 exam,
     * <= -100 only delete); method "1" is video study, other values offline.
     */
    data class DataBean(
        val studyId: String,
        val studyName: String,
        val icon: String,
        val effectiveTime: String,
        val completePeriod: String,
        val totalPeriod: String,
        val completePercent: Int,
        val fee: String,
        val studyStatus: Int,
        val studyStatusName: String,
        val meetingInfo: String?,
        val isCoupons: Int,
        val payType: Int,
        val contractUrl: String,
        val method: String,
        val popupMessage: String?,
        val authRealMsg: String?
    )
}
