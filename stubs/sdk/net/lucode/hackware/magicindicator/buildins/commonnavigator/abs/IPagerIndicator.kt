// Stand-in for MagicIndicator's IPagerIndicator (net.lucode.hackware.magicindicator): the contract of the strip's indicator.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs

import android.graphics.Rect

/**
 * The indicator drawn over the titles of CommonNavigator; it must be a View.
 */
interface IPagerIndicator {
    /** The titles' bounds, one per page, in the indicator's own coordinates. */
    fun onPositionDataProvide(positions: List<Rect>)

    fun onPageScrolled(position: Int, positionOffset: Float)

    fun onPageSelected(position: Int)
}
