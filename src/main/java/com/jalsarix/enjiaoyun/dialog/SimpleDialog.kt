/*
 * Base class for fragment dialogs whose subclasses supply a layout id and a setup hook:
 * onCreateView inflates the layout into mView, onViewCreated then calls initEventAndData, and
 * onStart applies the stored window settings. The chained setters only record dim, gravity, size,
 * margin and cancel values, and nothing reaches the window until initParams runs in onStart, so
 * they should be called before the dialog is shown. show(manager) adds the dialog under a
 * time-based tag.
 */
package com.jalsarix.enjiaoyun.dialog

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.FloatRange
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.jalsarix.enjiaoyun.utils.ScreenUtil

/**
 * Dialog封装
 */
abstract class SimpleDialog : DialogFragment() {

    /**
     * Set in onAttach and read by initParams in onStart, which always comes after attach.
     */
    protected lateinit var mContext: Activity

    protected lateinit var mView: View

    @LayoutRes
    protected abstract fun getLayoutId(): Int

    protected abstract fun initEventAndData()

    override fun onAttach(context: Activity) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(getLayoutId(), container, false)
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initEventAndData()
    }

    override fun onStart() {
        super.onStart()
        initParams()
    }

    private var mDimAmount = 0.5f

    private var mGravity = Gravity.CENTER

    /**
     * Zero in either dimension means use the default: full screen width minus margins, or
     * wrap-content height. Other values are passed through ScreenUtil.dp2px.
     */
    private var mWidth: Int = 0
    private var mHeight: Int = 0

    private var mMargin: Int = 0

    private var mOutCancel = true

    private fun initParams() {
        val window = dialog?.window
        window?.apply {
            val params = attributes
            params.dimAmount = mDimAmount
            params.gravity = mGravity
            // Example: with mWidth 0 and mMargin 16, the width is the screen width minus twice
            // dp2px(16), leaving an equal gap on each side.
            if (0 == mWidth) {
                params.width = ScreenUtil.getScreenWidth(mContext) - 2 * ScreenUtil.dp2px(mContext, mMargin)
            } else {
                params.width = ScreenUtil.dp2px(mContext, mWidth)
            }
            if (0 == mHeight) {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            } else {
                params.height = ScreenUtil.dp2px(mContext, mHeight)
            }

            setBackgroundDrawableResource(android.R.color.transparent)

            // Reassigning attributes pushes the edited params back to the window so the changes
            // take effect.
            attributes = params
        }

        isCancelable = mOutCancel
    }

    fun setDimAmout(@FloatRange(from = 0.0, to = 1.0) dimAmount: Float):SimpleDialog {
        mDimAmount = dimAmount
        return this
    }

    fun setGravity(gravity: Int):SimpleDialog {
        mGravity = gravity
        return this
    }

    fun setSize(width: Int, height: Int):SimpleDialog {
        this.mWidth = width
        this.mHeight = height
        return this
    }

    fun setHeight( height: Int):SimpleDialog {
        this.mHeight = height
        return this
    }

    fun setMargin(margin: Int):SimpleDialog {
        this.mMargin = margin
        return this
    }

    fun setOutCancel(outCancel: Boolean):SimpleDialog {
        this.mOutCancel = outCancel
        return this
    }

    /**
     * 显示弹出框
     */
    fun show(manager: FragmentManager?) {
        manager?.let {
            try {
                // The tag is the current time in milliseconds, so each call uses a fresh tag.
                super.show(it, System.currentTimeMillis().toString())
            } catch (e: Exception) {
            }
        }
    }
}
