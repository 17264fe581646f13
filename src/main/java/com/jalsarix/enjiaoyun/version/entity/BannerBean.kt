/*
 * Immutable value type holding three non-null strings: title, first_img and url.
 */
package com.jalsarix.enjiaoyun.version.entity

data class BannerBean(val title:String,val first_img:String,val url:String)
