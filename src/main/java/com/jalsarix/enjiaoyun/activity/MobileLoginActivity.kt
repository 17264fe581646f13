/*
 * Signs a user in with a phone number and an SMS code, then routes them by the real-name status
 * the server returns. getCode and check read the views into the mobile and yzm fields. loginTask
 * sends those fields through the overridable login call; on success it saves profile fields to
 * SPUtils and branches on authReal. Status "0" goes through a server token and the RPSDK face
 * check to firstGet, the other place where the session token is saved before MainActivity opens.
 * Network callbacks switch to the UI thread with runOnUiThread before they touch views or dialogs.
 */
package com.jalsarix.enjiaoyun.activity

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.alibaba.security.rp.RPSDK
import com.jalsarix.enjiaoyun.MyApplication
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.base.BaseActivity
import com.jalsarix.enjiaoyun.dialog.SingleToastDialog
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.entity.LoginEntity
import com.jalsarix.enjiaoyun.entity.RealPeopleToken
import com.jalsarix.enjiaoyun.interfaces.Cback
import com.jalsarix.enjiaoyun.interfaces.ResponseListener
import com.jalsarix.enjiaoyun.net.Api
import com.jalsarix.enjiaoyun.utils.CommonUtils
import com.jalsarix.enjiaoyun.utils.SPUtils
import com.umeng.analytics.MobclickAgent
import java.util.Timer
import java.util.TimerTask

open class MobileLoginActivity : BaseActivity() {
    /**
     * Phone number and SMS code as last read from the views; login() sends whatever these hold, so
     * check() must run first to refresh them.
     */
    private var mobile = ""
    private var yzm = ""
    /**
     * timer holds the countdown for the resend button and count holds the seconds left; count is
     * only changed inside runOnUiThread blocks.
     */
    var timer: Timer? = null
    var count = 0

    override fun initViews() {
        setContentView(R.layout.activity_mobile_login)
        // Prefills the phone field with the number saved by the last successful login, or leaves
        // it empty when none was stored.
        findViewById<EditText>(R.id.tv_old_mobile).setText(SPUtils.get(MyApplication.appContext, "mobile", "") as String)
    }


    /**
     * Dispatches taps by view id, and an id not listed does nothing. The navigation entries only
     * start activities, while tv_get_code and tv_mobile_login read the fields first.
     */
    override fun clickButton(v: View){
        when (v.id) {
            R.id.tv_to_reg -> startActivity(
                    Intent(
                            context,
                            RegisterAuthActivity::class.java
                    )
            )
            R.id.tv_get_code -> {
                val mobile_etv = findViewById<TextView>(R.id.tv_old_mobile)
                // Trimmed so surrounding spaces are not sent with the SMS request; an empty result
                // stops before any network call.
                mobile = mobile_etv.text.toString().trim()
                if (TextUtils.isEmpty(mobile)) {
                    showMessage("请填写手机号码")
                    return
                }
                getCode()
            }
            R.id.to_account_login -> startActivity(
                    Intent(
                            context,
                            LoginActivity::class.java
                    )
            )
            R.id.tv_mobile_login -> {
                if (!check()) {
                    return
                }
                loginTask()
            }
            R.id.tv_login_protocol -> {
                startActivity(
                        Intent(context, PublicH5Activity::class.java)
                                .putExtra("url", "https://www.app.example/agreement.html")
                                .putExtra("title", "使用协议")
                )
            }
            R.id.tv_login_license-> {
                startActivity(
                        Intent(context, PublicH5Activity::class.java)
                                .putExtra("url", "https://www.app.example/license.html")
                                .putExtra("title", "隐私政策")
                )
            }
            R.id.clearPass -> {
                findViewById<EditText>(R.id.et_login_pass).setText("")
            }
            R.id.tv_mobile_forget -> {
                startActivity(
                        Intent(
                                context,
                                ForgetPassActivity::class.java
                        )
                )
            }
            R.id.iv_return -> finish()
        }
    }

