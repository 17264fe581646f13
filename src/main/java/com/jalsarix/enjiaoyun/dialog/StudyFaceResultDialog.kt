/*
 * Result dialog with a message, one button and an optional photo: newInstance stores the photo
 * url, message and button text in arguments, and initViews fills the inflated layout from them.
 * The button reports true to rsp and then dismisses.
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
 * 人脸识别结果对话框
 */
class StudyFaceResultDialog : BaseDialogFragment(Gravity.CENTER, true), View.OnClickListener {

    override fun getCustomHeight(): Int {
        return ScreenUtil.dp2px(MyApplication.getAppContext(), 0f)
    }

    companion object {

        fun newInstance(url: String, content: String?, yes: String): StudyFaceResultDialog {
            var dialog = StudyFaceResultDialog()
            var bundle = Bundle()
            // Null content becomes an empty string, while url and yes are stored as given.
            bundle.putString("content", content ?: "")
            bundle.putString("yes", yes)
            bundle.putString("url", url)
            dialog.arguments = bundle
            return dialog
        }
    }

    /**
     * Kept only on this instance. When it is null the button still dismisses.
     */
    var rsp: ResponseListener<Boolean>? = null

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
        v = inflater.inflate(R.layout.dialog_study_face_result, null)
        var content = arguments?.getString("content")
        var yes = arguments?.getString("yes")
        var url = arguments?.getString("url")
        v.findViewById<TextView>(R.id.tv_common_toast_qr).setOnClickListener(this)
        //消息
        var info = v.findViewById<TextView>(R.id.tv_common_toast_info)
        info.text = content
        //确定按钮
        var ok = v.findViewById<TextView>(R.id.tv_common_toast_qr)
        ok.text = yes

        //image
        if (url.isNullOrEmpty()) {
        } else {
            Glide.with(context!!).load(url).into(v.findViewById<ImageView>(R.id.iv_photo))
        }
    }

    override fun onStart() {
        super.onStart()
        // Applied after super.onStart, so touches outside the dialog do not dismiss it.
        dialog?.setCanceledOnTouchOutside(false)
    }
}
