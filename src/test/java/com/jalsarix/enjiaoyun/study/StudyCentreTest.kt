/*
 * Hosts NewXueXiFragment in a TabHost activity and drives the study list row by row, checking
 * which screen, dialog or backend change each course status leads to. open logs in, adds the
 * fragment and waits for the list to fill. The row helper binds a fresh view for a study id
 * through the adapter, so its click listeners act on that course. dialog searches the fragment's
 * child manager and then the host's manager for the last DialogFragment still added and not being
 * removed, and throughDialog taps a row, waits for text in that dialog and confirms it. Tests also
 * edit backend.state between steps to change what the server answers next.
 */
package com.jalsarix.enjiaoyun.study

import com.jalsarix.enjiaoyun.TabHost
import android.os.Bundle
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.alibaba.security.rp.RPSDK
import com.google.android.material.tabs.TabLayout
import com.jalsarix.enjiaoyun.BackendRule
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.activity.AuthenticationUploadActivity
import com.jalsarix.enjiaoyun.activity.CashierActivity
import com.jalsarix.enjiaoyun.activity.OfflineSignActivity
import com.jalsarix.enjiaoyun.activity.PublicH5Activity
import com.jalsarix.enjiaoyun.activity.SignPadActivity
import com.jalsarix.enjiaoyun.activity.VideoXueXiListActivity
import com.jalsarix.enjiaoyun.activity.WoYaoXueXiActivity
import com.jalsarix.enjiaoyun.activity.ZaiXianKaoSiActivity
import com.jalsarix.enjiaoyun.backend.str
import com.jalsarix.enjiaoyun.base.BaseActivity
import com.jalsarix.enjiaoyun.dialog.AttentionDialog
import com.jalsarix.enjiaoyun.dialog.CouponShowDialog
import com.jalsarix.enjiaoyun.entity.StudyIndexEntity
import com.jalsarix.enjiaoyun.nextStarted
import com.jalsarix.enjiaoyun.version.activity.NewBaiDuAuthActivity
import com.jalsarix.enjiaoyun.version.activity.NewXueXiFragment
import com.jalsarix.enjiaoyun.visibleTexts
import com.jalsarix.enjiaoyun.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Issue 6: the study centre tab and my courses, each branch from its row. */
@RunWith(RobolectricTestRunner::class)
class StudyCentreTest {
    @get:Rule val backend = BackendRule()
    private lateinit var host: TabHost
    private lateinit var fragment: NewXueXiFragment

    /**
     * firstOrNull gives null once a study is gone, which the delete check relies on.
     */
    private fun study(id: String) = backend.state.array("studies").map { it.asJsonObject }.firstOrNull { it.str("studyId") == id }
    private fun list() = fragment.requireView().findViewById<ListView>(R.id.comm_list)
    /**
     * The adapter's items are StudyIndexEntity.DataBean, and their studyIds in order give the
     * positions the row lookup uses.
     */
    private fun ids() = (0 until list().adapter.count).map { (list().adapter.getItem(it) as StudyIndexEntity.DataBean).studyId }

    private fun open() {
        backend.loginAs()
        host = Robolectric.buildActivity(TabHost::class.java).setup().get()
        fragment = NewXueXiFragment()
        // commitNow attaches the fragment synchronously, so requireView works in the wait that
        // follows.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        waitFor { list().adapter.count > 0 }
    }

    /** A freshly bound row of the course, its listeners acting on it. */
    private fun row(id: String): View = list().adapter.getView(ids().indexOf(id), null, list())

    /** The dialog on top: the fragment's own, or one the shared utils put on the screen. */
    private fun dialog() = (fragment.childFragmentManager.fragments + host.supportFragmentManager.fragments)
        .filterIsInstance<DialogFragment>().lastOrNull { it.isAdded && !it.isRemoving }

    /**
     * The continue-learning button is the default, and the pay, coupon and delete buttons are
     * passed explicitly.
     */
    private fun tapThrough(id: String, view: Int = R.id.tv_continue_learning) = row(id).findViewById<View>(view).performClick()
    /**
     * The !! fails the test at once if no dialog is showing when a confirm is expected.
     */
    private fun confirm() = dialog()!!.requireView().findViewById<View>(R.id.tv_common_toast_qr).performClick()
    /**
     * The check is true only when a dialog with a view is up and some visible text contains the
     * given text. A missing dialog or view reads as false, so the wait keeps polling.
     */
    private fun dialogShows(text: String) = waitFor { dialog()?.view?.let { v -> visibleTexts(v).any { text in it } } == true }
    private fun throughDialog(id: String, text: String) {
        tapThrough(id)
        dialogShows(text)
        confirm()
    }

    /**
     * The first tab lists all 13 courses, tab 2 keeps only course 111, and tab 1 keeps 12 of them.
     */
    @Test fun listShowsEachStatusActionAndTabsFilter() {
        open()
        assertEquals(13, ids().size)
        assertTrue(visibleTexts(row("102")).containsAll(listOf("去支付", "领券", "¥299.00")))
        assertTrue(visibleTexts(row("111")).contains("删除课程"))
        assertTrue(visibleTexts(row("104")).contains("上课时间：2030-06-01 09:00\n上课地点：培训中心302教室"))
        val tabs = fragment.requireView().findViewById<TabLayout>(R.id.study_navigation)
        tabs.getTabAt(2)!!.select()
        waitFor { ids() == listOf("111") }
        tabs.getTabAt(1)!!.select()
        waitFor { ids().size == 12 }
    }

