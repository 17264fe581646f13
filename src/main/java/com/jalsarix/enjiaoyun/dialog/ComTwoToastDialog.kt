/*
 * Shows a message between two buttons whose labels come from newInstance through arguments, and a
 * null message becomes an empty string. The left button reports true and the right button false
 * through rsp, and each then dismisses. Because isCancelable is false, back presses and outside
 * taps do nothing, so the buttons are the only way out.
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
 * 两个按钮的提示框，按钮文字由调用方给出：左边按钮回调 true，右边按钮回调 false，两者都关闭弹框。
 */
class ComTwoToastDialog : BaseDialogFragment(Gravity.CENTER, true), View.OnClickListener {

    /**
     * dp2px of 0 gives 0 at any density, and this value goes to the base dialog.
     */
    override fun getCustomHeight(): Int {
        return ScreenUtil.dp2px(MyApplication.getAppContext(), 0f)
    }

    companion object {

        fun newInstance(content: String?, left: String, right: String): ComTwoToastDialog {
            val dialog = ComTwoToastDialog()
            val bundle = Bundle()
            bundle.putString("content", content ?: "")
            bundle.putString("left", left)
            bundle.putString("right", right)
            dialog.arguments = bundle
            return dialog
        }
    }

    private var rsp: ResponseListener<Boolean>? = null

    fun setRsp(rsp: ResponseListener<Boolean>?) {
        this.rsp = rsp
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Left always means true, whatever its label says, so callers must pick labels that
            // match this order.
            R.id.tv_left -> {
                rsp?.response(true)
                dismiss()
            }
            R.id.tv_right -> {
                rsp?.response(false)
                dismiss()
            }
        }
    }

    override fun initViews() {
        // 只能通过按钮关闭，调用方靠回调继续或退出
        isCancelable = false
        v = inflater.inflate(R.layout.dialog_com_two_toast, null)
        v.findViewById<TextView>(R.id.tv_common_toast_info).text = arguments?.getString("content")
        v.findViewById<TextView>(R.id.tv_left).text = arguments?.getString("left")
        // The labels are shown exactly as passed, and newInstance requires both to be non-null.
        v.findViewById<TextView>(R.id.tv_right).text = arguments?.getString("right")
        v.findViewById<TextView>(R.id.tv_left).setOnClickListener(this)
        v.findViewById<TextView>(R.id.tv_right).setOnClickListener(this)
    }
}
