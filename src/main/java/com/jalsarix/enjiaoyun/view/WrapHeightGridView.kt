package com.jalsarix.enjiaoyun.view

import android.content.Context
import android.util.AttributeSet
import android.widget.GridView

/**
 * GridView that takes the height of all its rows, for use inside a scrolling list.
 */
class WrapHeightGridView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    GridView(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val expand = MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST)
        super.onMeasure(widthMeasureSpec, expand)
    }
}
