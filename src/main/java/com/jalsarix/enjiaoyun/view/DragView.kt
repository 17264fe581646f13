package com.jalsarix.enjiaoyun.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

/**
 * A layer over the screen holding small floating views (the exam's camera preview) that the user
 * can drag about. Touches outside them pass through to the screen below.
 */
class DragView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    /**
     * Adds [view] in the box left/top/right/bottom (px). With [canDrag] it follows the finger,
     * kept inside this layer; with [toFront] a touched view is drawn above the others.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun addDragView(view: View, left: Int, top: Int, right: Int, bottom: Int, canDrag: Boolean, toFront: Boolean) {
        val params = LayoutParams(right - left, bottom - top)
        params.leftMargin = left
        params.topMargin = top
        addView(view, params)
        var lastX = 0f
        var lastY = 0f
        view.setOnTouchListener { v, e ->
            when (e.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    lastX = e.rawX
                    lastY = e.rawY
                    if (toFront) v.bringToFront()
                }
                MotionEvent.ACTION_MOVE -> if (canDrag) {
                    val p = v.layoutParams as LayoutParams
                    p.leftMargin = (p.leftMargin + (e.rawX - lastX).toInt()).coerceIn(0, maxOf(0, width - p.width))
                    p.topMargin = (p.topMargin + (e.rawY - lastY).toInt()).coerceIn(0, maxOf(0, height - p.height))
                    lastX = e.rawX
                    lastY = e.rawY
                    v.layoutParams = p
                }
            }
            true
        }
    }

    /** Removes the floating view at [index], if there is one. */
    fun onDeleteMoveLayout(index: Int) {
        if (index in 0 until childCount) removeViewAt(index)
    }
}
