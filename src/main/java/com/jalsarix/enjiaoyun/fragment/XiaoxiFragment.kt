/*
 * Builds a three-page message screen: a ViewPager of XiaoxiChildFragment pages under a
 * MagicIndicator tab strip whose titles come from the same titles list. initViews inflates v and
 * then calls initData, which fills fragments, attaches the adapter and calls
 * initMagicIndicatorTitle to build, bind and listen on the tab strip. The order matters because
 * every step reaches the views through v. Tapping a title or swiping changes the page, and
 * selecting any page after the first without a token opens LoginActivity.
 */
package com.jalsarix.enjiaoyun.fragment

import android.content.Intent
import android.content.Context
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.activity.LoginActivity
import com.jalsarix.enjiaoyun.adapter.FragAdapter
import com.jalsarix.enjiaoyun.base.BaseFragment
import com.jalsarix.enjiaoyun.utils.CommonUtils
import com.jalsarix.enjiaoyun.view.ColorFlipPagerTitleView

import androidx.core.content.ContextCompat

import kotlinx.android.synthetic.main.fragment_xiaoxi.view.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class XiaoxiFragment : BaseFragment(){
    override fun initViews() {
        // With a null parent, the root's layout_ attributes are not applied to the inflated view.
        // v must be assigned before initData, which reaches record_vp and record_tab through it.
        v = inflater.inflate(R.layout.fragment_xiaoxi,null,false)
        initData()
    }

    /**
     * Shared by FragAdapter and the navigator, whose getCount returns its size, so entry i labels
     * fragments[i] and the list must stay the same length as fragments.
     */
    val titles = arrayListOf("系统消息","企业通知","企业邀请")
    private lateinit var adapter: FragAdapter
    /**
     * Insertion order in initData sets page order.
     */
    private var fragments:ArrayList<Fragment> = ArrayList()

    private fun initData() {

        // Each page differs only by the string key passed to newInstance.
        fragments.add(XiaoxiChildFragment.newInstance("1"))
        fragments.add(XiaoxiChildFragment.newInstance("2"))
        fragments.add(XiaoxiChildFragment.newInstance("3"))

        adapter = FragAdapter(
            childFragmentManager,
            fragments,
            titles
        )
        v.record_vp.adapter =adapter
        // With three pages, a limit of 3 keeps every page alive once created, so switching tabs
        // does not rebuild a page.
        v.record_vp.offscreenPageLimit = 3;
        initMagicIndicatorTitle()
    }

    private fun initMagicIndicatorTitle() {
        val commonNavigator = CommonNavigator(context)
        commonNavigator.setScrollPivotX(0.65f)
        // Adjust mode spreads the titles evenly across the strip's width instead of letting them
        // scroll.
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int = titles.size

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView =
                    ColorFlipPagerTitleView(
                        context
                    )
                simplePagerTitleView.text = titles[index]
                simplePagerTitleView.normalColor =
                    ContextCompat.getColor(
                        context,
                        R.color.ff666
                    )
                simplePagerTitleView.selectedColor =
                    ContextCompat.getColor(
                        context,
                        R.color.home
                    )
                simplePagerTitleView.textSize = 14f
                simplePagerTitleView.setOnClickListener {
                   // Passing false jumps without animation; onPageSelected still runs, so the
                   // login check applies to taps too.
                   v.record_vp.setCurrentItem(index, false)
                }

                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator =
                    LinePagerIndicator(
                        context
                    )
                // MODE_EXACTLY draws the fixed 50dp lineWidth set below, not the title's width.
                indicator.mode =
                    LinePagerIndicator.MODE_EXACTLY
                indicator.lineHeight = UIUtil.dip2px(
                    context,
                    2.0
                ).toFloat()
                indicator.lineWidth = UIUtil.dip2px(
                    context,
                    50.0
                ).toFloat()
                indicator.roundRadius = UIUtil.dip2px(
                    context,
                    3.0
                ).toFloat()
                // The line's start accelerates and its end decelerates, so the bar stretches and
                // then shrinks during a swipe.
                indicator.startInterpolator =
                    AccelerateInterpolator()
                indicator.endInterpolator =
                    DecelerateInterpolator(2.0f)
                indicator.setColors(
                    ContextCompat.getColor(
                        context,
                        R.color.home
                    )
                )
                return indicator
            }
        }
        v.record_tab.navigator = commonNavigator
        // Forwards the pager's scroll and selection events to the tab strip so the line and title
        // colours follow swipes.
        ViewPagerHelper.bind(
            v.record_tab,
            v.record_vp
        )
        v.record_vp.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Page 0 is open to everyone; pages 1 and 2 need CommonUtils.loadToken() to be
                // true. Otherwise the pager still shows the selected page and LoginActivity is
                // started on top of it.
                if (position > 0) {
                    if (!CommonUtils.loadToken()) {
                        startActivity(
                            Intent(context, LoginActivity::class.java)
                        )
                        return
                    }
                }

            }
        })

    }
}
