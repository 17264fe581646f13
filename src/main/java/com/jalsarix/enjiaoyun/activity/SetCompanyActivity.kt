/*
 * Shows the company passed in by the caller and sets up a single button for asking to unbind from
 * it, driven by a "type" extra. initViews reads "companyStr" and "type" from the launching Intent.
 * Types "1" and "3" show a pending-application label and disable the button, while "2" enables it.
 * Any other value, including a missing extra, leaves the button as laid out. A click calls
 * getRelieve, which submits the request and closes the screen on success.
 */
package com.jalsarix.enjiaoyun.activity

import android.view.View
import android.widget.TextView
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.base.BaseActivity
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import com.jalsarix.enjiaoyun.net.Api

/**
 * 所在企业设置
 */
class SetCompanyActivity: BaseActivity() {
    /**
     * Set once from the Intent and read only by the when block in initViews.
     */
    var type: String? = null
    override fun initViews() {
        setContentView(R.layout.activity_set_company)
        findViewById<TextView>(R.id.tvTitle).text = "所在企业"

        val companyStr = intent.getStringExtra("companyStr")
        type = intent.getStringExtra("type")
        findViewById<TextView>(R.id.tv_current_company).text = companyStr
        // For example, type "3" shows the leaving-pending label with clicks disabled, so the
        // unbind request cannot be sent from that state.
        when(type){
            "1" -> {
                findViewById<TextView>(R.id.tv_company_relieve).text = "入职申请中"
                findViewById<TextView>(R.id.tv_company_relieve).isEnabled = false
            }
            "2" -> {
                findViewById<TextView>(R.id.tv_company_relieve).text = "解除绑定"
                findViewById<TextView>(R.id.tv_company_relieve).isEnabled = true
            }
            "3" -> {
                findViewById<TextView>(R.id.tv_company_relieve).text = "离职申请中"
                findViewById<TextView>(R.id.tv_company_relieve).isEnabled = false
            }
        }
    }

    override fun clickButton(v: View) {
        when(v.id){
            R.id.ivBack -> {
                finish()
            }
            R.id.tv_company_relieve -> {
                // Types "1" and "3" disable this button, so the request is never sent for those
                // types.
                getRelieve()
            }
        }
    }

    /**
     * 申请解绑
     */
    private fun getRelieve(){
        showProgessDialog(true)
        Api.getRelieve(object : Cback<BaseEntity> {
            override fun onSuccess(data: BaseEntity) {
                runOnUiThread {
                    dialogCancel()
                    showMessage("解绑申请提交成功")
                    // The screen closes only on success; on error it stays so the user can press
                    // the button again.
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
