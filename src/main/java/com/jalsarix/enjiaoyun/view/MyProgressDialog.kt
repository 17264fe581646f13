/*
 * Shows a loading dialog whose image spins without stopping. createDialog builds it with the
 * MyProgressDialog style, sets whether it can be cancelled, and shows it. Cancelling the dialog
 * stops the spin.
 */
package com.jalsarix.enjiaoyun.view

import android.app.Dialog
import android.content.Context
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView

import com.jalsarix.enjiaoyun.R

class MyProgressDialog(context: Context, theme: Int) :
    Dialog(context, theme) {

    private val animation: RotateAnimation
    private val loadingImg:ImageView


    init {

        setContentView(R.layout.layout_progress)
        loadingImg = findViewById<ImageView>(R.id.loading_img)

        // The pivot sits at half the width and half the height of the image, so it turns about its
        // own centre, one full turn every 1000 ms.
        animation= RotateAnimation(0f,360f,RotateAnimation.RELATIVE_TO_SELF,0.5f,RotateAnimation.RELATIVE_TO_SELF,0.5f)
        animation.duration=1000
        // INFINITE repeats forever; the linear interpolator keeps a steady turn per second.
        animation.repeatCount=RotateAnimation.INFINITE

        animation.interpolator = LinearInterpolator()
        loadingImg.animation = animation
        animation.startNow()
        // Stops the rotation when the dialog is cancelled.
        setOnCancelListener {
            animation.cancel()
        }

    }


    companion object {

        fun createDialog(
            context: Context,
            cancelable: Boolean
        ): MyProgressDialog {
            val mProgressDialog =
                MyProgressDialog(context, R.style.MyProgressDialog)
            mProgressDialog.setCancelable(cancelable)
            // Any exception from show is swallowed, so the caller still gets the dialog back even
            // if it never appeared.
            try {
                mProgressDialog.show()
            } catch (e: Exception) {
            }
            return mProgressDialog
        }
    }

}
