package com.jalsarix.enjiaoyun.entity

import com.jalsarix.enjiaoyun.version.entity.NewsBean

/**
 * One page of news.
 */
data class NewsList(
    val data: List<NewsBean>
) : BaseEntity()
