package com.jalsarix.enjiaoyun.ui

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.PagerAdapter
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.dialog.ComTimerToastDialog
import com.jalsarix.enjiaoyun.dialog.ComToastDialog
import com.jalsarix.enjiaoyun.dialog.ComTwoToastDialog
import com.jalsarix.enjiaoyun.dialog.SingleToastDialog
import com.jalsarix.enjiaoyun.interfaces.ResponseListener
import com.jalsarix.enjiaoyun.view.NoScrollViewPager
import com.jalsarix.enjiaoyun.view.SuperSwipeRefreshLayout
import com.jalsarix.enjiaoyun.visibleTexts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class UiTest {
    private val answers = ArrayList<Any>()
    private fun <T : Any> recorder() = object : ResponseListener<T> {
        override fun response(data: T) {
            answers.add(data)
        }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun show(d: DialogFragment): View {
        val a = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        d.show(a.supportFragmentManager, "t")
        idle()
        return d.dialog!!.window!!.decorView
    }

    private fun click(root: View, id: Int) {
        root.findViewById<View>(id).performClick()
        idle()
    }

    @Test
    fun toastDialogsReportTheAnswerThroughSetRsp() {
        val com = ComToastDialog.newInstance("确定要交卷吗?").apply { setRsp(recorder()) }
        var root = show(com)
        assertTrue(visibleTexts(root).containsAll(listOf("确定要交卷吗?", "取消", "确定")))
        click(root, R.id.tv_common_toast_cancel)
        assertFalse(com.isAdded)

        val com2 = ComToastDialog.newInstance("确定拨号：123").apply { setRsp(recorder()) }
        click(show(com2), R.id.tv_common_toast_qr)

        // left reports true, right false
        val two = ComTwoToastDialog.newInstance("如果退出，下次将重新学习", "退出", "继续学习").apply { setRsp(recorder()) }
        root = show(two)
        assertEquals("退出", root.findViewById<TextView>(R.id.tv_left).text)
        click(root, R.id.tv_right)
        val two2 = ComTwoToastDialog.newInstance("", "去提交", "下次重学").apply { setRsp(recorder()) }
        click(show(two2), R.id.tv_left)

        val single = SingleToastDialog.newInstance(null, "我知道了").apply { setRsp(recorder()) }
        root = show(single)
        assertEquals("我知道了", root.findViewById<TextView>(R.id.tv_common_toast_qr).text)
        click(root, R.id.tv_common_toast_qr)
        assertFalse(single.isAdded)
        val single2 = SingleToastDialog.newInstance("实人认证通过", "我知道了").apply { rsp = recorder() }
        click(show(single2), R.id.tv_common_toast_qr)

        assertEquals(listOf(false, true, false, true, true, true), answers)
    }

    @Test
    fun timerDialogConfirmsWhenTheCountdownEnds() {
        val d = ComTimerToastDialog.newInstance("请进行人脸验证", 3)
        val root = show(d)
        d.setRsp(recorder())
        val ok = root.findViewById<TextView>(R.id.tv_common_toast_qr)
        assertEquals("确定(3s)", ok.text)
        assertEquals(View.GONE, root.findViewById<View>(R.id.tv_common_toast_cancel).visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals("确定(1s)", ok.text)
        assertTrue(answers.isEmpty())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(listOf<Any>(true), answers)
        assertFalse(d.isAdded)

        // without seconds it waits for the click, and answers once
        val d2 = ComTimerToastDialog.newInstance("请进行人脸验证", 0)
        val root2 = show(d2)
        d2.setRsp(recorder())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals(1, answers.size)
        click(root2, R.id.tv_common_toast_qr)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals(listOf<Any>(true, true), answers)
    }

    private fun drag(v: View, x0: Float, y0: Float, x1: Float, y1: Float) {
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0))
        for (i in 1..10) {
            val f = i / 10f
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * f, y0 + (y1 - y0) * f, 0))
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x1, y1, 0))
        idle()
    }

    private fun swipeLayout(list: (Activity) -> View): SuperSwipeRefreshLayout {
        val a = Robolectric.buildActivity(Activity::class.java).setup().get()
        val layout = SuperSwipeRefreshLayout(a)
        layout.addView(list(a), ViewGroup.LayoutParams(-1, -1))
        layout.setOnPullRefreshListener(object : SuperSwipeRefreshLayout.OnPullRefreshListener {
            override fun onRefresh() { answers.add("refresh") }
        })
        layout.setOnPushLoadMoreListener(object : SuperSwipeRefreshLayout.OnPushLoadMoreListener {
            override fun onLoadMore() { answers.add("more") }
        })
        a.setContentView(layout)
        idle()
        return layout
    }

    @Test
    fun swipeLayoutFiresRefreshAndLoadMore() {
        val s = swipeLayout { ListView(it) }
        drag(s, 50f, 20f, 50f, 60f)         // too short: springs back
        assertTrue(answers.isEmpty())
        drag(s, 50f, 20f, 50f, 300f)
        assertEquals(listOf<Any>("refresh"), answers)
        assertTrue(s.isRefreshing())
        drag(s, 50f, 300f, 50f, 20f)        // no load-more while refreshing
        assertEquals(1, answers.size)
        s.setRefreshing(false)
        drag(s, 50f, 300f, 50f, 20f)
        assertEquals(listOf<Any>("refresh", "more"), answers)
        s.setLoadMore(false)
        drag(s, 50f, 20f, 50f, 300f)
        assertEquals(listOf<Any>("refresh", "more", "refresh"), answers)
    }

    @Test
    fun swipeLayoutPullsOnlyWhenTheListIsAtTheTop() {
        // a list scrolled down a little: it can still scroll up but not down
        val s = swipeLayout {
            object : View(it) {
                override fun canScrollVertically(direction: Int) = direction < 0
            }
        }
        drag(s, 50f, 20f, 50f, 300f)
        assertTrue(answers.isEmpty())
        drag(s, 50f, 300f, 50f, 20f)
        assertEquals(listOf<Any>("more"), answers)
    }

    @Test
    fun noScrollViewPagerIgnoresSwipesButStillPagesFromCode() {
        val a = Robolectric.buildActivity(Activity::class.java).setup().get()
        val pager = NoScrollViewPager(a)
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = 3
            override fun isViewFromObject(view: View, o: Any) = view === o
            override fun instantiateItem(container: ViewGroup, position: Int): Any =
                TextView(a).also { it.text = "页$position"; container.addView(it) }
            override fun destroyItem(container: ViewGroup, position: Int, o: Any) = container.removeView(o as View)
        }
        a.setContentView(pager)
        idle()
        val w = pager.width.toFloat()
        pager.setNoScroll(true)
        drag(pager, w * 0.9f, 100f, w * 0.1f, 100f)
        assertEquals(0, pager.currentItem)
        pager.setCurrentItem(1, false)
        assertEquals(1, pager.currentItem)

        pager.setNoScroll(false)
        drag(pager, w * 0.9f, 100f, w * 0.1f, 100f)
        assertEquals(2, pager.currentItem)
    }
}
