/*
 * Immutable description of one auth entry: seven non-null strings, a nullable authRealMsg and an
 * Int status.
 */
package com.jalsarix.enjiaoyun.version.entity

data class GeneralAuthBean(val buttonName:String,val name:String,
                           val explain:String,val authRealMsg:String?,val icon:String,
                           val type:String,val model:String,val status:Int,
                           val url:String)
