package com.jalsarix.enjiaoyun.entity

/**
 * The notice shown before a course's exam is entered.
 */
data class ExamNoticeEntity(
    val data: DataBean
) : BaseEntity() {

    data class DataBean(val content: String?)
}
