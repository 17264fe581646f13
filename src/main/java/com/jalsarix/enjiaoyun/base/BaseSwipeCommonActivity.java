/*
 * Keeps a page-numbered list for an activity in one owned ArrayList that the adapter displays.
 * Subclasses build their adapter over getDataLists(), feed each response through updateData and
 * then call stopRefreshAndLoad. The swipe listeners are wired in initViews after both subclass
 * hooks have run, so swipeLayout and canLoadMore must be set by then. A null swipeLayout leaves
 * the page with only the load made on resume.
 */
package com.jalsarix.enjiaoyun.base;

import com.jalsarix.enjiaoyun.adapter.CommonAdapter;
import com.jalsarix.enjiaoyun.view.SuperSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉刷新、上拉加载的列表页（ListView + SuperSwipeRefreshLayout）。
 * 子类在 setContentView 里设置布局和 swipeLayout，在 initMyViews 里设置 adapter；
 * 第一次显示时自己加载，isAlwaysRefresh 为 true 时每次回到页面都刷新。
 * 刷新把 pageNumber 置 1，加载更多先把 pageNumber 加 1；updateData 在第 1 页时替换列表，否则追加。
 */
public abstract class BaseSwipeCommonActivity<T> extends BaseActivity {
    private SuperSwipeRefreshLayout swipeLayout;
    private CommonAdapter<T> adapter;
    /**
     * final: the adapter holds this same instance, so the list is cleared and refilled in place
     * rather than replaced.
     */
    private final ArrayList<T> dataLists = new ArrayList<>();
    private int pageNumber = 1;
    private boolean isAlwaysRefresh = false;
    private boolean canLoadMore = true;
    private boolean isFirstLoad = true;

    @Override
    protected void initViews() {
        setContentView();
        initMyViews();
        if (swipeLayout != null) {
            // Pull to refresh always starts again at page 1.
            swipeLayout.setOnPullRefreshListener(this::refresh);
            // canLoadMore is read only here, so changing it after initViews has no effect.
            if (canLoadMore) {
                swipeLayout.setOnPushLoadMoreListener(() -> {
                    // The page is raised before the request so that getLoadMoreData can read its
                    // target, for example 2 becomes 3 after page 2 has loaded. Nothing lowers it
                    // again if the load fails, and setPageNumber is the way to step it back.
                    pageNumber++;
                    getLoadMoreData();
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isFirstLoad is cleared before loading, so the first resume loads once. Later resumes
        // reload only when isAlwaysRefresh is set.
        if (isFirstLoad || isAlwaysRefresh) {
            isFirstLoad = false;
            refresh();
        }
    }

    private void refresh() {
        pageNumber = 1;
        getRefreshData();
    }

    /** 设置布局、swipeLayout 等 */
    protected abstract void setContentView();

    /** 设置 adapter 等 */
    protected abstract void initMyViews();

    /** 下拉刷新（及第一次显示）时加载 */
    protected abstract void getRefreshData();

    /** 上拉加载更多时加载 pageNumber 页 */
    protected abstract void getLoadMoreData();

    /** 收起刷新头和加载更多的底部 */
    public void stopRefreshAndLoad() {
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(false);
            swipeLayout.setLoadMore(false);
        }
    }

    /** 第 1 页替换列表，其后各页追加，并刷新列表 */
    public void updateData(List<T> list) {
        // pageNumber, not the list, decides between replacing and appending, so updateData must
        // run for the page that was requested. On page 1 a null list still empties the old rows.
        if (pageNumber == 1) {
            dataLists.clear();
        }
        if (list != null) {
            dataLists.addAll(list);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public SuperSwipeRefreshLayout getSwipeLayout() {
        return swipeLayout;
    }

    public void setSwipeLayout(SuperSwipeRefreshLayout swipeLayout) {
        this.swipeLayout = swipeLayout;
    }

    public CommonAdapter<T> getAdapter() {
        return adapter;
    }

    public void setAdapter(CommonAdapter<T> adapter) {
        this.adapter = adapter;
    }

    public ArrayList<T> getDataLists() {
        return dataLists;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public boolean isAlwaysRefresh() {
        return isAlwaysRefresh;
    }

    public void setAlwaysRefresh(boolean alwaysRefresh) {
        isAlwaysRefresh = alwaysRefresh;
    }

    /** false：没有分页，不能上拉加载（在 setContentView 里设置） */
    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }
}
