/*
 * BaseEntity subclass holding a list of GeneralAuthBean entries in its data field.
 */
package com.jalsarix.enjiaoyun.version.entity

import com.jalsarix.enjiaoyun.entity.BaseEntity

data class GeneralAuthEntity(val data:List<GeneralAuthBean>):BaseEntity()
