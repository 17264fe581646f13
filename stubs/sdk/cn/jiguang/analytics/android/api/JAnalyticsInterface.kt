// Stand-in for JAnalytics' JAnalyticsInterface (cn.jiguang.analytics.android.api): analytics; here a plain one that records events instead of sending them.
package cn.jiguang.analytics.android.api

import android.content.Context

/** Keeps every reported event in order; `events` is readable by tests. */
object JAnalyticsInterface {
    private val recorded = ArrayList<PurchaseEvent>()

    @JvmStatic
    val events: List<PurchaseEvent>
        get() = synchronized(recorded) { recorded.toList() }

    @JvmStatic
    fun onEvent(context: Context, event: PurchaseEvent) {
        synchronized(recorded) { recorded.add(event) }
    }
}
