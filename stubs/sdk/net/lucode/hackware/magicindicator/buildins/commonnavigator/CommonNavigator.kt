// Stand-in for MagicIndicator's CommonNavigator (net.lucode.hackware.magicindicator): a row of adapter titles with an indicator.
package net.lucode.hackware.magicindicator.buildins.commonnavigator

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

/**
 * Lays out one title per page from the adapter, with the adapter's indicator over them. In adjust
 * mode the titles share the width evenly; otherwise they keep their own width and scroll, keeping
 * the selected title at the scroll pivot (a fraction of the width).
 */
class CommonNavigator(context: Context?) : FrameLayout(context) {
    var isAdjustMode = false

    var adapter: CommonNavigatorAdapter? = null
        set(value) {
            field = value
            if (parent is MagicIndicator) build()
        }

    private var scrollPivotX = 0.5f
    private var scrollView: HorizontalScrollView? = null
    private var titleRow: LinearLayout? = null
    private val titles = ArrayList<IPagerTitleView>()
    private var indicator: IPagerIndicator? = null
    private var positions: List<Rect> = emptyList()
    private var selected = 0

    fun setScrollPivotX(scrollPivotX: Float) {
        this.scrollPivotX = scrollPivotX
    }

    /** Rebuilds the titles and the indicator from the adapter. */
    internal fun build() {
        removeAllViews()
        titles.clear()
        positions = emptyList()
        val adapter = adapter ?: return
        val content = FrameLayout(context)
        val row = LinearLayout(context)
        content.addView(row, LayoutParams(if (isAdjustMode) MATCH_PARENT else WRAP_CONTENT, MATCH_PARENT))
        for (i in 0 until adapter.getCount()) {
            val title = adapter.getTitleView(context, i)
            titles.add(title)
            row.addView(
                title as View,
                if (isAdjustMode) LinearLayout.LayoutParams(0, MATCH_PARENT, 1f)
                else LinearLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT)
            )
        }
        // The indicator is added after the title row in the same FrameLayout, so this stub always
        // draws it over the titles. MagicIndicator's CommonNavigator keeps the indicator beneath
        // the titles by default and draws it on top only after setIndicatorOnTop(true).
        indicator = adapter.getIndicator(context)
        (indicator as? View)?.let { content.addView(it, LayoutParams(MATCH_PARENT, MATCH_PARENT)) }
        if (isAdjustMode) {
            scrollView = null
            addView(content, LayoutParams(MATCH_PARENT, MATCH_PARENT))
        } else {
            val scroll = HorizontalScrollView(context)
            scroll.isHorizontalScrollBarEnabled = false
            scroll.addView(content, LayoutParams(WRAP_CONTENT, MATCH_PARENT))
            scrollView = scroll
            addView(scroll, LayoutParams(MATCH_PARENT, MATCH_PARENT))
        }
        titleRow = row
        onPageSelected(if (titles.isEmpty()) 0 else selected.coerceIn(0, titles.size - 1))
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val row = titleRow ?: return
        positions = (0 until row.childCount).map { i ->
            val v = row.getChildAt(i)
            Rect(v.left, v.top, v.right, v.bottom)
        }
        indicator?.onPositionDataProvide(positions)
        scrollTo(selected, 0f)
    }

    /**
     * During a swipe from page `position` towards `position + 1`: the page being left and the page
     * being entered hear how far the swipe has gone, and the indicator follows.
     */
    fun onPageScrolled(position: Int, positionOffset: Float) {
        indicator?.onPageScrolled(position, positionOffset)
        scrollTo(position, positionOffset)
        if (positionOffset <= 0f || position + 1 >= titles.size) return
        val count = titles.size
        if (position == selected) {
            titles[position].onLeave(position, count, positionOffset, true)
            titles[position + 1].onEnter(position + 1, count, positionOffset, true)
        } else if (position + 1 == selected) {
            titles[position + 1].onLeave(position + 1, count, 1 - positionOffset, false)
            titles[position].onEnter(position, count, 1 - positionOffset, false)
        }
    }

    fun onPageSelected(position: Int) {
        selected = position
        titles.forEachIndexed { i, title ->
            if (i == position) title.onSelected(i, titles.size) else title.onDeselected(i, titles.size)
        }
        indicator?.onPageSelected(position)
        scrollTo(position, 0f)
    }

    private fun scrollTo(position: Int, offset: Float) {
        val scroll = scrollView ?: return
        if (position !in positions.indices) return
        val from = positions[position].exactCenterX()
        val to = positions[minOf(position + 1, positions.size - 1)].exactCenterX()
        scroll.scrollTo((from + (to - from) * offset - width * scrollPivotX).toInt(), 0)
    }
}
