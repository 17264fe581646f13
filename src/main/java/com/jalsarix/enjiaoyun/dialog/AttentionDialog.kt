/*
 * Shows an account card built from arguments that newInstance stores, with nulls turned into empty
 * strings. initViews inflates the layout, fills in the name and the account text, loads the QR
 * image with Glide only when a url is present, and sends the copy, call and close views to
 * onClick. onClick reports 1 for copy and 2 for call through resp, reports nothing for close, and
 * dismisses the dialog in every case.
 */
package com.jalsarix.enjiaoyun.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.jalsarix.enjiaoyun.MyApplication
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.base.BaseDialogFragment
import com.jalsarix.enjiaoyun.interfaces.ResponseListener
import com.jalsarix.enjiaoyun.utils.ScreenUtil

/**
 * 关注公众号：显示公众号名称、微信号和二维码。复制微信号回调 1，拨打电话回调 2，之后关闭弹框。
 */
class AttentionDialog : BaseDialogFragment(Gravity.CENTER, true), View.OnClickListener {

    override fun getCustomHeight(): Int {
        // dp2px of 0 gives 0 px at any density, and this value is passed on to the base dialog.
        return ScreenUtil.dp2px(MyApplication.getAppContext(), 0f)
    }

    companion object {

        fun newInstance(name: String?, account: String?, img: String?): AttentionDialog {
            val dialog = AttentionDialog()
            val bundle = Bundle()
            bundle.putString("name", name ?: "")
            bundle.putString("account", account ?: "")
            bundle.putString("img", img ?: "")
            dialog.arguments = bundle
            return dialog
        }
    }

    @JvmField
    var resp: ResponseListener<Int>? = null

    fun setResp(resp: ResponseListener<Int>?) {
        this.resp = resp
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_attention_copy -> resp?.response(1)
            R.id.tv_attention_call -> resp?.response(2)
        }
        dismiss()
    }

    override fun initViews() {
        v = inflater.inflate(R.layout.dialog_attention, null)
        v.findViewById<TextView>(R.id.tv_attention_name).text = arguments?.getString("name")
        // The account is formatted into a string resource, so that resource must take one
        // argument.
        v.findViewById<TextView>(R.id.tv_attention_account).text = getString(R.string.dialog_attention_account, arguments?.getString("account"))
        val img = arguments?.getString("img")
        // Loading is skipped when no image url was given, which leaves the layout's own image in
        // place.
        if (!img.isNullOrEmpty()) Glide.with(context).load(img).into(v.findViewById<ImageView>(R.id.iv_attention_code))
        v.findViewById<View>(R.id.tv_attention_copy).setOnClickListener(this)
        v.findViewById<View>(R.id.tv_attention_call).setOnClickListener(this)
        v.findViewById<View>(R.id.iv_close).setOnClickListener(this)
    }
}
