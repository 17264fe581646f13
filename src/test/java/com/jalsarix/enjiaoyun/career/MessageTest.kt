/*
 * Tests the messages tab and the invitation detail screen, and defines two top-level helpers for
 * the package: row lays a list out so that its rows exist, and text reads a TextView by id.
 * messagesTab hosts XiaoxiFragment in a TabHost, page waits for its three child pages and picks
 * one by type, and detail builds the detail activity from the intent that a click started. unread
 * asks for the unread count through the app's own Api call, so a test can compare the count before
 * and after opening or answering a message.
 */
package com.jalsarix.enjiaoyun.career

import com.jalsarix.enjiaoyun.TabHost
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.jalsarix.enjiaoyun.BackendRule
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.activity.InvitationDetailActivity
import com.jalsarix.enjiaoyun.activity.LoginActivity
import com.jalsarix.enjiaoyun.backend.str
import com.jalsarix.enjiaoyun.base.BaseActivity
import com.jalsarix.enjiaoyun.entity.MessageCountEntity
import com.jalsarix.enjiaoyun.entity.SystemMessageEntity
import com.jalsarix.enjiaoyun.fragment.XiaoxiChildFragment
import com.jalsarix.enjiaoyun.fragment.XiaoxiFragment
import com.jalsarix.enjiaoyun.interfaces.Cback
import com.jalsarix.enjiaoyun.net.Api
import com.jalsarix.enjiaoyun.nextStarted
import com.jalsarix.enjiaoyun.view.SuperSwipeRefreshLayout
import com.jalsarix.enjiaoyun.waitFor
import com.jeremyliao.liveeventbus.LiveEventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** Lays a list out so that its rows exist, and returns row [i]. */
fun row(list: View, i: Int): View {
    // Rows exist only after a layout pass, so the list is measured and laid out at a fixed 480 by
    // 2400, tall enough for the tenth row used below.
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 480, 2400)
    // A RecyclerView row is found by adapter position; for other groups the child index is used,
    // which matches the position only while the list starts at its first item.
    return (list as? RecyclerView)?.layoutManager?.findViewByPosition(i) ?: (list as android.view.ViewGroup).getChildAt(i)
}

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

/** Issue 10: the messages tab, a message's detail, answering an invitation. */
@RunWith(RobolectricTestRunner::class)
class MessageTest {
    @get:Rule val backend = BackendRule()

    // commitNow attaches the fragment at once, so its child pages can be waited for right after.
    private fun messagesTab(): Pair<TabHost, XiaoxiFragment> {
        val host = Robolectric.buildActivity(TabHost::class.java).setup().get()
        val tab = XiaoxiFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        return host to tab
    }

    private fun page(tab: XiaoxiFragment, type: String): XiaoxiChildFragment {
        // The three pages are created asynchronously; the wait covers all of them before any
        // lookup.
        waitFor { tab.childFragmentManager.fragments.size == 3 }
        // Every child fragment is cast, so any other kind of fragment there would fail here; pages
        // are told apart by type, "1" for system messages and "3" for invitations.
        return tab.childFragmentManager.fragments.map { it as XiaoxiChildFragment }.first { it.type == type }
    }

    private fun detail(intent: Intent) = Robolectric.buildActivity(InvitationDetailActivity::class.java, intent).setup().get()

    private fun unread(): Int {
        // -1 marks a count not yet received, since a real count is never negative.
        var count = -1
        Api.messgeCount(object : Cback<MessageCountEntity> {
            override fun onSuccess(data: MessageCountEntity) { count = data.data.unread }
            // Errors are ignored, so a failed request leaves -1 and the wait below never sees a
            // count.
            override fun onErr(errCode: String, errorDesc: String) {}
        })
        waitFor { count >= 0 }
        return count
    }

