/*
 * Dialog fragment that asks whether to update, showing one of two layouts depending on force. A
 * nonzero force shows only force_layout, whose tap reports true; zero shows cancel and ok buttons
 * reporting false and true. Each path reports to resp, if set, then dismisses. Set content, force
 * and resp before initViews runs, because they are read only there.
 */
package com.jalsarix.enjiaoyun.dialog

import android.text.Html
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.base.BaseTransParentDialogFragment
import com.jalsarix.enjiaoyun.interfaces.ResponseListener
import kotlinx.android.synthetic.main.dialog_update.view.*

class UpdateDialog : BaseTransParentDialogFragment() {

    var content: String? = null
    var force: Int = 0
    var resp: ResponseListener<in Boolean>? = null

    override fun getCustomHeight(): Int {
        return LinearLayout.LayoutParams.WRAP_CONTENT
    }

    override fun initViews() {
        isCancelable = false
        v = inflater.inflate(R.layout.dialog_update, null, false)
        if (0 != force) {
            v?.run {
                force_layout.visibility = View.VISIBLE
                noforce_layout.visibility = View.GONE
                force_layout.setOnClickListener {
                    resp?.response(true)
                    dismiss()
                }
            }
        } else {
            v?.run {
                force_layout.visibility = View.GONE
                noforce_layout.visibility = View.VISIBLE
                cancel_btn.setOnClickListener {
                    resp?.response(false)
                    dismiss()
                }
                ok_btn.setOnClickListener {
                    resp?.response(true)
                    dismiss()
                }
            }
        }
        // Null or empty content leaves the layout's own text; anything else is rendered as HTML.
        if (content.isNullOrEmpty()) return

        v?.run {
            content_tv.text = Html.fromHtml(content)
        }
    }

}
