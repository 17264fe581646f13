package com.jalsarix.enjiaoyun.version.entity

import com.jalsarix.enjiaoyun.entity.BaseEntity

/**
 * The id of the teacher information page.
 */
data class NewsTeacherEntity(val data: String) : BaseEntity()
