package com.jalsarix.enjiaoyun.entity

/**
 * One row of the city list.
 */
data class City(
    val name: String,
    val code: String
)
