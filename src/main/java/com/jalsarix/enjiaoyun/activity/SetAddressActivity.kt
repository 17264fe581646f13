/*
 * Loads the user's saved mailing address into three edit fields when the screen opens, and sends
 * the edited values back through Api once none of them is empty. getUserExpress runs from
 * initViews. If the response carries no address, only the phone field is filled, using the
 * "mobile" value kept in SPUtils. Both requests show a progress dialog first. Each callback wraps
 * its work in runOnUiThread, so the dialog is dismissed and views are changed on the UI thread
 * whatever thread Api calls back on. A successful save closes the screen.
 */
package com.jalsarix.enjiaoyun.activity

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.jalsarix.enjiaoyun.MyApplication
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.base.BaseActivity
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.entity.UserExpressEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import com.jalsarix.enjiaoyun.net.Api
import com.jalsarix.enjiaoyun.utils.SPUtils

/**
 * 收货地址设置
 */
class SetAddressActivity: BaseActivity() {
    override fun initViews() {
        setContentView(R.layout.activity_set_address)
        findViewById<TextView>(R.id.tvTitle).text = "快递地址"

        // Starts the fetch; the fields keep their layout contents until the callback fills them.
        getUserExpress()
    }

    override fun clickButton(v: View) {
        when(v.id){
            R.id.tv_modify_address -> {
                val recipients =  findViewById<EditText>(R.id.et_user_recipients)
                // Checks run in order recipient, phone, address. Only the first empty field is
                // reported, and nothing is sent. Only emptiness is tested, so text made only of
                // spaces passes.
                if(recipients.text.isNullOrEmpty()){
                    showMessage("请填写收件人")
                    return
                }

                val phone =  findViewById<EditText>(R.id.et_user_phone)
                if(phone.text.isNullOrEmpty()){
                    showMessage("请填写联系电话")
                    return
                }

                val direction =  findViewById<EditText>(R.id.et_user_direction)
                if(direction.text.isNullOrEmpty()){
                    showMessage("请填写详细地址")
                    return
                }
                
                setUserExpress()
            }
            R.id.ivBack -> {
                finish()
            }
        }
    }

    /**
     * 获取用户邮寄地址
     */
    private fun getUserExpress(){
        showProgessDialog(false)
        Api.getUserExpress(object : Cback<UserExpressEntity> {
            override fun onSuccess(data: UserExpressEntity) {
                runOnUiThread {
                    dialogCancel()
                    // A null inner data means no saved address, so only the phone field is
                    // prefilled.
                    if(data.data != null){
                        findViewById<EditText>(R.id.et_user_recipients).setText(data.data.recipients)
                        findViewById<EditText>(R.id.et_user_direction).setText(data.data.direction)
                        findViewById<EditText>(R.id.et_user_phone).setText(data.data.phone)
                    }else{
                        // Falls back to an empty string when no "mobile" value is stored.
                        val mobile = SPUtils[MyApplication.appContext, "mobile", ""] as String
                        findViewById<EditText>(R.id.et_user_phone).setText(mobile)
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
     * 设置用户邮寄地址
     */
    private fun setUserExpress(){
        showProgessDialog(false)
        // Values are read from the fields at send time, untrimmed, and passed in the order
        // recipient, phone, address.
        Api.setUserExpress(findViewById<EditText>(R.id.et_user_recipients).text.toString(),
            findViewById<EditText>(R.id.et_user_phone).text.toString(),
            findViewById<EditText>(R.id.et_user_direction).text.toString(),
            object : Cback<BaseEntity> {
                override fun onSuccess(data: BaseEntity) {
                    runOnUiThread {
                        dialogCancel()
                        showMessage("修改成功")
                        // Closing only after success means a failed save leaves the typed values
                        // in place for another try.
                        finish()
                    }
                }

                // On failure the screen stays open with the error shown.
                override fun onErr(errCode: String, errorDesc: String) {
                    runOnUiThread {
                        dialogCancel()
                        showErrMsg(errCode, errorDesc)
                    }
                }
            })
    }
}
