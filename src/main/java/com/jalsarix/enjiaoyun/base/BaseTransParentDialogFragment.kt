/*
 * Builds the dialog content through the subclass: onCreateView stores the inflater, calls
 * initViews and returns whatever v then holds, so initViews must assign v. onStart runs once the
 * dialog window exists, so that is where the full width, the getCustomHeight() height and the
 * transparent background are applied.
 */
package com.jalsarix.enjiaoyun.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.jalsarix.enjiaoyun.R

/**
 * 透明背景的居中弹框：窗口没有边框和底色，只显示布局本身；宽度占满，高度取 getCustomHeight()。
 * 子类在 initViews 中给 v 赋值。
 */
abstract class BaseTransParentDialogFragment : DialogFragment() {
    var v: View? = null
    protected lateinit var inflater: LayoutInflater

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate so that it is in place before the dialog is created from
        // it.
        setStyle(STYLE_NO_TITLE, R.style.dialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        this.inflater = inflater
        initViews()
        return v
    }

    protected abstract fun initViews()

    abstract fun getCustomHeight(): Int

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, getCustomHeight())
            setBackgroundDrawableResource(R.color.transparent)
        }
    }
}
