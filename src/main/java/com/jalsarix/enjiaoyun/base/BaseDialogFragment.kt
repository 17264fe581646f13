/*
 * Base for dialog fragments. onCreateView drops the title bar and returns the view that the
 * subclass builds in initViews with the stored inflater. onStart sizes the window to the full
 * screen width, with a height from getCustomHeight and a transparent background. onResume then
 * sets the gravity and the animation and, with isWidth, changes the width in the window
 * attributes.
 */
package com.jalsarix.enjiaoyun.base

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.utils.ScreenUtil

/**
 * gravity is a Gravity value; isWidth narrows the dialog to screen width minus 50 dp.
 */
abstract class BaseDialogFragment  constructor(private val gravity: Int, private val isWidth: Boolean) :
    DialogFragment() {
    /**
     * initViews must assign this; onCreateView returns it and throws if it was never set.
     */
    lateinit var v: View
    protected lateinit var mActivity: Activity
    protected lateinit var mContext: Context
    protected lateinit var inflater: LayoutInflater

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
        }
        this.inflater = inflater
        initViews()
        return v
    }

    override fun onResume() {
        val window: Window = dialog!!.window!!
        window.setGravity(gravity)
        val lp: WindowManager.LayoutParams = window.attributes
        if (isWidth) {
            lp.width = resources.displayMetrics.widthPixels - ScreenUtil.dp2px(context, 50f)
        }
        window.setWindowAnimations(R.style.dialogAnim)
        setStyle(STYLE_NORMAL, customStyle )
        super.onResume()
    }

    protected abstract fun initViews()

    @SuppressLint("MissingSuperCall")
    override fun onAttach(context: Context) {
        // The host context must be an Activity, otherwise this cast throws ClassCastException.
        mActivity = context as Activity
        mContext = context
        super.onAttach(mContext) // as Context: DialogFragment.onAttach(Context) puts v into the dialog
    }

    open val customStyle: Int
        get() {
            return R.style.dialogStyle
        }

    abstract fun getCustomHeight(): Int


    override fun onStart() {
        super.onStart()
        val metrics = DisplayMetrics()
        val windowManager = mActivity.windowManager
        windowManager.defaultDisplay.getMetrics(metrics)

        // 0 keeps the window's current height; any other value is used as the height in pixels.
        if (getCustomHeight() == 0) {
            dialog?.window?.setLayout(metrics.widthPixels, dialog?.window!!.attributes.height)
        } else {
            dialog?.window?.setLayout(metrics.widthPixels, getCustomHeight())
        }
        dialog?.window?.setBackgroundDrawableResource(R.color.transparent)
    }

}
