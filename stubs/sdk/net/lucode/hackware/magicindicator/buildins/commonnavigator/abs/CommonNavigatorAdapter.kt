// Stand-in for MagicIndicator's CommonNavigatorAdapter (net.lucode.hackware.magicindicator): supplies tab titles and the indicator.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs

import android.content.Context

abstract class CommonNavigatorAdapter {
    /** Number of tabs, one per page. */
    abstract fun getCount(): Int

    /** The title of tab `index`; it must be a View. */
    abstract fun getTitleView(context: Context, index: Int): IPagerTitleView

    /** The indicator drawn over the titles (a View), or null for none. */
    abstract fun getIndicator(context: Context): IPagerIndicator?
}
