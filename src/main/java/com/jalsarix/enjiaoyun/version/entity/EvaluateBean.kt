/*
 * Immutable record of one evaluation, with two Int scores and five non-null strings, compared
 * field by field.
 */
package com.jalsarix.enjiaoyun.version.entity

data class EvaluateBean(val avatar:String,
                        val mobile:String,
                        val courseScore:Int,
                        val serviceScore:Int,
                        val ip:String,
                        val published:String,
                        val comment:String)
