/*
 * BaseEntity subclass whose only payload, data, is a single non-null String.
 */
package com.jalsarix.enjiaoyun.version.entity

import com.jalsarix.enjiaoyun.entity.BaseEntity

data class EvaluateCountEntity(val data:String):BaseEntity()
