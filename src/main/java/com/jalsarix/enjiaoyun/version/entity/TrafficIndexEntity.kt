/*
 * Wraps TrafficIndexBean as data, adding whatever fields BaseEntity supplies.
 */
package com.jalsarix.enjiaoyun.version.entity

import com.jalsarix.enjiaoyun.entity.BaseEntity

data class TrafficIndexEntity(
    val data: TrafficIndexBean
):BaseEntity()
