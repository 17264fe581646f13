package com.jalsarix.enjiaoyun.activity

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.jalsarix.enjiaoyun.MyApplication
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.base.BaseActivity
import com.jalsarix.enjiaoyun.entity.LoginEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import com.jalsarix.enjiaoyun.net.Api
import com.jalsarix.enjiaoyun.utils.CommonUtils
import com.jalsarix.enjiaoyun.utils.SPUtils
import com.umeng.analytics.MobclickAgent

/**
 * 账号密码登录
 */
class LoginActivity : BaseActivity() {

    override fun initViews() {
        setContentView(R.layout.activity_login)
        val s = SPUtils.get(MyApplication.appContext, "mobile", "") as String
        findViewById<EditText>(R.id.tv_old_mobile).setText(s)
    }

    override fun clickButton(v: View) {
        when (v.id) {
            R.id.tv_account_login -> {
                if (check()) loginTask()
            }
            R.id.to_mobile_login -> {
                // the code login takes this screen's place; it links back here itself
                startActivity(Intent(context, MobileLoginActivity::class.java))
                finish()
            }
            R.id.tv_to_reg -> startActivity(Intent(context, RegisterAuthActivity::class.java))
            R.id.tv_mobile_forget -> startActivity(Intent(context, ForgetPassActivity::class.java))
            R.id.clearPass -> findViewById<EditText>(R.id.et_login_pass).setText("")
            R.id.tv_login_protocol -> startActivity(Intent(context, PublicH5Activity::class.java)
                    .putExtra("url", "https://www.app.example/agreement.html").putExtra("title", "使用协议"))
            R.id.tv_login_license -> startActivity(Intent(context, PublicH5Activity::class.java)
                    .putExtra("url", "https://www.app.example/license.html").putExtra("title", "隐私政策"))
            R.id.iv_return -> finish()
        }
    }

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

    /**
     * Saves the token and profile under the keys MobileLoginActivity uses, then opens the main screen.
     */
    private fun loginTask() {
        showProgessDialog(false)
        Api.accountLogin(findViewById<EditText>(R.id.tv_old_mobile).text.toString().trim(),
                findViewById<EditText>(R.id.et_login_pass).text.toString(), object : Cback<LoginEntity> {
            override fun onSuccess(data: LoginEntity) {
                runOnUiThread {
                    dialogCancel()
                    val entity = data.data ?: return@runOnUiThread
                    SPUtils.put(MyApplication.appContext, "token", entity.accessToken ?: return@runOnUiThread)
                    SPUtils.put(MyApplication.appContext, "mobile", entity.mobile)
                    SPUtils.put(MyApplication.appContext, "userName", entity.userName)
                    SPUtils.put(MyApplication.appContext, "headPic", entity.headPic)
                    SPUtils.put(MyApplication.appContext, "authReal", entity.authReal)
                    SPUtils.put(MyApplication.appContext, "idCard", entity.idCard)
                    MobclickAgent.onProfileSignIn(entity.mobile)
                    CommonUtils.initJpush(entity.userId, context)
                    startActivity(Intent(context, MainActivity::class.java).putExtra("page", "1"))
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
}
