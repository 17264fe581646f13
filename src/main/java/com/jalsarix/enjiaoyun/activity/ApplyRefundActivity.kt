/*
 * Collects a refund reason for an order and submits it to the server. The order id comes from the
 * launching Intent in initViews. clickButton rejects an empty reason or one shorter than 50
 * characters before getOrderRefund sends the request. On success it shows the server's message and
 * closes the screen.
 */
package com.jalsarix.enjiaoyun.activity

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.base.BaseActivity
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import com.jalsarix.enjiaoyun.net.Api

class ApplyRefundActivity : BaseActivity() {

    private var orderId: String = ""

    override fun initViews() {

        setContentView(R.layout.activity_apply_refund)

        // The !! throws if the "orderId" extra is missing, so callers must always supply it.
        orderId = intent.getStringExtra("orderId")!!
        findViewById<TextView>(R.id.tvTitle).text = "申请退款"
    }

    override fun clickButton(v: View) {
        when (v.id) {
            R.id.tv_refund_submit -> {
                //提交
                if (findViewById<EditText>(R.id.et_refund_reason).text.isEmpty()) {
                    showMessage("请输入退款原因")
                    return
                }

                // count() counts characters, including spaces: a 49-character reason is rejected
                // and a 50-character one is sent.
                if (findViewById<EditText>(R.id.et_refund_reason).text.count() < 50) {
                    showMessage("退款原因不得少于50字")
                    return
                }

                getOrderRefund()
            }

            R.id.tv_toolbar_left ->{
                finish()
            }
        }
    }

    private fun getOrderRefund() {
        showProgessDialog(false)

        Api.getOrderRefund(orderId, findViewById<EditText>(R.id.et_refund_reason).text.toString(), object : Cback<BaseEntity> {
            override fun onSuccess(data: BaseEntity) {
                runOnUiThread {
                    dialogCancel()
                    // Shows the message returned by the server, or an empty string if it is null,
                    // then closes the screen.
                    showMessage(data.msg?:"")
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
