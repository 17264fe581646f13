package com.jalsarix.enjiaoyun.entity

/**
 * The courses that have wrongly answered questions to practise again.
 */
data class CuoTiLianxiEntity(
    val data: List<ExercisesIndexEntity.DataBean>
) : BaseEntity()
