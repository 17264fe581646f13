/*
 * Common response fields; toString serialises the whole object to JSON with Gson.
 */
package com.jalsarix.enjiaoyun.entity

import com.google.gson.Gson

open class BaseEntity {
    val code: String? = null
    val msg: String? = null
    val success: String? = null

    override fun toString(): String {
        return Gson().toJson(this)
    }
}
