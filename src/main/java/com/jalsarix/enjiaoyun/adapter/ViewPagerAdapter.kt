/*
 * Shows a caller-supplied list of ready-made Views as ViewPager pages, where each page object is
 * the View itself: it is added on instantiate, removed on destroy and matched by identity. datas
 * must be non-null before the pager asks for its count.
 */
package com.jalsarix.enjiaoyun.adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

class ViewPagerAdapter(private var datas: List<View>?) : PagerAdapter() {

    fun setDatas(datas: List<View>) {
        this.datas = datas
    }

    override fun getCount(): Int {
        return this.datas!!.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        container.addView(this.datas!![position])
        return this.datas!![position]
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        if (container is ViewPager) {
            container.removeView(obj as View)
        }
    }

    /**
     * POSITION_NONE marks every page as changed, so notifyDataSetChanged re-creates all pages and
     * a list passed to setDatas is shown.
     */
    override fun getItemPosition(obj: Any): Int {
        return POSITION_NONE
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }
}
