package com.jalsarix.enjiaoyun.entity

/**
 * The courses with a mock exam.
 */
data class MoNiExamIndexEntity(
    val data: List<ExamIndexEntity.DataBean>
) : BaseEntity()
