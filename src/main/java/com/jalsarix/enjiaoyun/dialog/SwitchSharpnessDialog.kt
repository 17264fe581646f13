/*
 * Top-anchored picker for sharpness: newInstance takes the current label, and initViews checks the
 * matching radio button. A new selection reports a code and label to rsp and closes the dialog.
 */
package com.jalsarix.enjiaoyun.dialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.widget.RadioButton
import android.widget.RadioGroup
import com.jalsarix.enjiaoyun.MyApplication
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.base.BaseDialogFragment
import com.jalsarix.enjiaoyun.interfaces.ResponseSharpnessListener
import com.jalsarix.enjiaoyun.utils.ScreenUtil

/**
 * 切换清晰度
 */
@SuppressLint("RtlHardcoded")
class SwitchSharpnessDialog : BaseDialogFragment(Gravity.TOP, false), RadioGroup.OnCheckedChangeListener {

    override fun getCustomHeight(): Int {
        return ScreenUtil.dp2px(MyApplication.getAppContext(), 210f)
    }

    companion object {

        fun newInstance(content: String): SwitchSharpnessDialog {
            var dialog = SwitchSharpnessDialog()
            var bundle = Bundle()
            bundle.putString("content", content)
            dialog.arguments = bundle
            return dialog
        }
    }

    var rsp: ResponseSharpnessListener? = null

    override fun initViews() {
        v = inflater.inflate(R.layout.dialog_switch_sharepness, null)

        var item = arguments?.getString("content")

        //设置默认选中项
        when (item) {
            "流畅" -> v.findViewById<RadioButton>(R.id.tab_rb1)
            "标清" -> v.findViewById<RadioButton>(R.id.tab_rb2)
            else -> v.findViewById<RadioButton>(R.id.tab_rb3)
        }.isChecked = true

        //监听
        v.findViewById<RadioGroup>(R.id.rb_sharpness).setOnCheckedChangeListener(this)

    }

    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        when (checkedId) {
            R.id.tab_rb1 -> rsp?.response("FD", "流畅")
            R.id.tab_rb2 -> rsp?.response("LD", "标清")
            R.id.tab_rb3 -> rsp?.response("HD", "高清")
            else -> {
            }
        }
        // Runs for every checked id, including unmatched ones, so any change closes the dialog.
        // For example, picking tab_rb2 sends ("LD", "标清") and then dismisses.
        dismiss()
    }
}
