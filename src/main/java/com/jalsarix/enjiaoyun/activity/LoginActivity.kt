/*
 * Account and password variant of MobileLoginActivity. It overrides login() to call
 * Api.accountLogin and passes every other click to the parent, so the parent's handling of the
 * login result is reused. The mobile field is pre-filled from the SP key "mobile". check()
 * validates the trimmed mobile, the untrimmed password and the agreement box in that order, and
 * shows only the first failure.
 */
package com.jalsarix.enjiaoyun.activity

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.jalsarix.enjiaoyun.MyApplication
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.entity.LoginEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import com.jalsarix.enjiaoyun.net.Api
import com.jalsarix.enjiaoyun.utils.SPUtils

/**
 * 账号密码登录。登录结果的处理（按 authReal 保存 token、实人认证、停用、上传证件）与验证码登录相同，
 * 其余链接（注册、忘记密码、协议）也由 MobileLoginActivity 处理。
 */
class LoginActivity : MobileLoginActivity() {

    override fun initViews() {
        setContentView(R.layout.activity_login)
        // Uses "" when no mobile has been stored.
        findViewById<EditText>(R.id.tv_old_mobile).setText(SPUtils.get(MyApplication.appContext, "mobile", "") as String)
    }

    override fun clickButton(v: View) {
        when (v.id) {
            R.id.tv_account_login -> {
                // The login request is sent only when all three checks pass.
                if (check()) loginTask()
            }
            R.id.to_mobile_login -> {
                // the code login takes this screen's place; it links back here itself
                startActivity(Intent(context, MobileLoginActivity::class.java))
                finish()
            }
            else -> super.clickButton(v)
        }
    }

    /**
     * The mobile number is trimmed but the password is sent exactly as typed.
     */
    override fun login(cback: Cback<LoginEntity>) = Api.accountLogin(findViewById<EditText>(R.id.tv_old_mobile).text.toString().trim(),
            findViewById<EditText>(R.id.et_login_pass).text.toString(), cback)

    private fun check(): Boolean {
        if (findViewById<EditText>(R.id.tv_old_mobile).text.toString().trim().isEmpty()) {
            showMessage("请输入手机号")
            return false
        }
        if (findViewById<EditText>(R.id.et_login_pass).text.toString().isEmpty()) {
            showMessage("请输入密码")
            return false
        }
        if (!findViewById<CheckBox>(R.id.checkBox).isChecked) {
            showMessage("请阅读并同意《使用协议》和《隐私政策》")
            return false
        }
        return true
    }
}
