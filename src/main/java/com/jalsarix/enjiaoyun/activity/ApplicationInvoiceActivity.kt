/*
 * Lets the user request an invoice for an order and submits the request to the server. initViews
 * reads the order id and post name from the launching Intent and shows the post name as the
 * invoice content. Two radio-group listeners keep the chosen codes in openId and type. clickButton
 * checks that the title and tax number are filled before calling getInvoiceApply, which sends
 * those fields with the stored codes and closes the screen on success.
 */
package com.jalsarix.enjiaoyun.activity

import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.base.BaseActivity
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import com.jalsarix.enjiaoyun.net.Api

class ApplicationInvoiceActivity : BaseActivity() {

    /**
     * Sent to the server as the issuer-type code; it stays "1" until the first radio group reports
     * another button, so a submit without touching that group sends "1".
     */
    var openId = "1" //开票类型   //1个人  2单位
    var type = "1" // 发票类型：1普通发票 2专用发票
    /**
     * Null when the Intent carries no "orderId" extra; it is passed to the API unchecked.
     */
    var orderId:String ?= null
    var postName:String?= null

    override fun initViews() {
        setContentView(R.layout.activity_application_invoice)
        findViewById<TextView>(R.id.tvTitle).text = "申请发票"

        postName = intent.getStringExtra("postName")
        orderId = intent.getStringExtra("orderId")

        findViewById<TextView>(R.id.et_invoice_content).text = postName

        findViewById<RadioGroup>(R.id.rb_invoice_type).setOnCheckedChangeListener(object :
            RadioGroup.OnCheckedChangeListener {

            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {

                when(checkedId){
                    // Any other checked id leaves the previous code in place.
                    R.id.rb_confirm_gr -> openId="1"
                    R.id.rb_confirm_qy -> openId="2"
                }
            }
        })

        findViewById<RadioGroup>(R.id.rb_invoice_type2).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                when(checkedId){
                    R.id.rb_invoice_pt -> type="1"
                    R.id.rb_invoice_zy -> type="2"
                }
            }
        })
    }

    override fun clickButton(v: View) {
        when(v.id){
            R.id.tv_invoice_confirm ->{
                //提交
                if(findViewById<EditText>(R.id.et_invoice_title).text.isNullOrEmpty()){
                    showMessage("请输入发票抬头")
                    return
                }

                if(findViewById<EditText>(R.id.et_invoice_no).text.isNullOrEmpty()){
                    showMessage("请输入纳税人识别号")
                    return
                }

                // Runs only after both checks pass; the field values are read again when the
                // request is built.
                getInvoiceApply()

            }

            R.id.tv_toolbar_left ->{
                finish()
            }
        }
    }

    private fun getInvoiceApply(){
        // The dialog opened here is closed in both callbacks, so each result path must call
        // dialogCancel.
        showProgessDialog(true)

        Api.getInvoiceApply(orderId,openId,findViewById<EditText>(R.id.et_invoice_title).text.toString(),type,findViewById<EditText>(R.id.et_invoice_no).text.toString(),
            object : Cback<BaseEntity>{
            override fun onSuccess(data: BaseEntity) {
                // The callback touches views and finishes the activity, so the work is posted to
                // the UI thread.
                runOnUiThread {
                    dialogCancel()
                    showMessage("提交成功")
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
