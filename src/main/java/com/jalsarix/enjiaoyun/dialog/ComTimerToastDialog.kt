/*
 * Shows a message whose confirm button counts down once a second and confirms by itself at zero.
 * initViews reads the seconds from arguments and runs tick once at once. Each tick shows left,
 * lowers it and posts itself again after 1000 ms on the main-thread handler. confirm, reached by a
 * tap or by the timer, removes pending ticks, reports true and dismisses. onDestroyView also
 * removes ticks, so none touch the button after the view is gone.
 */
package com.jalsarix.enjiaoyun.dialog

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.jalsarix.enjiaoyun.MyApplication
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.base.BaseDialogFragment
import com.jalsarix.enjiaoyun.interfaces.ResponseListener
import com.jalsarix.enjiaoyun.utils.ScreenUtil

/**
 * 倒计时确认框：确定按钮显示剩余秒数，倒计时结束时自动确定；确定回调 true 并关闭弹框。
 */
class ComTimerToastDialog : BaseDialogFragment(Gravity.CENTER, true), View.OnClickListener {

    override fun getCustomHeight(): Int {
        return ScreenUtil.dp2px(MyApplication.getAppContext(), 0f)
    }

    companion object {

        fun newInstance(content: String?, seconds: Int): ComTimerToastDialog {
            val dialog = ComTimerToastDialog()
            val bundle = Bundle()
            bundle.putString("content", content ?: "")
            bundle.putInt("seconds", seconds)
            dialog.arguments = bundle
            return dialog
        }
    }

    private var rsp: ResponseListener<Boolean>? = null
    private val handler = Handler(Looper.getMainLooper())
    private var left = 0
    private lateinit var ok: TextView

    fun setRsp(rsp: ResponseListener<Boolean>?) {
        this.rsp = rsp
    }

    /** 每秒减一，到 0 时自动确定 */
    private val tick = object : Runnable {
        override fun run() {
            // With 3 seconds the button shows 3, 2 and 1 one second apart, and the tick a second
            // after 1 finds 0 and confirms, about 3 seconds after opening.
            if (left <= 0) {
                confirm()
            } else {
                ok.text = getString(R.string.dialog_confirm_count_down, left)
                left--
                handler.postDelayed(this, 1000)
            }
        }
    }

    private fun confirm() {
        // Removing the callback first keeps a queued tick from confirming a second time after a
        // tap.
        handler.removeCallbacks(tick)
        rsp?.response(true)
        // dismissAllowingStateLoss lets a timer-driven confirm close the dialog even after the
        // state has been saved, where dismiss would throw.
        dismissAllowingStateLoss()
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.tv_common_toast_qr) confirm()
    }

    override fun initViews() {
        // 只能确定，不能取消
        isCancelable = false
        v = inflater.inflate(R.layout.dialog_com_toast, null)
        v.findViewById<TextView>(R.id.tv_common_toast_info).text = arguments?.getString("content")
        v.findViewById<View>(R.id.tv_common_toast_cancel).visibility = View.GONE
        ok = v.findViewById(R.id.tv_common_toast_qr)
        ok.setOnClickListener(this)
        // With no arguments, or with seconds at 0 or below, left stays at 0 or below, so no tick
        // runs and the button waits for a tap.
        left = arguments?.getInt("seconds") ?: 0
        // 没有倒计时秒数时只显示“确定”，等用户点击
        if (left > 0) tick.run()
    }

    override fun onDestroyView() {
        handler.removeCallbacks(tick)
        super.onDestroyView()
    }
}
