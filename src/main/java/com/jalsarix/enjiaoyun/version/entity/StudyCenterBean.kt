/*
 * Immutable single-field holder for one studyId string; equals and hashCode depend only on it.
 */
package com.jalsarix.enjiaoyun.version.entity

data class StudyCenterBean(
        val studyId:String
)
