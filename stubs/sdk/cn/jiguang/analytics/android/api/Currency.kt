// Stand-in for JAnalytics' Currency (cn.jiguang.analytics.android.api): the currency of a purchase event.
package cn.jiguang.analytics.android.api

enum class Currency { CNY }
