/*
 * BaseEntity subclass carrying a list of EvaluateBean records in data; an empty list is allowed.
 */
package com.jalsarix.enjiaoyun.version.entity

import com.jalsarix.enjiaoyun.entity.BaseEntity

data class EvaluateEntity(val data:List<EvaluateBean>):BaseEntity()
