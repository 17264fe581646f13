/*
 * Immutable holder pairing a topPic string with an ordered list of GeneralManageBean groups.
 */
package com.jalsarix.enjiaoyun.version.entity

data class GeneralManage(

        val topPic:String,
        val display:List<GeneralManageBean>

)
