// Stand-in for MagicIndicator's UIUtil (net.lucode.hackware.magicindicator.buildins): dp to pixel conversion.
package net.lucode.hackware.magicindicator.buildins

import android.content.Context

object UIUtil {
    /** Rounds `dpValue` dp to whole pixels for the context's screen density. */
    @JvmStatic
    fun dip2px(context: Context, dpValue: Double): Int =
        (dpValue * context.resources.displayMetrics.density + 0.5).toInt()
}
