/*
 * Lays out one checkable cell per post in a three-column grid, and each cell toggles on its own.
 * Every toggle flips the cell's background and reports the cell's index, new state and post to the
 * single listener. Checked state lives only in the views, so setMoneyData starts every cell
 * unchecked.
 */
package com.jalsarix.enjiaoyun.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.CheckedTextView
import android.widget.GridLayout
import androidx.core.content.ContextCompat
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.entity.RegPostEntity
import com.jalsarix.enjiaoyun.utils.ScreenUtil

/**
 * Grid of posts, three a row; tapping one toggles it and reports the new state.
 */
class ChooseMoneyLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    GridLayout(context, attrs) {
    /**
     * Optional: cells still toggle without a listener; only the report is skipped.
     */
    private var listener: onChoseMoneyListener? = null

    init {
        columnCount = 3
    }

    fun setMoneyData(data: List<RegPostEntity.DataBean>) {
        removeAllViews()
        // 5dp in pixels serves as the margin and side padding, and is doubled for top and bottom
        // padding.
        val margin = ScreenUtil.dp2px(context, 5f)
        data.forEachIndexed { index, bean ->
            val item = CheckedTextView(context)
            item.text = bean.postName
            item.gravity = Gravity.CENTER
            item.setPadding(margin, margin * 2, margin, margin * 2)
            item.setTextColor(ContextCompat.getColor(context, R.color.text_dark))
            item.setBackgroundResource(R.drawable.stroke_gray_999)
            item.setOnClickListener {
                item.isChecked = !item.isChecked
                item.setBackgroundResource(if (item.isChecked) R.drawable.stroke_bg_803296fa else R.drawable.stroke_gray_999)
                listener?.chooseMoney(index, item.isChecked, bean)
            }
            // A weighted column spec with width 0 makes the three cells of a row share its width
            // equally instead of sizing to their text.
            val params = LayoutParams(spec(UNDEFINED), spec(UNDEFINED, 1f))
            params.width = 0
            params.setMargins(margin, margin, margin, margin)
            addView(item, params)
        }
    }

    fun setOnChoseMoneyListener(listener: onChoseMoneyListener) {
        this.listener = listener
    }

    interface onChoseMoneyListener {
        fun chooseMoney(position: Int, checked: Boolean, post: RegPostEntity.DataBean)
    }
}
