// Stand-in for the addapp pickers' DateTimePicker (cn.addapp.pickers.picker): a dialog to pick a date and a time of day.
package cn.addapp.pickers.picker

import android.app.Activity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.NumberPicker
import java.util.Calendar

/**
 * Wheels for year, month, day, hour (0-23) and minute, kept inside the date range: the day wheel
 * follows the chosen month, and the months and days of the range's first and last year are cut at
 * its ends. "确定" reports the values as zero-padded strings. The code asks only for mode 3 (year to
 * minute); here every mode shows these five wheels.
 */
class DateTimePicker(activity: Activity, mode: Int) : WheelPicker(activity) {
    /** Told of the picked values, e.g. "2024", "03", "07", "09", "05". */
    fun interface OnYearMonthDayTimePickListener {
        fun onDateTimePicked(year: String, month: String, day: String, hour: String, minute: String)
    }

    private val now = Calendar.getInstance()
    private var start = intArrayOf(now.get(Calendar.YEAR), 1, 1)
    private var end = intArrayOf(now.get(Calendar.YEAR) + 10, 12, 31)
    private var selected = intArrayOf(
        now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
        now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)
    )
    private var weightEnable = false
    private var listener: OnYearMonthDayTimePickListener? = null
    private var wheels: List<NumberPicker> = emptyList()

    fun setDateRangeStart(year: Int, month: Int, day: Int) {
        start = intArrayOf(year, month, day)
    }

    fun setDateRangeEnd(year: Int, month: Int, day: Int) {
        end = intArrayOf(year, month, day)
    }

    fun setSelectedItem(year: Int, month: Int, day: Int, hour: Int, minute: Int) {
        selected = intArrayOf(year, month, day, hour, minute)
    }

    /** The wheels here never carry over into one another, which is what `false` asks for. */
    fun setCanLinkage(canLinkage: Boolean) {
    }

    /** True: the wheels share the width evenly; false: each is as wide as its text. */
    fun setWeightEnable(weightEnable: Boolean) {
        this.weightEnable = weightEnable
    }

    fun setOnDateTimePickListener(listener: OnYearMonthDayTimePickListener) {
        this.listener = listener
    }

    override fun makeWheels(): View {
        val year = wheel(start[0], end[0], selected[0].coerceIn(start[0], end[0]))
        val month = wheel(1, 12, selected[1].coerceIn(1, 12))
        val day = wheel(1, 31, selected[2].coerceIn(1, 31))
        val hour = wheel(0, 23, selected[3].coerceIn(0, 23))
        val minute = wheel(0, 59, selected[4].coerceIn(0, 59))
        wheels = listOf(year, month, day, hour, minute)
        val units = listOf("年", "月", "日", "时", "分")
        val row = LinearLayout(activity)
        wheels.forEachIndexed { i, w ->
            w.setFormatter { v -> (if (i == 0) v.toString() else "%02d".format(v)) + units[i] }
            row.addView(
                w,
                if (weightEnable) LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f)
                else LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
            )
        }
        year.setOnValueChangedListener { _, _, _ -> keepInRange() }
        month.setOnValueChangedListener { _, _, _ -> keepInRange() }
        keepInRange()
        return row
    }

    /** Narrows the month and day wheels to the dates that exist and lie in the range. */
    private fun keepInRange() {
        val (year, month, day) = wheels
        val y = year.value
        month.minValue = if (y == start[0]) start[1] else 1
        month.maxValue = if (y == end[0]) end[1] else 12
        val m = month.value
        val days = Calendar.getInstance().run {
            clear()
            set(y, m - 1, 1)
            getActualMaximum(Calendar.DAY_OF_MONTH)
        }
        day.minValue = if (y == start[0] && m == start[1]) minOf(start[2], days) else 1
        day.maxValue = if (y == end[0] && m == end[1]) minOf(end[2], days) else days
        wheels.forEach { it.wrapSelectorWheel = false }
    }

    override fun onConfirm() {
        if (wheels.isEmpty()) return
        val v = wheels.map { it.value }
        listener?.onDateTimePicked(
            v[0].toString(), "%02d".format(v[1]), "%02d".format(v[2]), "%02d".format(v[3]), "%02d".format(v[4])
        )
    }
}
