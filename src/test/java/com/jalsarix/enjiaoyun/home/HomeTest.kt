/*
 * Robolectric tests cover the home tab fragment, the H5 page and its JavaScript bridge, the paged
 * news list and the service range screen, each against BackendRule's fake server. idle() drains
 * the main looper after steps that post work. started() turns the next started intent into its
 * class name and "url" extra, so one assertion checks both. h5() opens PublicH5Activity with a url
 * and a title. Changes to backend.state made while screens are live are done under a lock on that
 * state.
 */
package com.jalsarix.enjiaoyun.home

import com.jalsarix.enjiaoyun.TabHost
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalsarix.enjiaoyun.BackendRule
import com.jalsarix.enjiaoyun.MyApplication
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.activity.MainActivity
import com.jalsarix.enjiaoyun.activity.MoreDynamicListActivity
import com.jalsarix.enjiaoyun.activity.PublicH5Activity
import com.jalsarix.enjiaoyun.activity.ZaiXianKaoSiActivity
import com.jalsarix.enjiaoyun.backend.str
import com.jalsarix.enjiaoyun.base.BaseActivity
import com.jalsarix.enjiaoyun.dialog.ServiceDialog
import com.jalsarix.enjiaoyun.nextStarted
import com.jalsarix.enjiaoyun.utils.CommonUtils
import com.jalsarix.enjiaoyun.utils.SPUtils
import com.jalsarix.enjiaoyun.utils.UnicornManager
import com.jalsarix.enjiaoyun.version.activity.BrochurePageActivity
import com.jalsarix.enjiaoyun.version.activity.NewHomeFragment
import com.jalsarix.enjiaoyun.waitFor
import com.jeremyliao.liveeventbus.LiveEventBus
import com.smallbuer.jsbridge.core.BridgeWebView
import com.youth.banner.Banner
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** Issue 5: the home tab, the H5 page and its bridge, more news, the service range. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * Fake server; loginAs() returns the access token and state holds the JSON it serves.
     */
    @get:Rule val backend = BackendRule()

    /**
     * Runs the tasks queued on the main looper, such as a dialog being shown or a key event being
     * handled.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * component!! throws if the intent was implicit; each call consumes one started intent, so
     * calls must follow clicks one for one.
     */
    private fun started(a: Activity) = nextStarted(a).let { it.component!!.className to it.getStringExtra("url") }

    private fun h5(url: String, title: String): PublicH5Activity = Robolectric.buildActivity(PublicH5Activity::class.java,
        Intent(RuntimeEnvironment.getApplication(), PublicH5Activity::class.java).putExtra("url", url).putExtra("title", title))
        .setup().get()

    @Test
    fun homeShowsTheIndexAndOpensEachKindOfEntry() {
        backend.loginAs()
        // Set before the fragment is built, so it is in place when the home index is requested.
        SPUtils.put(MyApplication.appContext, "appId", "1")
        val host = Robolectric.buildActivity(TabHost::class.java).setup().get()
        val fragment = NewHomeFragment()
        // commitNow attaches the fragment at once, so requireView() works right after.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // Five news items mark that the index has loaded.
        waitFor { fragment.dataLists.size == 5 }
        val v = fragment.requireView()
        // the notice names the task of the other service, not the first task
        assertEquals("您在“职业技能培训”还有学习任务，点击上方下拉箭头可切换学习。", v.text(R.id.tvTaskName))
        assertEquals(listOf("危险货物运输安全", "应急救援基本知识", "防御性驾驶技术"),
            listOf(R.id.tvClassName1, R.id.tvClassName2, R.id.tvClassName3).map { v.text(it) })
        // Closing the task notice hides its whole layout.
        v.findViewById<View>(R.id.ivTaskClose).performClick()
        assertEquals(View.GONE, v.findViewById<View>(R.id.layoutTask).visibility)

        val h5 = PublicH5Activity::class.java.name
        val banner = v.findViewById<Banner>(R.id.home_banner)
        // Measuring at 320x160 lets the banner create its item views; the first child of its first
        // child is the first banner image.
        banner.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(160, View.MeasureSpec.EXACTLY))
        (banner.getChildAt(0) as ViewGroup).getChildAt(0).performClick()
        assertEquals(h5 to "https://www.app.example/h5/registration", started(host))
        v.findViewById<View>(R.id.ivClassImage2).performClick()
        assertEquals(h5 to "https://www.app.example/h5/open-class?id=2", started(host))
        // A news row is built straight from the adapter; the first row opens the news page with
        // id=1.
        fragment.adapter.getView(0, null, v.findViewById<ListView>(R.id.listview)).performClick()
        assertEquals(h5 to "https://www.app.example/h5/news?id=1", started(host))
        v.findViewById<View>(R.id.tvHomeNewsMore).performClick()
        assertEquals(MoreDynamicListActivity::class.java.name, started(host).first)
        v.findViewById<View>(R.id.ivHomeExam).performClick()
        assertEquals(ZaiXianKaoSiActivity::class.java.name, started(host).first)
        // the arrow the task notice points to opens the service range
        v.findViewById<View>(R.id.ivToBrochure).performClick()
        assertEquals(BrochurePageActivity::class.java.name, started(host).first)
        // A counter snapshot, so the check is that one click adds exactly one open request.
        val asked = UnicornManager.openRequests
        v.findViewById<View>(R.id.ivKehu).performClick()
        assertEquals(asked + 1, UnicornManager.openRequests)

        // "refreshHome" reloads what the server has now
        synchronized(backend.state) { backend.state.array("homeNews").remove(0) }
        // Posting on the "refreshHome" key makes the fragment fetch the index again.
        LiveEventBus.get<Any>("refreshHome").post("refresh")
        // With the first item removed on the server, the item that was second is now first.
        waitFor { fragment.dataLists[0].title == "2024年度继续教育开班通知" }
    }

    @Test
    fun h5PageCarriesTheTokenAndItsBridgeUploadsAnAlbumPhoto() {
        val token = backend.loginAs()
        val url = "https://www.app.example/h5/registration"
        val a = h5(url, "立即报名")
        val web = a.findViewById<BridgeWebView>(R.id.publicWebView)
        // The token is appended as an access-token query, e.g. ".../registration?access-token="
        // followed by the token.
        assertEquals("$url?access-token=$token", shadowOf(web).lastLoadedUrl)
        assertEquals("立即报名", a.window.decorView.text(R.id.tvTitle))
        // Loads the same URL through OkHttp to read the HTML the fake server returns for it.
        val html = OkHttpClient().newCall(Request.Builder().url(shadowOf(web).lastLoadedUrl).build()).execute().body()!!.string()
        // The page shows the signed-in person and asks the bridge for a photo with callback name
        // onPhoto.
        assertTrue(html.contains("报名人：张三") && html.contains("bridge('openCameraOrAlbum', null, 'onPhoto')"))

        // the page asks for a photo; the album answers with one, which is uploaded and its id handed back
        (shadowOf(web).getJavascriptInterface(BridgeWebView.INTERFACE_NAME) as BridgeWebView.PageBridge)
            .callHandler("openCameraOrAlbum", "", "onPhoto")
        // Lets the bridge handler show its photo source dialog.
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_photo_album).performClick()
        // Choosing the album starts an ACTION_PICK intent.
        val pick = nextStarted(a)
        assertEquals(Intent.ACTION_PICK, pick.action)
        // A 40x30 PNG in the cache dir is the photo the album returns.
        val photo = File(a.cacheDir, "photo.png").also { ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", it) }
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // Uploading is asynchronous; the wait ends once JavaScript calling onPhoto has been
        // evaluated.
        waitFor { shadowOf(web).lastEvaluatedJavascript?.contains("onPhoto") == true }
        // single() fails unless exactly one upload was stored.
        val uuid = synchronized(backend.state) { backend.state.obj("homeUploads").keySet().single() }
        assertEquals("10001", backend.state.obj("homeUploads").getAsJsonObject(uuid).str("userId"))
        // The uploaded id is passed back to the page as a quoted string.
        assertTrue(shadowOf(web).lastEvaluatedJavascript.contains("\"$uuid\""))
    }

    @Test
    fun backGoesBackInThePageBeforeClosingIt() {
        val a = h5("https://www.app.example/h5/open-class/list", "公开课")
        val web = a.findViewById<BridgeWebView>(R.id.publicWebView)
        val page = shadowOf(web)
        // The shadow WebView records no history on its own, so each loaded page is pushed by hand.
        page.pushEntryToHistory(page.lastLoadedUrl)
        // a link of the page opens in the same view
        page.webViewClient.shouldOverrideUrlLoading(web, "https://www.app.example/h5/open-class?id=2")
        // The link loads in the same WebView instead of starting an activity.
        assertEquals("https://www.app.example/h5/open-class?id=2", page.lastLoadedUrl)
        // With two history entries, back can go back in the page exactly once.
        page.pushEntryToHistory(page.lastLoadedUrl)
        // a WeChat payment link on a device without WeChat: a message, and the page stays
        shadowOf(a.application).checkActivities(true)
        page.webViewClient.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=wx1")
        shadowOf(a.application).checkActivities(false)
        assertEquals("未安装微信!", ShadowToast.getTextOfLatestToast())
        // A full back press: key down, key up, then the looper is drained.
        fun back() {
            a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
            idle()
        }
        back()
        // The first press goes back in the page and leaves the activity open.
        assertEquals(1, page.goBackInvocations)
        assertFalse(a.isFinishing)
        back()
        // With no history left, the second press closes the screen.
        assertTrue(a.isFinishing)
    }

    @Test
    fun moreNewsLoadsPageAfterPageUntilTheEnd() {
        val a = Robolectric.buildActivity(MoreDynamicListActivity::class.java).setup().get()
        val list = a.findViewById<ListView>(R.id.more_dynamic_list)
        // The first page holds ten items.
        waitFor { a.dataLists.size == 10 }
        fun pushUp() {
            // Scrolls to the last row so the swipe layout treats the drag as a pull up from the
            // bottom.
            list.setSelection(list.count - 1)
            idle()
            val swipe = a.swipeLayout
            // All four events share this time as both down time and event time.
            val t = SystemClock.uptimeMillis()
            // The drag starts 20px above the layout's bottom and ends 400px higher.
            val y = swipe.height - 20f
            for ((action, at) in listOf(MotionEvent.ACTION_DOWN to y, MotionEvent.ACTION_MOVE to y - 40, MotionEvent.ACTION_MOVE to y - 400,
                    MotionEvent.ACTION_UP to y - 400)) {
                swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50f, at, 0))
            }
        }
        pushUp()
        // The second page adds two items, 10 + 2 = 12.
        waitFor { a.dataLists.size == 12 }
        assertEquals("平台上线公告", a.dataLists.last().title)
        // past the end nothing is added, and the next push asks for the same page again
        pushUp()
        waitFor { ShadowToast.getTextOfLatestToast() == "没有更多了" }
        // The page number stays 2, so the next pull asks for the page after 2 again.
        assertEquals(2, a.pageNumber)
        assertEquals(12, a.dataLists.size)
        // The twelfth row (index 11) opens its news page, id=12.
        a.adapter.getView(11, null, list).performClick()
        assertEquals(PublicH5Activity::class.java.name to "https://www.app.example/h5/news?id=12", started(a))
    }

    @Test
    fun serviceRangeShowsTipsAndEntersAService() {
        val a = Robolectric.buildActivity(BrochurePageActivity::class.java).setup().get()
        val list = a.findViewById<ListView>(R.id.brochure_list)
        // Two services are listed once loaded.
        waitFor { list.adapter.count == 2 }
        a.findViewById<View>(R.id.tv_brochure_tips).performClick()
        idle()
        // The tips open as a ServiceDialog under the tag "service".
        val tips = a.supportFragmentManager.findFragmentByTag("service") as ServiceDialog
        assertEquals(2, tips.requireView().findViewById<RecyclerView>(R.id.recyclerViewTips).adapter!!.itemCount)
        tips.dismiss()
        // Lets the dismissal finish before the list is tapped.
        idle()
        // an H5 service opens its page over this one and becomes the current service
        list.adapter.getView(1, null, list).performClick()
        assertEquals(PublicH5Activity::class.java.name to "https://www.app.example/h5/service?appId=2", started(a))
        assertEquals("2", CommonUtils.appId)
        assertFalse(a.isFinishing)
        // the app's own service goes to the main screen in this one's place
        list.adapter.getView(0, null, list).performClick()
        assertEquals(MainActivity::class.java.name, started(a).first)
        assertEquals("1", CommonUtils.appId)
        assertTrue(a.isFinishing)
    }
}
