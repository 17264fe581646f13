/*
 * Immutable record of four non-null strings: id, name, img and url, compared by value.
 */
package com.jalsarix.enjiaoyun.version.entity

data class OpenClassBean(
        val id:String,
        val name:String,
        val img:String,
        val url:String

)
