/*
 * Immutable pair of studyUrl and title strings; equals, hashCode and copy use both fields.
 */
package com.jalsarix.enjiaoyun.version.entity

data class StudyUrlBean(
        val studyUrl: String,
        val title:String
)
