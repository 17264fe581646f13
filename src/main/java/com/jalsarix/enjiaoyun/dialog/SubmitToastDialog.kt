/*
 * Two-button confirmation dialog with a 410 dp custom height: initViews wires both buttons to
 * onClick. onClick reports false for cancel and true for confirm through rsp, then dismisses.
 */
package com.jalsarix.enjiaoyun.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.jalsarix.enjiaoyun.MyApplication
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.base.BaseDialogFragment
import com.jalsarix.enjiaoyun.interfaces.ResponseListener
import com.jalsarix.enjiaoyun.utils.ScreenUtil

class SubmitToastDialog : BaseDialogFragment(Gravity.CENTER, true), View.OnClickListener {

    override fun getCustomHeight(): Int {
        return ScreenUtil.dp2px(MyApplication.getAppContext(), 410f)
    }

    companion object {

        fun newInstance(content: String): SubmitToastDialog {
            var dialog = SubmitToastDialog()
            var bundle = Bundle()
            bundle.putString("content", content)
            dialog.arguments = bundle
            return dialog
        }
    }

    var rsp: ResponseListener<Boolean>? = null

    /**
     * Both buttons dismiss even when rsp is null, and clicks on any other view are ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_common_toast_cancel -> {
                rsp?.response(false)
                dismiss()
            }
            R.id.tv_common_toast_qr -> {
                rsp?.response(true)
                dismiss()
            }
            else -> {

            }
        }
    }

    /**
     * The layout supplies its own texts, so only the click listener is set on each button.
     */
    override fun initViews() {
        v = inflater.inflate(R.layout.dialog_submit_common, null)
        v.findViewById<TextView>(R.id.tv_common_toast_qr).setOnClickListener(this)
        v.findViewById<TextView>(R.id.tv_common_toast_cancel).setOnClickListener(this)
    }
}
