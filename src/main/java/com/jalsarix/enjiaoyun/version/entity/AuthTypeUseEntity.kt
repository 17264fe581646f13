/*
 * BaseEntity subclass that carries exactly one AuthTypeUseBean in its data field.
 */
package com.jalsarix.enjiaoyun.version.entity

import com.jalsarix.enjiaoyun.entity.BaseEntity

data class AuthTypeUseEntity(val data:AuthTypeUseBean):BaseEntity()
