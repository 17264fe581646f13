/*
 * Carries the index page data: tasks, banners, the class live list and news, each possibly null,
 * plus two string fields.
 */
package com.jalsarix.enjiaoyun.version.entity

import java.util.ArrayList

data class TrafficIndexBean(
    val task: MutableList<TaskBean>?,//任务
    val banner: MutableList<BannerBean>?,//轮播图
    val registration: String,//是否有报名入口
    val openClassMore: String,
    val openClass: MutableList<OpenClassBean>?,//班级直播列表
    val news: ArrayList<NewsBean>?//最新消息
)
