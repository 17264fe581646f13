// Stand-in for MagicIndicator's LinePagerIndicator (net.lucode.hackware.magicindicator): a line under the selected title.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators

import android.animation.ArgbEvaluator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.View
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator

/**
 * A rounded line along the bottom edge. In MODE_MATCH_EDGE it spans the title; in MODE_EXACTLY it is
 * `lineWidth` wide, centred on the title. During a swipe its start edge moves by
 * `startInterpolator` and its end edge by `endInterpolator`, and its colour blends towards the next
 * page's colour.
 */
class LinePagerIndicator(context: Context) : View(context), IPagerIndicator {
    companion object {
        const val MODE_MATCH_EDGE = 0
        const val MODE_EXACTLY = 2
    }

    var mode = MODE_MATCH_EDGE
    var lineHeight = UIUtil.dip2px(context, 3.0).toFloat()
    var lineWidth = 0f
    var roundRadius = 0f
    var startInterpolator: Interpolator = LinearInterpolator()
    var endInterpolator: Interpolator = LinearInterpolator()

    private var colors = listOf(Color.BLACK)
    private var positions: List<Rect> = emptyList()
    private var position = 0
    private var offset = 0f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val line = RectF()

    fun setColors(vararg colors: Int) {
        if (colors.isNotEmpty()) this.colors = colors.toList()
        invalidate()
    }

    override fun onPositionDataProvide(positions: List<Rect>) {
        this.positions = positions
        invalidate()
    }

    override fun onPageScrolled(position: Int, positionOffset: Float) {
        this.position = position
        offset = positionOffset
        invalidate()
    }

    override fun onPageSelected(position: Int) {
        onPageScrolled(position, 0f)
    }

    override fun onDraw(canvas: Canvas) {
        if (position !in positions.indices) return
        val from = positions[position]
        val to = positions[minOf(position + 1, positions.size - 1)]
        line.left = start(from) + (start(to) - start(from)) * startInterpolator.getInterpolation(offset)
        line.right = end(from) + (end(to) - end(from)) * endInterpolator.getInterpolation(offset)
        line.top = height - lineHeight
        line.bottom = height.toFloat()
        paint.color = ArgbEvaluator().evaluate(
            offset, colors[position % colors.size], colors[(position + 1) % colors.size]
        ) as Int
        canvas.drawRoundRect(line, roundRadius, roundRadius, paint)
    }

    private fun start(r: Rect) = if (mode == MODE_EXACTLY) r.exactCenterX() - lineWidth / 2 else r.left.toFloat()

    private fun end(r: Rect) = if (mode == MODE_EXACTLY) r.exactCenterX() + lineWidth / 2 else r.right.toFloat()
}