    /**
     * Access token from the last login answer. It is written to SPUtils only for status "1" or
     * after firstGet succeeds; for "-2" it is handed to the upload screen instead, and for other
     * statuses it stays in memory only.
     */
    private var token: String ?= null
    private fun getCode() {
        showProgessDialog(true)
        Api.smsCode(mobile, "2", object : Cback<BaseEntity> {
            override fun onSuccess(data: BaseEntity) {
                runOnUiThread {
                    dialogCancel()
                    // a code asked for again before the first answer came: one countdown only
                    timer?.cancel()
                    timer = Timer()
                    // The task first runs at once, taking 60 to 59. The run one second after the
                    // label shows (0) finds count at 0, restores the button and stops the task, so
                    // the button stays disabled for about 60 seconds.
                    count = 60
                    findViewById<TextView>(R.id.tv_get_code).isEnabled = false
                    // Counts down once per second until the code can be requested again
                    timer?.schedule(object : TimerTask() {
                        override fun run() {
                            runOnUiThread {
                                // Focus moves to the code field on every tick, not only the first.
                                findViewById<EditText>(R.id.login_old_yzm).requestFocus()
                                if (count >= 1) {
                                    count--
                                    findViewById<TextView>(R.id.tv_get_code).text = "请稍后(" + count + ")"
                                    findViewById<TextView>(R.id.tv_get_code)
                                            .setTextColor(ContextCompat.getColor(this@MobileLoginActivity, R.color.gray))
                                } else {
                                    findViewById<TextView>(R.id.tv_get_code).isEnabled = true
                                    findViewById<TextView>(R.id.tv_get_code).text = "获取验证码"
                                    findViewById<TextView>(R.id.tv_get_code)
                                        .setTextColor(ContextCompat.getColor(this@MobileLoginActivity, R.color.home))
                                    // This is TimerTask.cancel, which stops further runs of this
                                    // task; the next successful request also cancels the Timer
                                    // before it creates a new one.
                                    cancel()
                                }
                            }
                        }
                    }, 0, 1000)
                }
            }

            override fun onErr(errCode: String, errorDesc: String) {
                runOnUiThread {
                    dialogCancel()
                    // The send button is not touched on error, so it stays usable for another try.
                    showErrMsg(errCode, errorDesc)
                }
            }
        })
    }

    /** The login call; LoginActivity logs in by password and shares the handling of the answer below. */
    protected open fun login(cback: Cback<LoginEntity>) = Api.mobileLogin(mobile, yzm, cback)

    protected fun loginTask() {
        showProgessDialog(false)
        login(object : Cback<LoginEntity> {
            override fun onSuccess(data: LoginEntity) {
                runOnUiThread {
                    dialogCancel()
                    // A missing data object or access token ends the handling silently after the
                    // progress dialog closes, and nothing is saved in either case.
                    if (data.data != null) {
                        val entity = data.data?:return@runOnUiThread
                        token = entity.accessToken?.let { it } ?: return@runOnUiThread
                        // Profile fields are saved before the status check, so they persist even
                        // when the user is not let into MainActivity.
                        SPUtils.put(MyApplication.appContext, "mobile", entity.mobile)
                        SPUtils.put(MyApplication.appContext, "userName", entity.userName)
                        SPUtils.put(MyApplication.appContext, "headPic", entity.headPic)
                        SPUtils.put(MyApplication.appContext, "authReal", entity.authReal)
                        SPUtils.put(MyApplication.appContext, "idCard", entity.idCard)
                        MobclickAgent.onProfileSignIn(entity.mobile)
                        CommonUtils.initJpush(entity.userId,context)
                        // authReal decides the next screen; any value other than the four listed
                        // only leaves the saved profile above.
                        when (entity.authReal) {
                            "1" -> {
                                // Only this branch saves the token at once and opens MainActivity
                                // on page "1". It then finishes this screen so that back does not
                                // return to login.
                                SPUtils.put(MyApplication.appContext, "token", token)
                                startActivity(
                                    Intent(
                                        context,
                                        MainActivity::class.java
                                    ).putExtra("page", "1")
                                )
                                finish()
                            }
                            "0" -> {
                                // Status "0": once the user confirms the dialog, the face check
                                // starts through getRealPeopleToken.
                                val dialog = SingleToastDialog.newInstance(entity.authRealMsg, "我知道了")
                                dialog.setRsp(object : ResponseListener<Boolean> {
                                    override fun response(data: Boolean) {
                                        getRealPeopleToken()
                                    }
                                })
                                dialog.show(supportFragmentManager, "")
                            }
                            "-1" -> {
                                val dialog = SingleToastDialog.newInstance(entity.authRealMsg, "我知道了")
                                // Status "-1" only shows the message: the dialog gets no listener,
                                // and commitAllowingStateLoss keeps the commit from throwing if
                                // the activity state has already been saved.
                                supportFragmentManager.beginTransaction().add(dialog, "tag")
                                        .commitAllowingStateLoss()
                            }
                            "-2" -> {
                                val dialog = SingleToastDialog.newInstance(entity.authRealMsg, "我知道了")
                                dialog.setRsp(object : ResponseListener<Boolean> {
                                    override fun response(data: Boolean) {
                                        // Status "-2": confirming opens
                                        // AuthenticationUploadActivity with the in-memory token,
                                        // since that token was not saved to SPUtils.
                                        startActivity(Intent(context, AuthenticationUploadActivity::class.java)
                                            .putExtra("token", token)
                                        )
                                    }
                                })
                                dialog.show(supportFragmentManager, "")
                            }
                            else -> {
                            }
                        }
                    }
                }
            }

            override fun onErr(errCode: String, errorDesc: String) {
                runOnUiThread {
                    dialogCancel()
                    showErrMsg(errCode, errorDesc)
                }
            }
        })
    }

