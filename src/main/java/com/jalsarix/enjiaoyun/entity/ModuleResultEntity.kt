package com.jalsarix.enjiaoyun.entity

/**
 * Answer to a practice answer report; only code and msg are read.
 */
class ModuleResultEntity : BaseEntity()
