package com.jalsarix.enjiaoyun.version.entity

import com.jalsarix.enjiaoyun.entity.BaseEntity

/**
 * The services a start can switch to; the one whose appId is stored is entered.
 */
data class GeneralSwitchEntity(
    val data: List<GeneralIndexEntity.DataBeanX.RangeOfServicesBean>?
) : BaseEntity()
