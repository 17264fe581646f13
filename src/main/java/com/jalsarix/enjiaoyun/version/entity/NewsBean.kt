/*
 * Immutable news record whose six fields are all strings, including view and create_at.
 */
package com.jalsarix.enjiaoyun.version.entity

data class NewsBean(

        val title:String,
        val create_at:String,
        val first_img:String,
        val content:String,
        val view:String,
        val url:String

)
