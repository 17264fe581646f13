/*
 * Wraps one list child with a header above and a footer below, and moves all three together by
 * offset in onLayout. A drag starts only when a listener is set for that direction and the list
 * cannot scroll further that way; half the finger travel then becomes offset. Releasing past the
 * header height switches to refreshing or loading and calls the listener; otherwise offset returns
 * to zero. Callers end either state with setRefreshing(false) or setLoadMore(false).
 */
package com.jalsarix.enjiaoyun.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jalsarix.enjiaoyun.R

/**
 * 下拉刷新、上拉加载更多：包裹一个 ListView / RecyclerView。
 * 列表在顶部时下拉，拉过头部高度后松开即刷新；在底部时上拉，拉过底部高度后松开即加载更多。
 * 只有设置了对应监听的方向才能拉动。
 */
class SuperSwipeRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewGroup(context, attrs) {

    interface OnPullRefreshListener {
        fun onRefresh()
    }

    interface OnPushLoadMoreListener {
        fun onLoadMore()
    }

    private val headerView = TextView(context)
    private val footerView = TextView(context)
    /**
     * Movement under this many pixels does not start a drag, so taps and small jitters reach the
     * list.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    // 头部、底部的高度，也是松开后触发的距离
    private val triggerDistance = (56 * resources.displayMetrics.density).toInt()

    private var pullListener: OnPullRefreshListener? = null
    private var pushListener: OnPushLoadMoreListener? = null
    /**
     * While either flag is set no new drag starts, so a second refresh cannot be pulled before the
     * first ends.
     */
    private var refreshing = false
    private var loadingMore = false

    // 正数：头部拉出的距离；负数：底部推出的距离
    private var offset = 0
    /**
     * Set on every ACTION_DOWN, and dy is measured from here, so the offset includes the slop
     * travelled before the drag began.
     */
    private var downY = 0f
    private var dragging = false

    init {
        for (tv in arrayOf(headerView, footerView)) {
            tv.gravity = Gravity.CENTER
            tv.setTextColor(ContextCompat.getColor(context, R.color.ff999))
            addView(tv)
        }
        headerView.setText(R.string.swipe_pull_to_refresh)
        footerView.setText(R.string.swipe_push_to_load)
    }

    /** 被包裹的列表（布局里的子视图） */
    private val target: View?
        get() = (childCount - 1 downTo 0).map { getChildAt(it) }.firstOrNull { it !== headerView && it !== footerView }

    fun setOnPullRefreshListener(listener: OnPullRefreshListener?) {
        pullListener = listener
    }

    fun setOnPushLoadMoreListener(listener: OnPushLoadMoreListener?) {
        pushListener = listener
    }

    /** 显示或收起刷新头部；由代码调用时不回调 onRefresh */
    fun setRefreshing(refreshing: Boolean) {
        this.refreshing = refreshing
        headerView.setText(if (refreshing) R.string.swipe_refreshing else R.string.swipe_pull_to_refresh)
        // Hiding the header while loading more keeps the footer offset instead of snapping the
        // list back.
        setOffset(if (refreshing) triggerDistance else if (loadingMore) offset else 0)
    }

    /** 显示或收起加载更多底部；由代码调用时不回调 onLoadMore */
    fun setLoadMore(loadMore: Boolean) {
        loadingMore = loadMore
        footerView.setText(if (loadMore) R.string.swipe_loading else R.string.swipe_push_to_load)
        setOffset(if (loadMore) -triggerDistance else if (refreshing) offset else 0)
    }

    private fun setOffset(value: Int) {
        offset = value
        requestLayout()
    }

    /**
     * canScrollVertically(-1) false means the list is at its top, and (1) false at its bottom;
     * with no list, both edges count as reached.
     */
    private fun canChildScroll(direction: Int) = target?.canScrollVertically(direction) ?: false

    /** 按手指移动的方向判断能否开始拖动：下拉要列表到顶，上拉要列表到底 */
    private fun startDrag(dy: Float): Boolean {
        if (!isEnabled || refreshing || loadingMore) return false
        // Example: the finger moves down 30px with a slop of 24, a pull listener is set and the
        // list is at its top, so a pull starts. The same move with the list scrolled down stays
        // with the list.
        return (dy > touchSlop && pullListener != null && !canChildScroll(-1)) ||
            (dy < -touchSlop && pushListener != null && !canChildScroll(1))
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> if (!dragging) dragging = startDrag(ev.y - downY)
        }
        // Returning true takes the rest of the gesture from the list, so onTouchEvent gets the
        // moves from then on.
        return dragging
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> downY = ev.y
            MotionEvent.ACTION_MOVE -> {
                val dy = ev.y - downY
                if (!dragging) dragging = startDrag(dy)
                if (dragging) {
                    // 阻尼一半，最多拉出两倍头部高度
                    val d = (dy / 2).toInt().coerceIn(-2 * triggerDistance, 2 * triggerDistance)
                    if (dy > 0) {
                        headerView.setText(if (d >= triggerDistance) R.string.swipe_release_to_refresh else R.string.swipe_pull_to_refresh)
                    } else {
                        footerView.setText(if (-d >= triggerDistance) R.string.swipe_release_to_load else R.string.swipe_push_to_load)
                    }
                    setOffset(d)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val wasDragging = dragging
                dragging = false
                when {
                    !wasDragging -> {}
                    // Only a real ACTION_UP fires; a cancelled gesture falls to the reset branch
                    // even past the trigger.
                    ev.actionMasked == MotionEvent.ACTION_UP && offset >= triggerDistance -> {
                        setRefreshing(true)
                        pullListener?.onRefresh()
                    }
                    ev.actionMasked == MotionEvent.ACTION_UP && offset <= -triggerDistance -> {
                        setLoadMore(true)
                        pushListener?.onLoadMore()
                    }
                    else -> {
                        headerView.setText(R.string.swipe_pull_to_refresh)
                        footerView.setText(R.string.swipe_push_to_load)
                        setOffset(0)
                    }
                }
            }
        }
        // Always claiming the touch keeps move and up events coming here even when the list
        // ignored the down.
        return true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val w = MeasureSpec.makeMeasureSpec(measuredWidth - paddingLeft - paddingRight, MeasureSpec.EXACTLY)
        target?.measure(w, MeasureSpec.makeMeasureSpec(measuredHeight - paddingTop - paddingBottom, MeasureSpec.EXACTLY))
        // The header and footer get exactly the trigger height, which onLayout relies on to place
        // them flush against the list.
        val h = MeasureSpec.makeMeasureSpec(triggerDistance, MeasureSpec.EXACTLY)
        headerView.measure(w, h)
        footerView.measure(w, h)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val left = paddingLeft
        val right = r - l - paddingRight
        val top = paddingTop + offset
        val bottom = b - t - paddingBottom + offset
        target?.layout(left, top, right, bottom)
        // At offset 0 the header lies just above the list and the footer just below it; a positive
        // offset brings the header into view, a negative one the footer.
        headerView.layout(left, top - triggerDistance, right, top)
        footerView.layout(left, bottom, right, bottom + triggerDistance)
    }
}
