/*
 * Extends BaseEntity, adding a single non-null GeneralManage value held in its data property.
 */
package com.jalsarix.enjiaoyun.version.entity

import com.jalsarix.enjiaoyun.entity.BaseEntity

data class GeneralManageEntity(
    val data: GeneralManage
) : BaseEntity()
