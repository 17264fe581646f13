// Stand-in for the addapp pickers' SinglePicker (cn.addapp.pickers.picker): a dialog to pick one item of a list.
package cn.addapp.pickers.picker

import android.app.Activity
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.NumberPicker

/**
 * One wheel showing each item's toString(); "确定" reports the shown item and its index. An empty
 * list shows an empty wheel and reports nothing.
 */
class SinglePicker<T>(activity: Activity, private val items: List<T>) : WheelPicker(activity) {
    /** Told of the picked item when "确定" is clicked. */
    fun interface OnItemPickListener<T> {
        fun onItemPicked(index: Int, item: T)
    }

    private var canLoop = true
    private var textSizeSp = 0
    private var itemWidthDp = 0
    private var selectedIndex = 0
    private var selectedTextColor = 0xFF000000.toInt()
    private var unSelectedTextColor = 0xFF999999.toInt()
    private var listener: OnItemPickListener<T>? = null
    private var wheel: NumberPicker? = null

    fun setCanLoop(canLoop: Boolean) {
        this.canLoop = canLoop
    }

    fun setTextSize(textSize: Int) {
        textSizeSp = textSize
    }

    fun setItemWidth(itemWidth: Int) {
        itemWidthDp = itemWidth
    }

    fun setSelectedIndex(index: Int) {
        selectedIndex = index
    }

    /** Colours the selected row and the selection lines. */
    fun setSelectedTextColor(color: Int) {
        selectedTextColor = color
        lineColor = color
    }

    fun setUnSelectedTextColor(color: Int) {
        unSelectedTextColor = color
    }

    fun setOnItemPickListener(listener: OnItemPickListener<T>) {
        this.listener = listener
    }

    override fun makeWheels(): View {
        val labels = items.map { it.toString() }.toTypedArray()
        val w = wheel(0, maxOf(labels.size - 1, 0), selectedIndex.coerceIn(0, maxOf(labels.size - 1, 0)))
        w.displayedValues = if (labels.isEmpty()) arrayOf("") else labels
        w.wrapSelectorWheel = canLoop
        if (Build.VERSION.SDK_INT >= 29) {
            if (textSizeSp > 0) w.textSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, textSizeSp.toFloat(), activity.resources.displayMetrics
            )
            w.setTextColor(unSelectedTextColor)
        }
        for (i in 0 until w.childCount) (w.getChildAt(i) as? EditText)?.setTextColor(selectedTextColor)
        wheel = w
        return FrameLayout(activity).apply {
            addView(w, FrameLayout.LayoutParams(if (itemWidthDp > 0) dp(itemWidthDp) else MATCH_PARENT, WRAP_CONTENT, Gravity.CENTER))
        }
    }

    override fun onConfirm() {
        val index = wheel?.value ?: return
        if (index in items.indices) listener?.onItemPicked(index, items[index])
    }
}
