package com.jalsarix.enjiaoyun.view

import android.content.Context
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

/**
 * Tab title whose colour flips from normalColor to selectedColor once a swipe passes half way.
 */
class ColorFlipPagerTitleView(context: Context) : SimplePagerTitleView(context) {
    private val changePercent = 0.5f

    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
        setTextColor(if (leavePercent >= changePercent) normalColor else selectedColor)
    }

    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
        setTextColor(if (enterPercent >= changePercent) selectedColor else normalColor)
    }
}
