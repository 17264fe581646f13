package com.jalsarix.enjiaoyun.entity

/**
 * Answer to an offline sign-in or sign-out; only code and msg are read.
 */
class OfflineOperationEntity : BaseEntity()
