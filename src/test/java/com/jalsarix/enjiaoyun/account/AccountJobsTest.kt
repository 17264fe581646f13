package com.jalsarix.enjiaoyun.account

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import cn.jpush.android.api.JPushInterface
import com.alibaba.security.rp.RPSDK
import com.jalsarix.enjiaoyun.BackendRule
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.activity.AuthenticationUploadActivity
import com.jalsarix.enjiaoyun.activity.ForgetPassActivity
import com.jalsarix.enjiaoyun.activity.LoginActivity
import com.jalsarix.enjiaoyun.activity.MainActivity
import com.jalsarix.enjiaoyun.activity.MobileLoginActivity
import com.jalsarix.enjiaoyun.activity.PublicH5Activity
import com.jalsarix.enjiaoyun.activity.RegisterAuthActivity
import com.jalsarix.enjiaoyun.activity.SplashActivity
import com.jalsarix.enjiaoyun.backend.str
import com.jalsarix.enjiaoyun.dialog
import com.jalsarix.enjiaoyun.dialogText
import com.jalsarix.enjiaoyun.dialog.UpdateAppDialog
import com.jalsarix.enjiaoyun.entity.LoginEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import com.jalsarix.enjiaoyun.net.Api
import com.jalsarix.enjiaoyun.nextStarted
import com.jalsarix.enjiaoyun.utils.CommonUtils
import com.jalsarix.enjiaoyun.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/** Issue 4: the account jobs, each from its screen against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    @get:Rule val backend = BackendRule()
    private val codeScreens = ArrayList<MobileLoginActivity>()

    /**
     * A countdown left running would keep posting ticks after its test ends, so every recorded
     * screen's timer is cancelled here.
     */
    @After fun stopCountdowns() = codeScreens.forEach { it.timer?.cancel() }

    /**
     * Keys have the form "type:mobile", for example "2:13800000001" for a code-login code. The
     * value is null until the server has issued a code, which is what the waits below poll for.
     */
    private fun captcha(type: String, mobile: String) = backend.state.obj("accountCaptchas").str("$type:$mobile")
    private fun toast() = ShadowToast.getTextOfLatestToast()
    /**
     * This is the token held on the server's user record, compared against the one the app stored.
     * After logout it reads null.
     */
    private fun serverToken(mobile: String = "13800000001") = backend.state.userByMobile(mobile)!!.str("token")

    private fun FragmentActivity.updateDialog() =
        supportFragmentManager.fragments.filterIsInstance<UpdateAppDialog>().firstOrNull()?.view

    /** Gets a login code on the code-login screen and logs in with it. */
    private fun codeLogin(mobile: String): MobileLoginActivity {
        // The mobile must be a seeded or already registered user. The method does not wait for the
        // login answer, so each caller waits for its own dialog or next screen.
        val a = Robolectric.buildActivity(MobileLoginActivity::class.java).setup().get()
        codeScreens.add(a)
        a.type(R.id.tv_old_mobile, mobile)
        a.click(R.id.tv_get_code)
        waitFor { captcha("2", mobile) != null }
        a.type(R.id.login_old_yzm, captcha("2", mobile)!!)
        a.findViewById<CheckBox>(R.id.checkBox).isChecked = true
        a.click(R.id.tv_mobile_login)
        return a
    }

    private fun main(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** The next screen the main screen opens, past its runtime-permission requests. */
    private fun nextScreen(main: MainActivity): Intent {
        var intent: Intent
        // The main screen may first start the platform's permission-request intents, and those are
        // skipped until a real screen comes.
        do intent = nextStarted(main) while (intent.action == "android.content.pm.action.REQUEST_PERMISSIONS")
        return intent
    }

    @Test fun codeLoginChecksItsInputAndLocksTheCodeButton() {
        val a = Robolectric.buildActivity(MobileLoginActivity::class.java).setup().get()
        codeScreens.add(a)
        a.click(R.id.tv_get_code)
        // The empty-field check answers at once; the malformed number below, seven digits, is only
        // waited for.
        assertEquals("请填写手机号码", toast())
        a.type(R.id.tv_old_mobile, "1380000")
        a.click(R.id.tv_get_code)
        waitFor { toast() == "请输入正确的手机号" }

        a.type(R.id.tv_old_mobile, "13800000001")
        // tapped twice before the first code came: one countdown still, a step a second
        a.click(R.id.tv_get_code)
        a.click(R.id.tv_get_code)
        val button = a.findViewById<TextView>(R.id.tv_get_code)
        // During the countdown the button reads "请稍后(N)", so "请稍后(57)" gives 57. Any other text
        // fails to parse and counts as 60, the value before the first tick.
        fun left() = button.text.removePrefix("请稍后(").removeSuffix(")").toString().toIntOrNull() ?: 60
        waitFor { left() <= 58 }
        val from = left()
        val at = System.currentTimeMillis()
        // Falling two more steps must take at least 1500 ms. A single timer needs about 2000 ms
        // for that, while two timers started by the double tap would tick about twice as fast and
        // fail this check.
        waitFor { left() <= from - 2 }
        assertTrue(System.currentTimeMillis() - at >= 1500)
        // while the countdown runs a tap can't send another code
        assertFalse(button.isEnabled)
        val code = captcha("2", "13800000001")!!

        // The wrong code is picked so that it can never equal the real one.
        a.type(R.id.login_old_yzm, if (code == "000000") "111111" else "000000")
        a.click(R.id.tv_mobile_login)
        // The agreement checkbox is checked before the code, so this refusal happens without a
        // server call.
        assertEquals("请阅读并同意《使用协议》和《隐私政策》", toast())
        a.findViewById<CheckBox>(R.id.checkBox).isChecked = true
        a.click(R.id.tv_mobile_login)
        waitFor { toast() == "验证码错误" }
        a.type(R.id.login_old_yzm, code)
        a.click(R.id.tv_mobile_login)
        assertEquals(MainActivity::class.java.name, nextStarted(a).component!!.className)
        assertEquals(serverToken(), token())
    }

    /**
     * The user with mobile 13800000002 starts unverified, and no token is stored while the dialog
     * is showing. With no result queued on RPSDK, confirming passes the check: the server marks
     * authReal "1" and only then is the token stored.
     */
    @Test fun unverifiedUserPassesTheRealPersonCheck() {
        val a = codeLogin("13800000002")
        waitFor { a.dialogText() == "您还未完成实人认证，请先完成认证" }
        assertEquals("", token())
        a.dialog()!!.findViewById<View>(R.id.tv_common_toast_qr).performClick()
        assertEquals(MainActivity::class.java.name, nextStarted(a).component!!.className)
        assertEquals("1", backend.state.userByMobile("13800000002")!!.str("authReal"))
        assertEquals(serverToken("13800000002"), token())
    }

    @Test fun failedRealPersonCheckShowsTheServersReason() {
        // A failing audit is queued for the next check. The message asserted below is the server's
        // text, including its attempt count, not one built from the SDK's code.
        RPSDK.setNextResult(RPSDK.AUDIT.AUDIT_FAIL, "6")
        val a = codeLogin("13800000002")
        waitFor { a.dialog() != null }
        a.dialog()!!.findViewById<View>(R.id.tv_common_toast_qr).performClick()
        waitFor { a.dialogText() == "人脸与身份证头像不一致（第1次），请本人在光线充足处重试" }
        assertEquals("", token())
        assertEquals("0", backend.state.userByMobile("13800000002")!!.str("authReal"))
    }

    /**
     * The blocked account, mobile 13800000003, gets only the dialog and no navigation. The account
     * with mobile 13800000004 is sent to the upload screen with its token passed as an extra and
     * not stored locally.
     */
    @Test fun blockedUserOnlySeesWhyAndUploadUserGoesToUpload() {
        val blocked = codeLogin("13800000003")
        waitFor { blocked.dialogText() == "您的账号已被停用，请联系客服" }
        assertNull(shadowOf(blocked).nextStartedActivity)

        val upload = codeLogin("13800000004")
        waitFor { upload.dialog() != null }
        upload.dialog()!!.findViewById<View>(R.id.tv_common_toast_qr).performClick()
        val next = nextStarted(upload)
        assertEquals(AuthenticationUploadActivity::class.java.name, next.component!!.className)
        assertEquals(serverToken("13800000004"), next.getStringExtra("token"))
        assertEquals("", token())
    }

    /**
     * Type "1" codes are for registration. An existing number is refused before any code is sent,
     * and the code button turns disabled once one has been sent. The new account is created with
     * authReal "0", so its first code login asks for the real-person check.
     */
    @Test fun registerThenLogInByCode() {
        val r = Robolectric.buildActivity(RegisterAuthActivity::class.java).setup().get()
        r.type(R.id.et_reg_mobile, "13800000001")
        r.click(R.id.tv_reg_get_code)
        waitFor { toast() == "该手机号已注册" }
        r.type(R.id.et_reg_mobile, "13900000009")
        r.click(R.id.tv_reg_get_code)
        waitFor { !r.findViewById<View>(R.id.tv_reg_get_code).isEnabled }
        r.type(R.id.et_reg_code, captcha("1", "13900000009")!!)
        r.click(R.id.tv_reg_submit)
        waitFor { r.isFinishing }

        val a = codeLogin("13900000009")
        waitFor { a.dialogText() == "新注册用户需先完成实人认证" }
        assertEquals("0", backend.state.userByMobile("13900000009")!!.str("authReal"))
    }

    /** What the server answers a password login: "200" or its message. */
    private fun passwordLogin(mobile: String, password: String): String {
        var answer = ""
        val done = CountDownLatch(1)
        Api.accountLogin(mobile, password, object : Cback<LoginEntity> {
            override fun onSuccess(data: LoginEntity) { answer = data.code!!; done.countDown() }
            override fun onErr(errCode: String, errorDesc: String) { answer = errorDesc; done.countDown() }
        })
        assertTrue(done.await(10, TimeUnit.SECONDS))
        return answer
    }

    /**
     * Type "3" codes are for resetting a password. The screen refuses a mismatched confirmation
     * itself. After the reset, the seeded password "abc12345" is rejected and the new one logs in.
     */
    @Test fun forgottenPasswordIsReplaced() {
        val f = Robolectric.buildActivity(ForgetPassActivity::class.java).setup().get()
        f.type(R.id.et_forget_mobile, "13800000001")
        f.click(R.id.tv_forget_get_code)
        waitFor { captcha("3", "13800000001") != null }
        f.type(R.id.et_forget_code, captcha("3", "13800000001")!!)
        f.type(R.id.et_forget_pass, "newpass1")
        f.type(R.id.et_forget_affirm, "newpass2")
        f.click(R.id.tv_forget_submit)
        waitFor { toast() == "两次输入的密码不一致" }
        f.type(R.id.et_forget_affirm, "newpass1")
        f.click(R.id.tv_forget_submit)
        waitFor { f.isFinishing }
        assertEquals("密码错误", passwordLogin("13800000001", "abc12345"))
        assertEquals("200", passwordLogin("13800000001", "newpass1"))
    }

    @Test fun newerVersionIsDownloaded() {
        // Turning off the ad start here keeps the splash screen from being the next screen the
        // main screen opens.
        backend.state.obj("accountAppStart").addProperty("enabled", 0)
        backend.loginAs()
        val main = main()
        // the user grants storage: the answer reaches the screen, which then checks for an update
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The grant is handed straight to the screen's result callback, as the platform would
        // deliver it, and the update check follows from it.
        main.onRequestPermissionsResult(1000, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        waitFor { main.updateDialog() != null }
        val dialog = main.updateDialog()!!
        assertEquals("1. 新增考试预约\n2. 修复已知问题", dialog.findViewById<TextView>(R.id.content).text.toString())
        dialog.findViewById<View>(R.id.btn_sure).performClick()
        val install = nextScreen(main)
        assertEquals(Intent.ACTION_VIEW, install.action)
        val apk = File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: main.filesDir, "update.apk")
        // The file must hold the whole download, 256 × 1024 = 262144 bytes. It is looked for under
        // external Downloads, or under filesDir when no external directory exists.
        assertEquals(256L * 1024, apk.length())
    }

    @Test fun sameVersionShowsNothingAndCancelledForcedUpdateExits() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val version = backend.state.obj("accountVersions").getAsJsonObject("2")
        // Serving version 203 is what this test treats as the installed version, so no dialog may
        // appear.
        version.addProperty("version", 203)
        backend.loginAs()
        val current = main()
        // There is no event to wait for when nothing should happen. The looper is pumped for one
        // simulated second and then about one real second, 50 × 20 ms, before absence is asserted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        assertNull(current.updateDialog())

        version.addProperty("version", 204)
        // With a higher version marked forced, cancelling the dialog finishes the main screen.
        version.addProperty("force", 1)
        val forced = main()
        waitFor { forced.updateDialog() != null }
        forced.updateDialog()!!.findViewById<View>(R.id.btn_cancel).performClick()
        assertTrue(forced.isFinishing)
    }

    @Test fun adSplashShowsForItsTimeAndOpensItsPage() {
        backend.loginAs()
        val intent = nextScreen(main())
        assertEquals(SplashActivity::class.java.name, intent.component!!.className)
        // The splash's skip label starts at 3 seconds, and tapping the picture opens the web page
        // with the served url and title.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        assertEquals("跳过 3", splash.findViewById<TextView>(R.id.tv_splash_skip).text.toString())
        splash.click(R.id.iv_splash)
        val page = shadowOf(splash).nextStartedActivity
        assertEquals(PublicH5Activity::class.java.name, page.component!!.className)
        assertEquals("https://www.app.example/activity.html", page.getStringExtra("url"))
        assertEquals("安全生产月", page.getStringExtra("title"))

        val untouched = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        // Left untouched, the splash finishes by itself once three simulated seconds have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(untouched.isFinishing)
    }

    @Test fun logoutAndAnExpiredTokenLeadToLogin() {
        backend.state.obj("accountAppStart").addProperty("enabled", 0)
        backend.loginAs()
        // A push alias is set first, so the assertion after logout can see that it was cleared.
        CommonUtils.initJpush("10001", RuntimeEnvironment.getApplication())
        val main = main()
        main.click(R.id.tab_rbo_mine)
        waitFor { main.findViewById<TextView>(R.id.tv_mine_name).text.toString() == "张三" }
        assertEquals("恩教示范安全科技有限公司", main.findViewById<TextView>(R.id.tv_mine_company).text.toString())
        main.click(R.id.tv_mine_logout)
        // the screen's other calls, answered 401 now, drop both from their own threads too: wait for the pair
        waitFor { token() == "" && JPushInterface.alias == null }
        assertNull(serverToken())
        assertEquals(LoginActivity::class.java.name, nextScreen(main).component!!.className)
        // the first screen's late 401s (each drops the token again) are all in before the next login
        val calls = Api::class.java.getDeclaredField("threadPool").apply { isAccessible = true }.get(Api) as ThreadPoolExecutor
        waitFor { calls.activeCount == 0 }
        // Intents the first screen started are drained so they cannot be mistaken for the second
        // screen's.
        while (shadowOf(main).nextStartedActivity != null) continue

        // a token the server no longer knows: the next call's 401 opens the login screen
        backend.loginAs()
        val other = main()
        // Replacing the server's token leaves the app's stored token unknown, so the tab's next
        // call gets a 401.
        backend.state.userByMobile("13800000001")!!.addProperty("token", "ended-elsewhere")
        other.click(R.id.tab_rbo_jl)
        val login = nextScreen(other)
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // The login screen is opened with CLEAR_TASK, so no earlier screen stays on the back
        // stack.
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        // Only creating the login screen clears the stored token here.
        Robolectric.buildActivity(LoginActivity::class.java, login).setup()
        assertEquals("", token())
    }

    @Test fun backTwiceWithinTwoSecondsExits() {
        val main = main()
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        // The first back only shows the hint toast; the second press within two seconds finishes
        // the main screen.
        assertEquals("再按一次退出程序恩教云", toast())
        assertFalse(main.isFinishing)
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertTrue(main.isFinishing)
    }
}
