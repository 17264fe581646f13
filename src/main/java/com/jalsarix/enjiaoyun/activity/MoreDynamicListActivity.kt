/*
 * Shows a paged news list on BaseSwipeCommonActivity. Pull-to-refresh and load-more both call
 * getNewsList, which asks for whatever page pageNumber holds at that moment. Pages that are not
 * rejected go to updateData, and stopRefreshAndLoad ends the spinner on every outcome. Tapping a
 * row opens PublicH5Activity with the item's url and title.
 */
package com.jalsarix.enjiaoyun.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.adapter.CommonAdapter
import com.jalsarix.enjiaoyun.adapter.ViewHolder
import com.jalsarix.enjiaoyun.base.BaseSwipeCommonActivity
import com.jalsarix.enjiaoyun.entity.NewsList
import com.jalsarix.enjiaoyun.interfaces.Cback
import com.jalsarix.enjiaoyun.net.Api
import com.jalsarix.enjiaoyun.utils.Utils
import com.jalsarix.enjiaoyun.version.entity.NewsBean
import com.jalsarix.enjiaoyun.view.SuperSwipeRefreshLayout

/**
 * 更多动态：新闻资讯分页列表，点击打开资讯页面。
 */
class MoreDynamicListActivity : BaseSwipeCommonActivity<NewsBean>() {

    override fun setContentView() {
        setContentView(R.layout.activity_more_dynamic_list)
        // Gives the base class the swipe layout it drives.
        swipeLayout = findViewById<SuperSwipeRefreshLayout>(R.id.more_dynamic_swipelayout)
    }

    override fun initMyViews() {
        adapter = object : CommonAdapter<NewsBean>(context, dataLists, R.layout.item_home_reading) {
            override fun convert(helper: ViewHolder, item: NewsBean) {
                val view = helper.convertView
                view.findViewById<TextView>(R.id.tv_home_title).text = item.title
                // Shows the time, the word 发布, a bar, then the view count, as in "… 发布  |
                // 120次浏览".
                view.findViewById<TextView>(R.id.tv_home_time).text = item.create_at + "发布" + "  |  " + item.view + "次浏览"
                Utils.loadRoundImage(context, 4, item.first_img, R.mipmap.home_new_pic, view.findViewById<ImageView>(R.id.iv_home_pic))
                view.setOnClickListener {
                    startActivity(Intent(context, PublicH5Activity::class.java).putExtra("url", item.url).putExtra("title", item.title))
                }
            }
        }
        findViewById<ListView>(R.id.more_dynamic_list).adapter = adapter
    }

    override fun getRefreshData() {
        getNewsList()
    }

    override fun getLoadMoreData() {
        getNewsList()
    }

    /**
     * Loads page pageNumber; an empty page past the first says so and steps pageNumber back, so
     * the next load asks for the same page again.
     */
    private fun getNewsList() {
        Api.getNewsList(pageNumber.toString(), object : Cback<NewsList> {
            override fun onSuccess(data: NewsList) {
                runOnUiThread {
                    stopRefreshAndLoad()
                    // A null or empty page after the first rolls pageNumber back. An empty first
                    // page goes to updateData as it is.
                    if (pageNumber > 1 && data.data.isNullOrEmpty()) {
                        pageNumber--
                        showMessage("没有更多了")
                    } else {
                        updateData(data.data)
                    }
                }
            }

            override fun onErr(errCode: String, errorDesc: String) {
                runOnUiThread {
                    stopRefreshAndLoad()
                    // Errors on later pages roll back the same way, so a retry asks for the same
                    // page again.
                    if (pageNumber > 1) pageNumber--
                    showErrMsg(errCode, errorDesc)
                }
            }
        })
    }

    override fun clickButton(v: View) {
        when (v.id) {
            R.id.ivBack -> finish()
        }
    }
}
