package com.jalsarix.enjiaoyun.entity

import com.jalsarix.enjiaoyun.version.entity.StudyCenterBean

/**
 * The study task waiting for the user, or null data when there is none.
 */
data class StudyStaskEntity(
    val data: StudyCenterBean?
) : BaseEntity()
