package com.jalsarix.enjiaoyun

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.jalsarix.enjiaoyun.backend.BackendServer
import com.jalsarix.enjiaoyun.base.BaseActivity
import com.jalsarix.enjiaoyun.backend.State
import com.jalsarix.enjiaoyun.dialog.SingleToastDialog
import com.jalsarix.enjiaoyun.utils.SPUtils
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/** Starts the backend stand-in (stubs/backend) with fresh seed data before each test and stops it after. */
class BackendRule : ExternalResource() {
    lateinit var server: BackendServer
    val state: State get() = server.state

    override fun before() {
        server = BackendServer()
    }

    override fun after() {
        server.close()
    }

    /** Logs the seeded user with this mobile in, as the login screen would store it, and returns the token. */
    fun loginAs(mobile: String = "13800000001"): String {
        val user = state.userByMobile(mobile)!!
        val token = state.issueToken(user)
        SPUtils.put(MyApplication.appContext, "token", token)
        SPUtils.put(MyApplication.appContext, "mobile", mobile)
        return token
    }
}

/** Hosts a tab fragment as MainActivity does (a BaseActivity). */
class TabHost : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
    }

    override fun initViews() {}
    override fun clickButton(v: View) {}
}

/** Runs the main looper until [cond] holds: network answers arrive on worker threads and post to it. */
fun waitFor(timeoutMs: Long = 10_000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (cond()) return
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met within $timeoutMs ms")
        Thread.sleep(20)
    }
}

/** The next activity the given one started, waiting for it to come. */
fun nextStarted(activity: Activity, timeoutMs: Long = 10_000): Intent {
    var intent: Intent? = null
    waitFor(timeoutMs) { intent = shadowOf(activity).nextStartedActivity; intent != null }
    return intent!!
}

/** The texts of every visible TextView under [view]. */
fun visibleTexts(view: View): List<String> {
    if (view.visibility != View.VISIBLE) return emptyList()
    val out = ArrayList<String>()
    if (view is TextView && view.text.isNotEmpty()) out.add(view.text.toString())
    if (view is ViewGroup) for (i in 0 until view.childCount) out.addAll(visibleTexts(view.getChildAt(i)))
    return out
}

/** The view of the last message dialog this screen shows, and its message. */
fun FragmentActivity.dialog() =
    supportFragmentManager.fragments.filterIsInstance<SingleToastDialog>().lastOrNull()?.view

fun FragmentActivity.dialogText() =
    dialog()?.findViewById<TextView>(R.id.tv_common_toast_info)?.text?.toString()
