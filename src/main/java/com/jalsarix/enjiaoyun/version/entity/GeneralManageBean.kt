/*
 * Holds one group name string together with its ordered list of ManageItemBean entries.
 */
package com.jalsarix.enjiaoyun.version.entity

data class GeneralManageBean(

        val group:String,
        val item:List<ManageItemBean>

)
