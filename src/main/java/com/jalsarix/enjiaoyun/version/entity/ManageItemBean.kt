/*
 * Immutable record of six non-null strings describing one item within a GeneralManageBean group.
 */
package com.jalsarix.enjiaoyun.version.entity

data class ManageItemBean(


        val title:String,
        val icon:String,
        val explain:String,
        val type:String,
        val model:String,
        val url:String

)
