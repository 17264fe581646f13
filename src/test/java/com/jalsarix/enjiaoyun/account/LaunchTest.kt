package com.jalsarix.enjiaoyun.account

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.viewpager.widget.ViewPager
import com.jalsarix.enjiaoyun.BackendRule
import com.jalsarix.enjiaoyun.MyApplication
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.activity.LoginActivity
import com.jalsarix.enjiaoyun.activity.MainActivity
import com.jalsarix.enjiaoyun.activity.SplashActivity
import com.jalsarix.enjiaoyun.activity.WelcomeActivity
import com.jalsarix.enjiaoyun.backend.str
import com.jalsarix.enjiaoyun.dialog
import com.jalsarix.enjiaoyun.dialogText
import com.jalsarix.enjiaoyun.dialog.SingleToastDialog
import com.jalsarix.enjiaoyun.fragment.MineFragment
import com.jalsarix.enjiaoyun.fragment.XiaoxiFragment
import com.jalsarix.enjiaoyun.nextStarted
import com.jalsarix.enjiaoyun.utils.SPUtils
import com.jalsarix.enjiaoyun.version.activity.NewHomeFragment
import com.jalsarix.enjiaoyun.version.activity.NewManageFragment
import com.jalsarix.enjiaoyun.version.activity.NewXueXiFragment
import com.jalsarix.enjiaoyun.visibleTexts
import com.jalsarix.enjiaoyun.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Types into a field of this screen. */
fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

/**
 * Clicks go through performClick, so a view's listeners run just as for a tap.
 */
fun Activity.click(id: Int) = findViewById<View>(id).performClick()

/**
 * Reads the token the login screens and loginAs store, or an empty string when none is stored.
 */
fun token() = SPUtils.get(MyApplication.appContext, "token", "") as String

/** Issue 3: the launch as a user meets it. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @get:Rule val backend = BackendRule()

    /**
     * The welcome screen must finish within one simulated second and start exactly one screen; its
     * class name is returned.
     */
    private fun splashTarget(): String {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertTrue(welcome.isFinishing)
        return shadowOf(welcome).nextStartedActivity.component!!.className
    }

    @Test fun splashThenPasswordLogin() {
        assertEquals(LoginActivity::class.java.name, splashTarget())
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.type(R.id.tv_old_mobile, "13800000001")
        // "abc00000" is a wrong password for this seeded user; "abc12345" is the right one below.
        login.type(R.id.et_login_pass, "abc00000")
        login.click(R.id.tv_account_login)
        assertEquals("请阅读并同意《使用协议》和《隐私政策》", ShadowToast.getTextOfLatestToast())
        login.findViewById<CheckBox>(R.id.checkBox).isChecked = true
        login.click(R.id.tv_account_login)
        waitFor { ShadowToast.getTextOfLatestToast() == "密码错误" }
        assertEquals("", token())
        // a password login takes the account's state as a code login does: a blocked account only sees why
        login.type(R.id.tv_old_mobile, "13800000003")
        login.type(R.id.et_login_pass, "abc12345")
        login.click(R.id.tv_account_login)
        waitFor { login.supportFragmentManager.fragments.any { it is SingleToastDialog } }
        assertEquals("", token())
        assertNull(shadowOf(login).nextStartedActivity)

        // a user still to pass the real-person check starts it from here too
        login.type(R.id.tv_old_mobile, "13800000002")
        // The password field still holds "abc12345" from the previous step.
        login.click(R.id.tv_account_login)
        waitFor { login.dialogText() == "您还未完成实人认证，请先完成认证" }
        login.dialog()!!.findViewById<View>(R.id.tv_common_toast_qr).performClick()
        assertEquals(MainActivity::class.java.name, nextStarted(login).component!!.className)
        // Passing the check stores this user's server token, which the next login then replaces.
        assertEquals(backend.state.userByMobile("13800000002")!!.str("token"), token())

        login.type(R.id.tv_old_mobile, "13800000001")

        login.type(R.id.et_login_pass, "abc12345")
        login.click(R.id.tv_account_login)
        assertEquals(MainActivity::class.java.name, nextStarted(login).component!!.className)
        assertEquals(backend.state.userByMobile("13800000001")!!.str("token"), token())
        // A successful login also caches the user's name from the answer.
        assertEquals("张三", SPUtils.get(MyApplication.appContext, "userName", ""))
    }

    /**
     * The welcome screen is backed out of and destroyed before its delay runs out, so no route may
     * start afterwards.
     */
    @Test fun backDuringTheSplashOpensNothing() {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        welcome.get().onBackPressed()
        welcome.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertNull(shadowOf(welcome.get()).nextStartedActivity)
    }

    @Test fun storedTokenSkipsLoginToFiveTabsOfServedData() {
        backend.loginAs()
        assertEquals(MainActivity::class.java.name, splashTarget())
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // the ad splash is asked for once the study task has loaded: from then on a tab stays where clicked
        var next: Intent
        // Intents started before the splash, such as permission requests, are discarded.
        do next = nextStarted(main) while (next.component?.className != SplashActivity::class.java.name)
        val pages = listOf(
            Triple(R.id.tab_rbo_home, NewHomeFragment::class.java, "危险货物运输安全"),
            Triple(R.id.tab_rbo_gd, NewManageFragment::class.java, "班前会"),
            Triple(R.id.tab_rbo_study, NewXueXiFragment::class.java, "特种作业安全培训"),
            Triple(R.id.tab_rbo_jl, XiaoxiFragment::class.java, "安全生产月活动"),
            Triple(R.id.tab_rbo_mine, MineFragment::class.java, "张三"))
        val pager = main.findViewById<ViewPager>(R.id.main_viewpager)
        // Tab i must select pager page i, in the order home, manage, study, messages, mine. Each
        // page's fragment view must then show its served text among its visible texts.
        pages.forEachIndexed { i, (tab, cls, text) ->
            main.click(tab)
            assertEquals(i, pager.currentItem)
            // The first fragment of the page's class is the one checked.
            val page = main.supportFragmentManager.fragments.first { cls.isInstance(it) }.requireView()
            waitFor { text in visibleTexts(page) }
        }
    }
}