    /**
     * Fetches the verify token and ticket id for the RPSDK check. No progress dialog is shown for
     * this request, so its error path has nothing to dismiss and shows no message.
     */
    private fun getRealPeopleToken() {
        Api.getRealPeopleToken(object : Cback<RealPeopleToken> {
            override fun onSuccess(entity: RealPeopleToken) {
                runOnUiThread {
                    val data = entity.data
                    // Only AUDIT_PASS continues to firstGet with the ticket id. A null or any
                    // other audit result is passed with its code to getAuthMistake.
                    RPSDK.start(data.verifyToken.token, context, object : RPSDK.RPCompletedListener{
                        override fun onAuditResult(audit: RPSDK.AUDIT?, code: String) {
                            if (audit  != null) {
                                when (audit ) {
                                    RPSDK.AUDIT.AUDIT_PASS -> {
                                        firstGet(data.ticketId)
                                        return
                                    }
                                    else -> {}
                                }
                            }
                            CommonUtils.getAuthMistake(0, code, this@MobileLoginActivity)
                        }
                    })
                }
            }

            override fun onErr(errCode: String, errorDesc: String) {
                runOnUiThread {
                }
            }
        })
    }

    /**
     * Confirms a passed face check with the ticket id. On success it saves the pending token and
     * sets authReal to "1" locally, as a status "1" login would store. MainActivity then opens
     * without the page extra.
     */
    private fun firstGet(ticket_id: String) {
        showProgessDialog(true)
        Api.firstGet(ticket_id, object : Cback<BaseEntity> {
            override fun onSuccess(entity: BaseEntity) {
                runOnUiThread {
                    dialogCancel()
                    SPUtils.put(MyApplication.appContext, "token", token)
                    SPUtils.put(MyApplication.appContext, "authReal", "1")
                    startActivity(Intent(context, MainActivity::class.java))
                    finish()
                }
            }

            override fun onErr(errCode: String, errorDesc: String) {
                runOnUiThread {
                    dialogCancel()
                    showErrMsg(errCode, errorDesc)
                }
            }
        })
    }

    /**
     * Reads both fields as typed, without trimming, and checks the phone, then the code, then the
     * agreement box. The first failure shows its message and returns false, so later fields are
     * left unread; for example, yzm keeps its old value when the phone is empty.
     */
    private fun check(): Boolean {
        val mobile_etv = findViewById<TextView>(R.id.tv_old_mobile)
        val yzm_etv = findViewById<TextView>(R.id.login_old_yzm)
        val cb = findViewById<CheckBox>(R.id.checkBox)
        mobile = mobile_etv.text.toString()
        if (mobile.isEmpty()) {
            showMessage("请输入手机号")
            return false
        }
        yzm = yzm_etv.text.toString()
        if (yzm.isEmpty()) {
            showMessage("请输入验证码")
            return false
        }
        if (!cb.isChecked) {
            showMessage("请阅读并同意《使用协议》和《隐私政策》")
            return false
        }
        return true
    }
}
