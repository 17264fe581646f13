// Stand-in for QBadgeView (q.rorbin.badgeview): a number badge drawn over a target view.
package q.rorbin.badgeview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

/**
 * A red badge with a white number, laid over the target in its parent's overlay (the target keeps
 * its place in the layout) at the set gravity inside the target's bounds. Number 0 hides it; more
 * than 99 shows "99+".
 */
class QBadgeView(context: Context?) : View(context) {
    var badgeNumber = 0
        private set

    private var badgeGravity = Gravity.END or Gravity.TOP
    private var target: View? = null
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        textSize = sp(10f)
    }
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.RED }
    private val relayout = OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> place() }

    init {
        visibility = GONE
    }

    fun setBadgeTextSize(size: Float, isSpValue: Boolean): QBadgeView {
        textPaint.textSize = if (isSpValue) sp(size) else size
        place()
        return this
    }

    fun setBadgeGravity(gravity: Int): QBadgeView {
        badgeGravity = gravity
        place()
        return this
    }

    fun bindTarget(targetView: View): QBadgeView {
        target?.let {
            it.removeOnLayoutChangeListener(relayout)
            (it.parent as? ViewGroup)?.overlay?.remove(this)
        }
        target = targetView
        (targetView.parent as? ViewGroup)?.overlay?.add(this)
        targetView.addOnLayoutChangeListener(relayout)
        place()
        return this
    }

    fun setBadgeNumber(number: Int): QBadgeView {
        badgeNumber = number
        visibility = if (number == 0) GONE else VISIBLE
        place()
        invalidate()
        return this
    }

    private fun text() = if (badgeNumber > 99) "99+" else badgeNumber.toString()

    private fun sp(value: Float) =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, resources.displayMetrics)

    /** Sizes the badge to its text and puts it at the gravity corner of the target. */
    private fun place() {
        val t = target ?: return
        val metrics = textPaint.fontMetrics
        val height = (metrics.descent - metrics.ascent + sp(4f)).toInt()
        val width = maxOf(height, (textPaint.measureText(text()) + sp(8f)).toInt())
        val out = Rect()
        Gravity.apply(badgeGravity, width, height, Rect(t.left, t.top, t.right, t.bottom), out, t.layoutDirection)
        layout(out.left, out.top, out.right, out.bottom)
    }

    override fun onDraw(canvas: Canvas) {
        val radius = height / 2f
        canvas.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), radius, radius, backgroundPaint)
        val metrics = textPaint.fontMetrics
        canvas.drawText(text(), width / 2f, height / 2f - (metrics.ascent + metrics.descent) / 2, textPaint)
    }
}
