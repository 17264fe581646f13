package com.jalsarix.enjiaoyun.entity

/**
 * One entry of a drop-down filter: the text shown and the id sent.
 */
data class DropBean(
    val name: String,
    val id: String
)
