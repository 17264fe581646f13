package com.jalsarix.enjiaoyun.core

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Process
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalsarix.enjiaoyun.MyApplication
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.adapter.CommonAdapter
import com.jalsarix.enjiaoyun.adapter.ViewHolder
import com.jalsarix.enjiaoyun.base.BaseActivity
import com.jalsarix.enjiaoyun.base.BaseSwipeCommonActivity
import com.jalsarix.enjiaoyun.utils.AppManager
import com.jalsarix.enjiaoyun.utils.CommonUtils
import com.jalsarix.enjiaoyun.utils.SPUtils
import com.jalsarix.enjiaoyun.utils.decoration.StickyItemDecoration
import com.jalsarix.enjiaoyun.view.SuperSwipeRefreshLayout
import com.jalsarix.enjiaoyun.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowProcess

@RunWith(RobolectricTestRunner::class)
class CoreTest {

    /** A plain screen on the app's base activity. */
    open class PlainActivity : BaseActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
        }

        override fun initViews() {}
        override fun clickButton(v: View) {}
    }

    /** A list screen on the swipe base whose "server" answers one row per page. */
    class PagedActivity : BaseSwipeCommonActivity<String>() {
        val requests = ArrayList<String>()
        lateinit var layout: SuperSwipeRefreshLayout

        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
        }

        override fun setContentView() {
            layout = SuperSwipeRefreshLayout(this)
            layout.addView(ListView(this))
            setContentView(layout)
            swipeLayout = layout
        }

        override fun initMyViews() {
            adapter = object : CommonAdapter<String>(this, dataLists, android.R.layout.simple_list_item_1) {
                override fun convert(helper: ViewHolder, item: String) {
                    (helper.convertView as TextView).text = item
                }
            }
            (layout.getChildAt(layout.childCount - 1) as ListView).adapter = adapter
        }

        override fun getRefreshData() = answer("refresh")
        override fun getLoadMoreData() = answer("more")

        private fun answer(kind: String) {
            requests.add("$kind$pageNumber")
            stopRefreshAndLoad()
            updateData(listOf("row$pageNumber"))
        }

        override fun clickButton(v: View) {}
    }

    /** Drags a finger vertically across [view] by [dy] pixels. */
    private fun drag(view: View, dy: Float) {
        val t = SystemClock.uptimeMillis()
        val y = if (dy > 0) 20f else view.height - 20f
        for ((action, at) in listOf(MotionEvent.ACTION_DOWN to y, MotionEvent.ACTION_MOVE to y + dy / 8,
                MotionEvent.ACTION_MOVE to y + dy, MotionEvent.ACTION_UP to y + dy)) {
            val ev = MotionEvent.obtain(t, t, action, 50f, at, 0)
            view.dispatchTouchEvent(ev)
            ev.recycle()
        }
        waitFor { true }
    }

    @Test
    fun spUtilsKeepsWhatTheAppStores() {
        val ctx = MyApplication.appContext
        assertFalse(CommonUtils.loadToken())
        SPUtils.put(ctx, "token", "t-1")
        SPUtils.put(ctx, "appId", "7")
        assertTrue(CommonUtils.loadToken())
        assertEquals("7", CommonUtils.appId)
        // A profile field the server left out falls back to the default.
        SPUtils.put(ctx, "idCard", "110101199001011234")
        SPUtils.put(ctx, "idCard", null)
        assertEquals("", SPUtils[ctx, "idCard", ""])
        SPUtils.put(ctx, "count", 3)
        SPUtils.put(ctx, "flag", true)
        SPUtils.put(ctx, "time", 5L)
        assertEquals(listOf<Any>(3, true, 5L), listOf(SPUtils.get(ctx, "count", 0), SPUtils.get(ctx, "flag", false), SPUtils.get(ctx, "time", 0L)))
        CommonUtils.uninstallUser()
        assertFalse(CommonUtils.loadToken())
    }

    @Test
    fun swipeBaseLoadsFirstPageThenPagesAndRefreshResets() {
        val controller = Robolectric.buildActivity(PagedActivity::class.java).setup()
        val a = controller.get()
        assertEquals(listOf("refresh1"), a.requests)
        drag(a.layout, -300f)
        drag(a.layout, -300f)
        assertEquals(listOf("refresh1", "more2", "more3"), a.requests)
        assertEquals(listOf("row1", "row2", "row3"), a.dataLists)
        drag(a.layout, 300f)
        assertEquals("refresh1", a.requests.last())
        assertEquals(listOf("row1"), a.dataLists)
        // Coming back reloads only when the screen asks for it.
        controller.pause().resume()
        assertEquals(4, a.requests.size)
        a.isAlwaysRefresh = true
        controller.pause().resume()
        assertEquals(5, a.requests.size)
    }

    @Test
    fun stickyHeaderIsTheCurrentGroupsHeader() {
        val a = Robolectric.buildActivity(Activity::class.java).setup().get()
        val bound = ArrayList<Int>()
        // Every fifth row (0, 5, 10, …) heads its group.
        val rv = RecyclerView(a)
        rv.layoutManager = LinearLayoutManager(a)
        rv.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = 40
            override fun getItemViewType(position: Int) = if (position % 5 == 0) 1 else 2
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val v = TextView(a)
                v.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40)
                v.tag = viewType == 1
                return object : RecyclerView.ViewHolder(v) {}
            }
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                bound.add(position)
            }
        }
        rv.addItemDecoration(StickyItemDecoration())
        a.setContentView(rv)
        val canvas = Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888))
        for ((top, header) in listOf(3 to 0, 7 to 5, 10 to 10, 14 to 10)) {
            (rv.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(top, 0)
            waitFor { true }
            bound.clear()
            rv.draw(canvas)
            assertEquals("first row $top", listOf(header), bound)
        }
    }

    @Test
    fun appExitFinishesEveryOpenScreen() {
        ShadowProcess.clearKilledProcesses()
        val first = Robolectric.buildActivity(PlainActivity::class.java).setup().get()
        val second = Robolectric.buildActivity(PlainActivity::class.java).setup().get()
        AppManager.getAppManager().AppExit(first, true)
        assertTrue(first.isFinishing && second.isFinishing)
        assertFalse(ShadowProcess.wasKilled(Process.myPid()))
        val third = Robolectric.buildActivity(PlainActivity::class.java).setup().get()
        AppManager.getAppManager().AppExit(null, false)
        assertTrue(third.isFinishing)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }
}
