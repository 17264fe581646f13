/*
 * Presents a bottom sheet with camera, album and cancel choices and reports the choice through
 * ClickCallback. The init block sets the layout and then makes the window full width, wrap height
 * and bottom-aligned with its own animation. onClick dismisses first and then calls the matching
 * callback method.
 */
package com.jalsarix.enjiaoyun.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.jalsarix.enjiaoyun.R

/**
 * 选择图片来源：拍照、相册或取消，底部弹出。按返回键或点外部关闭也算取消。
 */
class PhotoChooseDialog(activity: Activity) : Dialog(activity, R.style.dialogStyle), View.OnClickListener {

    interface ClickCallback {
        fun doCamera()
        fun doAlbum()
        fun doCancel()
    }

    private var callback: ClickCallback? = null

    init {
        setContentView(R.layout.dialog_photo_choose)
        window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setWindowAnimations(R.style.dialogAnim)
        }
        findViewById<View>(R.id.tv_photo_camera).setOnClickListener(this)
        findViewById<View>(R.id.tv_photo_album).setOnClickListener(this)
        findViewById<View>(R.id.tv_photo_cancel).setOnClickListener(this)
        // Back or an outside tap cancels the dialog and so reaches doCancel here. A tap on the
        // cancel view reaches it through onClick instead, because dismiss does not fire the cancel
        // listener, so each path reports once.
        setOnCancelListener { callback?.doCancel() }
    }

    fun setClickCallback(callback: ClickCallback) {
        this.callback = callback
    }

    override fun onClick(v: View) {
        // The dialog closes before the callback runs, so a callback that opens the camera or album
        // starts with the sheet already gone.
        dismiss()
        when (v.id) {
            R.id.tv_photo_camera -> callback?.doCamera()
            R.id.tv_photo_album -> callback?.doAlbum()
            R.id.tv_photo_cancel -> callback?.doCancel()
        }
    }
}
