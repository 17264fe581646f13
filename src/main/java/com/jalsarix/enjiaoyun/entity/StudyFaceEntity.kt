package com.jalsarix.enjiaoyun.entity

/**
 * Answer to a face comparison; only code and msg are read.
 */
class StudyFaceEntity : BaseEntity()
