/*
 * Resets a password in two steps. Get-code requests an SMS code for the typed mobile and, on
 * success, starts a countdown on that button via codeCountDown. Submit checks that mobile, code
 * and new password are filled, then sends all four fields, the confirmation included, to
 * Api.forgetPassword. timer holds the running countdown, so it can be cancelled before a new one
 * starts and in onDestroy.
 */
package com.jalsarix.enjiaoyun.activity

import android.os.CountDownTimer
import android.view.View
import android.widget.EditText
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.base.BaseActivity
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import com.jalsarix.enjiaoyun.utils.codeCountDown
import com.jalsarix.enjiaoyun.net.Api

/**
 * 忘记密码：手机号 + 短信验证码 + 两次新密码
 */
class ForgetPassActivity : BaseActivity() {
    private var timer: CountDownTimer? = null

    override fun initViews() {
        setContentView(R.layout.activity_forget_pass)
    }

    /**
     * Reads the field's text afresh on each call without trimming, so a field of only spaces
     * passes the isEmpty checks.
     */
    private fun text(id: Int) = findViewById<EditText>(id).text.toString()

    override fun clickButton(v: View) {
        when (v.id) {
            R.id.ivBack -> finish()
            R.id.tv_forget_get_code -> {
                // Only emptiness is checked here; the number's format is not.
                if (text(R.id.et_forget_mobile).isEmpty()) {
                    showMessage("请填写手机号码")
                    return
                }
                getCode(text(R.id.et_forget_mobile))
            }
            R.id.tv_forget_submit -> {
                when {
                    text(R.id.et_forget_mobile).isEmpty() -> showMessage("请输入手机号")
                    text(R.id.et_forget_code).isEmpty() -> showMessage("请输入验证码")
                    text(R.id.et_forget_pass).isEmpty() -> showMessage("请输入新密码")
                    // the server compares the two passwords and refuses a mismatch
                    else -> forgetPassword()
                }
            }
        }
    }

    /** Type "3" asks for a password-reset code; the button stays off while the 60 s countdown runs. */
    private fun getCode(mobile: String) {
        showProgessDialog(true)
        Api.smsCode(mobile, "3", object : Cback<BaseEntity> {
            override fun onSuccess(data: BaseEntity) {
                runOnUiThread {
                    dialogCancel()
                    // The old countdown is cancelled first so that two timers never write to the
                    // same button.
                    timer?.cancel()
                    timer = codeCountDown(findViewById(R.id.tv_forget_get_code))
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

    private fun forgetPassword() {
        showProgessDialog(false)
        // The confirmation field is not checked on the device and goes to the server as typed.
        Api.forgetPassword(text(R.id.et_forget_mobile), text(R.id.et_forget_code), text(R.id.et_forget_pass),
                text(R.id.et_forget_affirm), object : Cback<BaseEntity> {
            override fun onSuccess(data: BaseEntity) {
                runOnUiThread {
                    dialogCancel()
                    showMessage("密码修改成功，请重新登录")
                    // After a reset, the screen closes and returns to the previous one.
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
     * Cancelling here stops the countdown from ticking after the screen is gone.
     */
    override fun onDestroy() {
        timer?.cancel()
        super.onDestroy()
    }
}
