/*
 * Shows one message with cancel and confirm buttons. newInstance puts the text in arguments,
 * initViews shows it and wires both buttons to onClick, and onClick reports false or true through
 * rsp before dismissing.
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

/**
 * 通用确认框：取消回调 false，确定回调 true，两者都关闭弹框。
 */
class ComToastDialog : BaseDialogFragment(Gravity.CENTER, true), View.OnClickListener {

    /**
     * dp2px of 0 gives 0 at any density, and the value is passed on to the base dialog.
     */
    override fun getCustomHeight(): Int {
        return ScreenUtil.dp2px(MyApplication.getAppContext(), 0f)
    }

    companion object {

        fun newInstance(content: String): ComToastDialog {
            val dialog = ComToastDialog()
            val bundle = Bundle()
            bundle.putString("content", content)
            dialog.arguments = bundle
            return dialog
        }
    }

    private var rsp: ResponseListener<Boolean>? = null

    fun setRsp(rsp: ResponseListener<Boolean>?) {
        this.rsp = rsp
    }

    /**
     * When rsp is unset, a tap only closes the dialog. Any other view reaching onClick does
     * nothing and leaves the dialog open.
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
        }
    }

    override fun initViews() {
        v = inflater.inflate(R.layout.dialog_com_toast, null)
        v.findViewById<TextView>(R.id.tv_common_toast_info).text = arguments?.getString("content")
        v.findViewById<TextView>(R.id.tv_common_toast_qr).setOnClickListener(this)
        v.findViewById<TextView>(R.id.tv_common_toast_cancel).setOnClickListener(this)
    }
}