    @Test fun eachStatusOpensItsScreen() {
        open()
        // Each pair maps a course in a given status to the activity its continue button must
        // start. Courses 110 and 103 are left out of the studyId extra check.
        for ((id, screen) in listOf("101" to VideoXueXiListActivity::class.java, "104" to OfflineSignActivity::class.java,
                "103" to ZaiXianKaoSiActivity::class.java, "105" to SignPadActivity::class.java, "110" to PublicH5Activity::class.java)) {
            tapThrough(id)
            val intent = nextStarted(host)
            // The course id is the assertion message, so a failure names the course that opened
            // the wrong screen.
            assertEquals(id, screen.name, intent.component!!.className)
            if (id != "110" && id != "103") assertEquals(id, intent.getStringExtra("studyId"))
        }
        tapThrough("102", R.id.tv_to_pay)
        assertEquals("102", nextStarted(host).getStringExtra("studyId"))
        // payType 1: the order's H5 pay page
        tapThrough("113", R.id.tv_to_pay)
        assertTrue(nextStarted(host).getStringExtra("url")!!.endsWith("/order/pay-page?order_id=9003"))
        // -3: after the dialog, the comparison review upload
        throughDialog("107", "人脸比对未通过")
        val upload = nextStarted(host)
        assertEquals(AuthenticationUploadActivity::class.java.name, upload.component!!.className)
        assertEquals("2", upload.getStringExtra("typeId"))
    }

    @Test fun realPersonCheckGoesByTheServersType() {
        open()
        // type 1: the RPSDK stand-in passes and the ticket is fetched
        throughDialog("109", "学习前需完成实人认证")
        dialogShows("实人认证通过")
        confirm()
        // the pass opens the course; it waits for the check again for the cases below
        val study = study("109")!!
        // Confirming the pass moves study 109 to status 1. Setting it back to -1 makes the same
        // row ask for the check again.
        waitFor { study.get("studyStatus").asInt == 1 }
        study.addProperty("studyStatus", -1)
        // a failed check is explained (auth/mistake) and reported (than-failure)
        RPSDK.setNextResult(RPSDK.AUDIT.AUDIT_FAIL, "3")
        throughDialog("109", "学习前需完成实人认证")
        dialogShows("（第1次）")
        waitFor { backend.state.array("accountThanFailures").any { it.asJsonObject.str("code") == "3" } }
        confirm()
        // any other type: the Baidu check
        backend.state.obj("studyAuthTypeOfUse").addProperty("type", 2)
        throughDialog("109", "学习前需完成实人认证")
        val baidu = nextStarted(host)
        assertEquals(NewBaiDuAuthActivity::class.java.name, baidu.component!!.className)
        assertEquals(2, baidu.getIntExtra("type", 0))
    }

    @Test fun attentionCouponAndDelete() {
        open()
        // The first press leads to AttentionDialog showing the service account's name. Once user
        // 10001 is in studyWxFollowers, the same press moves study 106 to status 1.
        throughDialog("106", "请先关注服务号，以便接收学习通知")
        waitFor { dialog() is AttentionDialog }
        assertTrue(visibleTexts(dialog()!!.requireView()).any { "enjiaoyun_fw" in it })
        // once followed, the step is passed
        backend.state.array("studyWxFollowers").add("10001")
        throughDialog("106", "请先关注服务号，以便接收学习通知")
        waitFor { study("106")!!.get("studyStatus").asInt == 1 }

        tapThrough("102", R.id.tv_to_coupon)
        waitFor { dialog() is CouponShowDialog }
        confirm()
        // Confirming the coupon lowers course 102's fee from 299.00 to 249.00, first in the
        // backend and then in a freshly bound row.
        waitFor { study("102")!!.str("fee") == "249.00" }
        waitFor { visibleTexts(row("102")).contains("¥249.00") }

        tapThrough("111", R.id.tv_to_delete)
        // Deleting course 111 removes it from both the list and the backend, so study() returns
        // null for it.
        waitFor { !ids().contains("111") }
        assertEquals(null, study("111"))
    }

    @Test fun myCoursesListsTheUsersCourses() {
        backend.loginAs()
        val a = Robolectric.buildActivity(WoYaoXueXiActivity::class.java).setup().get()
        // The count label must show the 13 courses. Row 4 is the signature course, and its
        // continue button starts SignPadActivity with the course name.
        waitFor { a.findViewById<TextView>(R.id.tv_xx_count).text == "我的岗位（13）" }
        val list = a.findViewById<ListView>(R.id.xx_detail)
        list.adapter.getView(4, null, list).findViewById<View>(R.id.tv_continue_learning).performClick()
        val intent = nextStarted(a)
        assertEquals(SignPadActivity::class.java.name, intent.component!!.className)
        assertEquals("焊工作业培训", intent.getStringExtra("studyName"))
    }
}
