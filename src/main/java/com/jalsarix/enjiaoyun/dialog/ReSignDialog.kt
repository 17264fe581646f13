/*
 * Shows a centered dialog 240 dp high with confirm and cancel text buttons and reports the pick
 * through rsp as a Boolean. initViews only inflates the layout and wires both buttons to onClick.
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

/*
* 补签
* */
class ReSignDialog : BaseDialogFragment(Gravity.CENTER, true), View.OnClickListener {
    var rsp: ResponseListener<Boolean>? = null

    override fun getCustomHeight(): Int {
        return ScreenUtil.dp2px(MyApplication.appContext, 240f)
    }

    /**
     * Confirm reports true and cancel reports false, each followed by dismiss. With rsp unset the
     * dialog still closes.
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

    companion object {
        fun newInstance(content: String): ReSignDialog {
            val fragment = ReSignDialog()
            val args = Bundle()
            args.putString("content", content)
            fragment.arguments = args
            return fragment
        }
    }


    override fun initViews() {
        v = inflater.inflate(R.layout.dialog_re_sign, null)

        // Both ids are looked up as TextView. The inflated layout must contain them, or
        // setOnClickListener is called on a missing view and throws.
        v.findViewById<TextView>(R.id.tv_common_toast_qr).setOnClickListener(this)
        v.findViewById<TextView>(R.id.tv_common_toast_cancel).setOnClickListener(this)
    }

}
