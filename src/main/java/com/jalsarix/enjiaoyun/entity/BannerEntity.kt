package com.jalsarix.enjiaoyun.entity

import com.jalsarix.enjiaoyun.version.entity.BannerBean

/**
 * The home page slides.
 */
data class BannerEntity(
    val data: List<BannerBean>
) : BaseEntity()
