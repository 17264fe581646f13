package com.jalsarix.enjiaoyun.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.GridLayout
import android.widget.TextView
import com.jalsarix.enjiaoyun.R

/**
 * The not-done list of the exam: one numbered cell per question left with no answer. Tapping a
 * cell reports its question position (0-based) as questionPosition.
 */
class ChooseNotDoneLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    GridLayout(context, attrs) {

    private var listener: OnChoosePositionListener? = null

    init {
        columnCount = 5
    }

    /** Shows a cell for each position in [positions], labelled with the question number. */
    fun setPositions(positions: ArrayList<Int>) {
        removeAllViews()
        val size = (resources.displayMetrics.density * 44).toInt()
        val margin = (resources.displayMetrics.density * 6).toInt()
        positions.forEachIndexed { index, position ->
            val cell = TextView(context)
            cell.text = (position + 1).toString()
            cell.gravity = Gravity.CENTER
            cell.setTextColor(Color.parseColor("#FF333333"))
            cell.setBackgroundResource(R.drawable.stroke_bg_803296fa)
            cell.setOnClickListener { listener?.choosePosition(index, true, position) }
            val params = LayoutParams()
            params.width = size
            params.height = size
            params.setMargins(margin, margin, margin, margin)
            addView(cell, params)
        }
    }

    fun setOnChoosePositionListener(listener: OnChoosePositionListener) {
        this.listener = listener
    }

    interface OnChoosePositionListener {
        /** [listed] is true for a listed question, whose position is [questionPosition]. */
        fun choosePosition(position: Int, listed: Boolean, questionPosition: Int)
    }
}
