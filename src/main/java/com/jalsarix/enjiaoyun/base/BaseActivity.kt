/*
 * Base for the app's screens. onCreate stores itself as context, warns when offline, lets the
 * subclass build its views and registers with AppManager, and onDestroy unregisters it. Its
 * helpers post to the UI thread to show one reused progress dialog and toasts, and turn error
 * codes into messages, with a 401 sending the user to login. It also reports resume and pause to
 * MobclickAgent, resets the configuration in getResources, and swallows presses that come within
 * 300 ms of the previous one.
 */
package com.jalsarix.enjiaoyun.base

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.activity.LoginActivity
import com.jalsarix.enjiaoyun.utils.AppManager
import com.jalsarix.enjiaoyun.utils.CommonUtils
import com.jalsarix.enjiaoyun.utils.NetUtil
import com.jalsarix.enjiaoyun.utils.T
import com.jalsarix.enjiaoyun.view.MyProgressDialog
import com.umeng.analytics.MobclickAgent
import java.util.Locale

abstract class BaseActivity : AppCompatActivity() {
    @get:JvmName("context")
    lateinit var context: Context
    fun getContext(): Context = context
    private var dialog: MyProgressDialog? = null
    var isActive = true
    /**
     * Time in ms of the last ACTION_DOWN, updated on every press, including swallowed ones.
     */
    private var lastClickTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // context must be set first, because showNetOut and the dialog and toast helpers read it.
        context = this
        if (!NetUtil.isNetConnected(context)) {
            showNetOut()
        }
        initViews()
        AppManager.getAppManager().addActivity(this)
    }

    /** 在布局当中不会使用sp  */
    override fun getResources(): Resources {
        val res = super.getResources()
        val newConfig = Configuration()
        // setToDefaults sets fontScale to 1, so sp sizes ignore the system font setting; this runs
        // on every getResources call.
        newConfig.setToDefaults()
        res.updateConfiguration(newConfig, res.displayMetrics)
        return res
    }

    /**
     * 避免ui操作引起程序崩溃
     */
    fun dialogCancel() {
        try {
            runOnUiThread { if (dialog != null) dialog!!.cancel() }
        } catch (e: Exception) {
        }

    }

    fun dialogCancelOnThread() {
        // runOnUiThread runs at once when already on the UI thread, so the second wrap only adds a
        // post when called from another thread.
        runOnUiThread { dialogCancel() }
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        super.startActivityForResult(intent, requestCode)
        // Only this two-argument overload adds the slide transition.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out)
    }

    protected abstract fun initViews()

    abstract fun clickButton(v: View)

    fun showProgessDialog(cancelable: Boolean) {
        runOnUiThread {
            // The first call creates the dialog; later calls reuse it and call show(), so
            // cancelable only takes effect on the first call.
            if (dialog == null) {
                dialog = MyProgressDialog.createDialog(context, cancelable)
            } else {
                dialog!!.show()
            }
        }
    }

    fun showMessage(msg: String?) {
        // A null or empty message gives an empty toast instead of failing.
        runOnUiThread { T.showShort(context, if(msg.isNullOrEmpty()) "" else msg) }
    }

    fun showLongMessage(msg: String) {
        runOnUiThread { T.showLong(context, msg) }
    }

    protected fun showToast(msg: String) {
        runOnUiThread { T.showShort(context, msg) }
    }

    fun showErrMsg(code: String, msg: String?) {
        // A null message always shows the generic network text, whatever the code.
        if (msg == null) {
            showMessage("网络连接异常。")
        } else {
            when (code) {
                "0", "1" -> showMessage("网络连接异常。")
                "401" -> {
                    showMessage(msg)
                    // On 401 the token and the push alias are dropped and CLEAR_TASK removes the
                    // current task, so the user cannot navigate back.
                    CommonUtils.uninstallUser()
                    CommonUtils.deleteJpushAlias(context)
                    context.startActivity(Intent(context, LoginActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                }
                else -> if (msg.lowercase(Locale.getDefault()).contains("failed to connect to")) {
                    showMessage("连接服务器失败，请重试！")
                } else {
                    showMessage(msg)
                }
            }
        }
    }

    private fun showNetOut() {
        T.showShort(context, "无法连接到网络")
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun moveTaskToBack(nonRoot: Boolean): Boolean {
        // nonRoot is ignored, so the task moves back even when this activity is not its root.
        return super.moveTaskToBack(true)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            // A press within 300 ms of the previous one is consumed here, so no view or click
            // listener sees it; only ACTION_DOWN is checked, so later events of that gesture still
            // pass.
            if (isFastDoubleClick()) {
                return true
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    private fun isFastDoubleClick(): Boolean {
        val time = System.currentTimeMillis()
        val timeD = time - lastClickTime
        lastClickTime = time
        // E.g. presses at 1000 and 1250 ms give 250, so the second is swallowed; the first press
        // compares against 0 and passes.
        return timeD <= 300
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the addActivity call in onCreate.
        AppManager.getAppManager().removeActivity(this)
    }
}
