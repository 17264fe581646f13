/*
 * Shows a bottom dialog with two share buttons and a close button, sending the url, title and desc
 * from its arguments to shareImage. initViews fills the three lateinit fields in the same call
 * that gives the buttons their listeners, so the fields are set before any click arrives. Each
 * click, whatever the button, ends in dismiss.
 */
package com.jalsarix.enjiaoyun.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import com.jalsarix.enjiaoyun.MyApplication
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.base.BaseDialogFragment
import com.jalsarix.enjiaoyun.utils.ScreenUtil
import com.jalsarix.enjiaoyun.utils.shareImage

class ShareDialog : BaseDialogFragment(Gravity.BOTTOM, false), View.OnClickListener {

    /**
     * Assigned in initViews, with "" when an argument is missing, so they are set before onClick
     * reads them.
     */
    private lateinit var url: String
    private lateinit var title: String
    private lateinit var desc: String

    override fun getCustomHeight(): Int {
        return ScreenUtil.dp2px(MyApplication.appContext, 0f)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_close -> {

            }
            // Both share buttons pass the same three strings; only the final argument, 1 or 2,
            // differs.
            R.id.share_weixin -> shareImage(url,title,desc,1)
            R.id.share_pyq -> shareImage(url,title,desc,2)
        }
        dismiss()
    }

    companion object {
        fun newInstance(url: String, title: String, desc: String): ShareDialog {
            val fragment = ShareDialog()
            val args = Bundle()
            args.putString("url", url)
            args.putString("title", title)
            args.putString("desc", desc)
            fragment.arguments = args
            return fragment
        }
    }


    override fun initViews() {
        v = inflater.inflate(R.layout.dialog_share, null)
        v.findViewById<Button>(R.id.btn_close).setOnClickListener(this)
        v.findViewById<Button>(R.id.share_weixin).setOnClickListener(this)
        v.findViewById<Button>(R.id.share_pyq).setOnClickListener(this)

        this.url = arguments?.getString("url") ?: ""
        this.title = arguments?.getString("title") ?: ""
        this.desc = arguments?.getString("desc") ?: ""
    }
}
