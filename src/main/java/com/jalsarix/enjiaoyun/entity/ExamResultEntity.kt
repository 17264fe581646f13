package com.jalsarix.enjiaoyun.entity

/**
 * The score of a submitted exam.
 */
data class ExamResultEntity(
    val data: DataBean
) : BaseEntity() {

    /**
     * when is the time the exam took; isSign 1 asks for a signature after passing.
     */
    data class DataBean(
        val isPass: Boolean,
        val score: String,
        val `when`: String,
        val studyId: String,
        val studyName: String,
        @get:JvmName("getIsSign") val isSign: Int,
        val description: String
    )
}
