/*
 * One-button message dialog: newInstance packs the message and button text into arguments, and
 * initViews reads them back into the inflated layout. Clicking the button reports true to rsp
 * before dismissing.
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

class SingleToastDialog : BaseDialogFragment(Gravity.CENTER, true), View.OnClickListener {

    override fun getCustomHeight(): Int {
        return ScreenUtil.dp2px(MyApplication.getAppContext(), 0f)
    }

    companion object {

        fun newInstance(content: String?, yes: String): SingleToastDialog {
            var dialog = SingleToastDialog()
            var bundle = Bundle()
            // A null message is stored as an empty string, so no null is put under this key.
            bundle.putString("content", content ?: "")
            bundle.putString("yes", yes)
            dialog.arguments = bundle
            return dialog
        }
    }

    /**
     * Can be set directly or through setRsp. It lives only on this instance, not in the arguments,
     * and when it is null the button still dismisses.
     */
    @JvmField
    var rsp: ResponseListener<Boolean>? = null

    fun setRsp(rsp: ResponseListener<Boolean>?) {
        this.rsp = rsp
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_common_toast_qr -> {
                rsp?.response(true)
                dismiss()
            }
            else -> {

            }
        }
    }

    override fun initViews() {
        v = inflater.inflate(R.layout.dialog_single_toast_common, null)
        var content = arguments?.getString("content")
        var yes = arguments?.getString("yes")

        v.findViewById<TextView>(R.id.tv_common_toast_qr).setOnClickListener(this)
        //消息
        var info = v.findViewById<TextView>(R.id.tv_common_toast_info)
        info.text = content
        //确定按钮
        var ok = v.findViewById<TextView>(R.id.tv_common_toast_qr)
        ok.text = yes
    }

    override fun onStart() {
        super.onStart()
        // Called after super.onStart so the setting applies to the created dialog, and touches
        // outside it no longer dismiss it.
        dialog?.setCanceledOnTouchOutside(false)
    }
}
