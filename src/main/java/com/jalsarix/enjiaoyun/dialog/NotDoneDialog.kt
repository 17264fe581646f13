/*
 * Shows a bottom dialog, 200 dp high, that lists integer positions in a ChooseNotDoneLayout;
 * newInstance passes them under the key "name". initViews hands the list to that layout and
 * registers a choice listener. The listener turns a choice into one Int sent through resp, then
 * dismisses.
 */
package com.jalsarix.enjiaoyun.dialog

import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import com.jalsarix.enjiaoyun.MyApplication
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.base.BaseDialogFragment
import com.jalsarix.enjiaoyun.interfaces.ResponseListener
import com.jalsarix.enjiaoyun.utils.ScreenUtil
import com.jalsarix.enjiaoyun.view.ChooseNotDoneLayout

/*
* 未做完的教程
* */
class NotDoneDialog : BaseDialogFragment(Gravity.BOTTOM, false), View.OnClickListener {

    /**
     * Receives the chosen question position, or 0 for an unlisted choice. If it is left null,
     * choices still dismiss the dialog without reporting.
     */
    var resp: ResponseListener<Int>? = null
    /**
     * Overwritten in choosePosition before any response is sent.
     */
    private var notDoneNum = 1

    override fun getCustomHeight(): Int {
        return ScreenUtil.dp2px(MyApplication.appContext, 200f)
    }

    override fun onClick(v: View?) {
        when (v?.id) {

        }
    }

    override fun initViews() {
        v = inflater.inflate(R.layout.dialog_not_done, null)
        // Read with the same "name" key that newInstance writes. Missing arguments give null.
        val notDonePositions = arguments?.getIntegerArrayList("name")
        // Logs the list size, or the text null when no list arrived.
        Log.v("++++++notDoneStr", (notDonePositions?.size).toString())
        // With a null or empty list setPositions is never called, but the choice listener below is
        // still registered.
        if (!notDonePositions.isNullOrEmpty()) {
            v.findViewById<ChooseNotDoneLayout>(R.id.choose_not_done).setPositions(notDonePositions!!)
        }
        v.findViewById<ChooseNotDoneLayout>(R.id.choose_not_done)
            .setOnChoosePositionListener(object : ChooseNotDoneLayout.OnChoosePositionListener {
                override fun choosePosition(position: Int, listed: Boolean, questionPosition: Int) {
                    // A listed choice reports its questionPosition; any other choice reports 0.
                    // Each choice sends one response and closes the dialog.
                    if (listed) {
                        notDoneNum = questionPosition
                    } else notDoneNum = 0
                    resp?.response(notDoneNum)
                    dismiss()
                }
            })
    }

    companion object {
        fun newInstance(notDonePositions: ArrayList<Int>): NotDoneDialog {
            val fragment = NotDoneDialog()
            val args = Bundle()
            args.putIntegerArrayList("name", notDonePositions)

            fragment.arguments = args
            return fragment
        }
    }
}
