/*
 * Registers a phone number with an SMS code. The get-code button checks the mobile field and
 * requests a code; on success a countdown starts on that button. Submit checks both fields and
 * calls Api.regCode, then closes the screen so the user can log in with a code. The timer field
 * holds the running countdown, so a new request can replace it and onDestroy can stop it.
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
 * 注册：手机号 + 短信验证码，注册后用验证码登录
 */
class RegisterAuthActivity : BaseActivity() {
    /**
     * Null until the first code is sent successfully.
     */
    private var timer: CountDownTimer? = null

    override fun initViews() {
        setContentView(R.layout.activity_register_auth)
    }

    override fun clickButton(v: View) {
        when (v.id) {
            R.id.ivBack -> finish()
            R.id.tv_reg_get_code -> {
                // The input is trimmed and only checked for emptiness here, so any non-blank text
                // is sent as the number.
                val mobile = findViewById<EditText>(R.id.et_reg_mobile).text.toString().trim()
                if (mobile.isEmpty()) {
                    showMessage("请填写手机号码")
                    return
                }
                getCode(mobile)
            }
            R.id.tv_reg_submit -> {
                val mobile = findViewById<EditText>(R.id.et_reg_mobile).text.toString().trim()
                val code = findViewById<EditText>(R.id.et_reg_code).text.toString().trim()
                if (mobile.isEmpty()) {
                    showMessage("请输入手机号")
                    return
                }
                if (code.isEmpty()) {
                    showMessage("请输入验证码")
                    return
                }
                register(mobile, code)
            }
        }
    }

    /** Type "1" asks for a registration code; the button stays off while the 60 s countdown runs. */
    private fun getCode(mobile: String) {
        showProgessDialog(true)
        Api.smsCode(mobile, "1", object : Cback<BaseEntity> {
            override fun onSuccess(data: BaseEntity) {
                runOnUiThread {
                    dialogCancel()
                    // The old countdown is stopped before a new one starts, so only one countdown
                    // drives the button label.
                    timer?.cancel()
                    timer = codeCountDown(findViewById(R.id.tv_reg_get_code))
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

    private fun register(mobile: String, code: String) {
        showProgessDialog(false)
        Api.regCode(mobile, code, object : Cback<BaseEntity> {
            override fun onSuccess(data: BaseEntity) {
                runOnUiThread {
                    dialogCancel()
                    // The screen closes only on success. On error the fields keep their text so
                    // the user can correct them and resubmit.
                    showMessage("注册成功，请使用验证码登录")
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

    override fun onDestroy() {
        // The countdown is stopped before the activity goes away, so it no longer ticks on this
        // screen's button.
        timer?.cancel()
        super.onDestroy()
    }
}
