/*
 * Holds one task entry: the id the task jumps to and its name.
 */
package com.jalsarix.enjiaoyun.version.entity

data class TaskBean(
    val appId: String,//任务跳转id
    val appName: String//任务名称
)
