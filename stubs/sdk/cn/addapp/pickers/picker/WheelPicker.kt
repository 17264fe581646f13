// Stand-in for the addapp pickers' shared picker dialog (cn.addapp.pickers.picker): wheels under a cancel/title/confirm bar.
package cn.addapp.pickers.picker

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.Window
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import cn.addapp.pickers.common.LineConfig

/**
 * A dialog with a bar ("取消", the title, "确定") above or below the subclass's wheels. "确定" closes it
 * and reports the wheels' values (onConfirm); "取消" only closes it.
 */
abstract class WheelPicker(protected val activity: Activity) {
    private var actionButtonTop = true
    private var titleText: CharSequence = ""
    private var gravity = Gravity.BOTTOM
    private var showLines = true
    protected var lineColor = LineConfig().color

    fun setActionButtonTop(actionButtonTop: Boolean) {
        this.actionButtonTop = actionButtonTop
    }

    fun setTitleText(titleText: CharSequence) {
        this.titleText = titleText
    }

    fun setGravity(gravity: Int) {
        this.gravity = gravity
    }

    fun setLineVisible(lineVisible: Boolean) {
        showLines = lineVisible
    }

    fun setLineConfig(config: LineConfig) {
        lineColor = (config.alpha shl 24) or (config.color and 0xFFFFFF)
    }

    /** The wheels, built when the dialog shows. */
    protected abstract fun makeWheels(): View

    /** Reports the wheels' current values to the listener. */
    protected abstract fun onConfirm()

    fun show() {
        val dialog = Dialog(activity)
        val bar = LinearLayout(activity).apply { gravity = Gravity.CENTER_VERTICAL }
        bar.addView(button("取消") { dialog.dismiss() })
        bar.addView(TextView(activity).apply {
            text = titleText
            gravity = Gravity.CENTER
            setTextColor(Color.BLACK)
        }, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
        bar.addView(button("确定") {
            dialog.dismiss()
            onConfirm()
        })
        val wheels = LinedFrame(activity)
        wheels.addView(makeWheels(), FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        val root = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
        }
        if (actionButtonTop) root.addView(bar)
        root.addView(wheels)
        if (!actionButtonTop) root.addView(bar)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(root)
        dialog.window?.setGravity(gravity)
        dialog.window?.setLayout(MATCH_PARENT, WRAP_CONTENT)
        dialog.show()
    }

    /** A wheel of `min..max`; its own divider is hidden, LinedFrame draws the lines. */
    protected fun wheel(min: Int, max: Int, value: Int): NumberPicker = NumberPicker(activity).apply {
        descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        minValue = min
        maxValue = max
        this.value = value
        if (Build.VERSION.SDK_INT >= 29) selectionDividerHeight = 0
    }

    protected fun dp(value: Int) = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), activity.resources.displayMetrics
    ).toInt()

    private fun button(text: String, onClick: () -> Unit) = TextView(activity).apply {
        this.text = text
        setTextColor(Color.DKGRAY)
        setPadding(dp(16), dp(12), dp(16), dp(12))
        setOnClickListener { onClick() }
    }

    /** Frames the middle of three wheel rows with two lines when lines are visible. */
    private inner class LinedFrame(context: Context) : FrameLayout(context) {
        private val paint = Paint()

        override fun dispatchDraw(canvas: Canvas) {
            super.dispatchDraw(canvas)
            if (!showLines) return
            paint.color = lineColor
            canvas.drawRect(0f, height / 3f, width.toFloat(), height / 3f + 2, paint)
            canvas.drawRect(0f, height * 2 / 3f, width.toFloat(), height * 2 / 3f + 2, paint)
        }
    }
}