    @Test
    fun systemMessagesShowWithoutLoginWhileTheEnterprisePagesAskForIt() {
        val (host, tab) = messagesTab()
        // The system page loads with no one logged in, and with no user none of the ten messages
        // is read.
        val system = page(tab, "1")
        waitFor { system.dataLists.size == 10 }
        assertEquals("安全生产月活动", system.dataLists[0].title)
        assertTrue(system.dataLists.none { it.isRead })

        // the network gone, a pull to refresh ends with a message instead of spinning on
        backend.server.close()
        val swipe = system.requireView().findViewById<SuperSwipeRefreshLayout>(R.id.swipelayout)
        val t = SystemClock.uptimeMillis()
        // A drag down from y 20 to y 420 at x 50, with one shared down time, goes far enough to
        // start a refresh.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 20f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_MOVE to 420f,
                MotionEvent.ACTION_UP to 420f)) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50f, y, 0))
        }
        val header = swipe.getChildAt(0) as TextView
        // The header shows the refreshing text at once, goes back to the pull hint once the failed
        // request ends, and a network-error toast appears.
        assertEquals("正在刷新…", header.text)
        waitFor { header.text == "下拉刷新" }
        assertEquals("网络连接异常", ShadowToast.getTextOfLatestToast())

        // Moving to the third page while logged out starts the login screen and leaves that page
        // empty.
        tab.requireView().findViewById<ViewPager>(R.id.record_vp).currentItem = 2
        assertEquals(LoginActivity::class.java.name, nextStarted(host).component!!.className)
        assertTrue(page(tab, "3").dataLists.isEmpty())
    }

    @Test
    fun openingASystemMessageShowsItAndMarksItRead() {
        backend.loginAs()
        val before = unread()
        val (host, tab) = messagesTab()
        val system = page(tab, "1")
        waitFor { system.dataLists.size == 10 }
        val rows = system.requireView().findViewById<RecyclerView>(R.id.recyc_v)
        // "2" was read before (the last row of the first page), "11" not
        assertEquals(View.GONE, row(rows, 9).findViewById<View>(R.id.tv_message_flag).visibility)
        row(rows, 0).performClick()
        val intent = nextStarted(host)
        // The detail intent carries the page type of the row that was clicked.
        assertEquals("1", intent.getStringExtra("type"))
        val a = detail(intent)
        waitFor { a.text(R.id.tv_message_content) == "参与安全知识竞答，赢取学习积分。" }
        // A system message has no accept or refuse buttons.
        assertEquals(View.GONE, a.findViewById<View>(R.id.layout_operation).visibility)
        // Opening the message records 11 as read under user 10001, and the unread count drops by
        // exactly one.
        assertTrue(backend.state.obj("messageSystemRead").getAsJsonArray("10001").any { it.asString == "11" })
        assertEquals(before - 1, unread())
    }

    @Test
    fun acceptingAnInvitationBindsTheCompanyAndRefreshesTheCount() {
        backend.loginAs("13800000002")
        val before = unread()
        val (host, tab) = messagesTab()
        val invitations = page(tab, "3")
        waitFor { invitations.dataLists.size == 1 }
        row(invitations.requireView().findViewById(R.id.recyc_v), 0).performClick()
        val refreshed = ArrayList<Any>()
        val observer = Observer<Any> { refreshed.add(it) }
        // Registered before the detail activity is built, so an event it posts while loading is
        // caught.
        LiveEventBus.get<Any>("refreshMessageCount").observeForever(observer)
        val a = detail(nextStarted(host))
        waitFor { a.findViewById<View>(R.id.layout_operation).visibility == View.VISIBLE }
        // One event has been posted by the time the buttons show.
        assertEquals(1, refreshed.size)
        a.findViewById<View>(R.id.tv_invit_ty).performClick()
        waitFor { a.isFinishing }
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast())
        val user = backend.state.userByMobile("13800000002")!!
        // Accepting binds the company with companyStatus 2, records agree 1 on invitation 302 and
        // lowers the unread count by one.
        assertEquals("恩教示范安全科技有限公司" to "2", user.str("companyName") to user.str("companyStatus"))
        assertEquals("1", invitation("302").str("agree"))
        assertEquals(before - 1, unread())
        LiveEventBus.get<Any>("refreshMessageCount").removeObserver(observer)
    }

    @Test
    fun aBoundUserCannotAcceptButMayRefuseOnce() {
        backend.loginAs()
        val a = invitationDetail("301")
        waitFor { a.findViewById<View>(R.id.layout_operation).visibility == View.VISIBLE }
        a.findViewById<View>(R.id.tv_invit_ty).performClick()
        // Accepting is refused while a company is bound, and the screen stays open for another
        // answer.
        waitFor { ShadowToast.getTextOfLatestToast() == "您已绑定企业，请先解除绑定" }
        assertFalse(a.isFinishing)
        a.findViewById<View>(R.id.tv_invit_jj).performClick()
        waitFor { a.isFinishing }
        // Refusing records agree 0 and leaves the user's existing binding, status 2, untouched.
        assertEquals("0", invitation("301").str("agree"))
        assertEquals("2", backend.state.userByMobile("13800000001")!!.str("companyStatus"))
        // answered: no more buttons
        val again = invitationDetail("301")
        waitFor { again.text(R.id.tv_message_name) == "企业邀请" }
        assertEquals(View.GONE, again.findViewById<View>(R.id.layout_operation).visibility)
    }

    private fun invitation(id: String) =
        backend.state.array("messageEnterprise").map { it.asJsonObject }.first { it.str("id") == id }

    // Only the id of the ListBean is filled in, so anything else the screen shows comes from what
    // it loads for that id.
    private fun invitationDetail(id: String) = detail(Intent(RuntimeEnvironment.getApplication(), InvitationDetailActivity::class.java)
        .putExtra("type", "3").putExtra("detail", SystemMessageEntity.DataBean.ListBean(id, "", "", "", false)))
}
