/*
 * Keeps a page-numbered list for a RecyclerView fragment in dataLists, with the fields public so
 * that subclasses and callers work on them directly. initViews calls initArguments, setContentView
 * and initMyViews in that order and then attaches pull and push listeners, so swipeLayout must be
 * assigned by then. Each response goes through updateData and then stopRefreshAndLoad.
 */
package com.jalsarix.enjiaoyun.base

import androidx.recyclerview.widget.RecyclerView
import com.jalsarix.enjiaoyun.adapter.BaseRecyclerAdapter
import com.jalsarix.enjiaoyun.view.SuperSwipeRefreshLayout

/**
 * 下拉刷新、上拉加载的 RecyclerView 列表 Fragment。
 * 子类在 initArguments 里读参数，在 setContentView 里设置 v、swipeLayout（和 recyclerView），在
 * initMyViews 里设置 adapter；第一次显示时自己加载，alwaysRefresh 为 true 时每次回到页面都刷新，
 * refreshOnSwitch 为 true 时在 ViewPager 里切换到本页也刷新。
 * 刷新把 pageNumber 置 1，加载更多先把 pageNumber 加 1；updateData 在第 1 页时替换列表，否则追加。
 */
abstract class BaseSwipeRecyclerFragment<T> : BaseFragment() {
    var swipeLayout: SuperSwipeRefreshLayout? = null
    var recyclerView: RecyclerView? = null
    var adapter: BaseRecyclerAdapter<T>? = null
    /**
     * The adapter is expected to wrap this same list, since updateData changes it in place and
     * only notifies the adapter.
     */
    val dataLists = ArrayList<T>()
    var pageNumber = 1
    var alwaysRefresh = false
    var refreshOnSwitch = false
    private var isFirstLoad = true

    override fun initViews() {
        initArguments()
        setContentView()
        initMyViews()
        swipeLayout?.setOnPullRefreshListener(object : SuperSwipeRefreshLayout.OnPullRefreshListener {
            override fun onRefresh() {
                refresh()
            }
        })
        // There is no switch to turn paging off: the load-more listener is installed whenever
        // swipeLayout is set.
        swipeLayout?.setOnPushLoadMoreListener(object : SuperSwipeRefreshLayout.OnPushLoadMoreListener {
            override fun onLoadMore() {
                // The page is raised before the request, so a push after page 2 loads page 3. A
                // failed load leaves it raised unless pageNumber is set back.
                pageNumber++
                getLoadMoreData()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // The first resume clears isFirstLoad and loads once. Later resumes reload only with
        // alwaysRefresh.
        if (isFirstLoad || alwaysRefresh) {
            isFirstLoad = false
            refresh()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // isResumed stops a visibility hint that arrives before the first resume from loading a
        // second time, since onResume makes that first load itself.
        if (refreshOnSwitch && isVisibleToUser && isResumed) {
            refresh()
        }
    }

    private fun refresh() {
        pageNumber = 1
        getRefreshData()
    }

    /** 读取 arguments */
    protected abstract fun initArguments()

    /** 设置布局 v、swipeLayout 等 */
    protected abstract fun setContentView()

    /** 设置 adapter 等 */
    protected abstract fun initMyViews()

    /** 下拉刷新（及第一次显示）时加载 */
    protected abstract fun getRefreshData()

    /** 上拉加载更多时加载 pageNumber 页 */
    protected abstract fun getLoadMoreData()

    /** 收起刷新头和加载更多的底部 */
    fun stopRefreshAndLoad() {
        swipeLayout?.setRefreshing(false)
        swipeLayout?.setLoadMore(false)
    }

    /** 第 1 页替换列表，其后各页追加，并刷新列表 */
    fun updateData(list: List<T>?) {
        if (pageNumber == 1) {
            dataLists.clear()
        }
        list?.let { dataLists.addAll(it) }
        adapter?.notifyDataSetChanged()
    }
}
