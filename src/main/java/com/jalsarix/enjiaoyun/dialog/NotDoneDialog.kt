package com.jalsarix.enjiaoyun.dialog

import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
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

    var resp: ResponseListener<Int>? = null
    /**
     * Overwritten in chooseMoney before any response is sent.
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
        v = inflater.inflate(R.layout.dialog_not_done, null as ViewGroup?)
        val arrayList = arguments?.getIntegerArrayList("name")
        Log.v("++++++notDoneStr", (arrayList?.size).toString())
        if (!arrayList.isNullOrEmpty()) {
            // A missing or empty list is never passed on, so the layout keeps its own initial
            // data.
            v.findViewById<ChooseNotDoneLayout>(R.id.choose_not_done).setMoneyData(arrayList!!)
        }
        v.findViewById<ChooseNotDoneLayout>(R.id.choose_not_done)
            .setOnChoseMoneyListener(object : ChooseNotDoneLayout.onChoseMoneyListener {
                override fun chooseMoney(position: Int, fixedAmount: Boolean, holderValue: Int) {
                    // A fixed choice reports its holderValue; any other choice reports 0. Each
                    // choice sends one response and closes the dialog.
                    if (fixedAmount) {
                        notDoneNum = holderValue
                    } else notDoneNum = 0
                    resp?.response(notDoneNum)
                    dismiss()
                }
            })
    }

    companion object {
        /**
         * Stored under "name", the same key initViews reads back.
         */
        fun newInstance(name: ArrayList<Int>): NotDoneDialog {
            val fragment = NotDoneDialog()
            val args = Bundle()
            args.putIntegerArrayList("name", name)

            fragment.arguments = args
            return fragment
        }
    }
}
