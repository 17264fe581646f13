/*
 * Immutable holder for a single Int type value, compared by value as a data class.
 */
package com.jalsarix.enjiaoyun.version.entity

data class AuthTypeUseBean(val type:Int)
