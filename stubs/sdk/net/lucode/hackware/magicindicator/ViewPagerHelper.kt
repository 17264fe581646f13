// Stand-in for MagicIndicator's ViewPagerHelper (net.lucode.hackware.magicindicator): joins a ViewPager to the strip.
package net.lucode.hackware.magicindicator

import androidx.viewpager.widget.ViewPager

object ViewPagerHelper {
    /**
     * Adds a page-change listener that forwards the pager's scroll and selection to the indicator,
     * and selects the pager's current page at once.
     */
    @JvmStatic
    fun bind(magicIndicator: MagicIndicator, viewPager: ViewPager) {
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                magicIndicator.onPageScrolled(position, positionOffset)
            }

            override fun onPageSelected(position: Int) {
                magicIndicator.onPageSelected(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        magicIndicator.onPageSelected(viewPager.currentItem)
    }
}
