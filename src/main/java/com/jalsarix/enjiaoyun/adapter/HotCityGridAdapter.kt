/*
 * Supplies a grid with one centred, bordered TextView per hot city, showing its cityName. getCount
 * reports zero for a null list, so the grid asks for no cells then, and getItem is reached only
 * with positions below the list size.
 */
package com.jalsarix.enjiaoyun.adapter

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.entity.HotCityEntity
import com.jalsarix.enjiaoyun.utils.ScreenUtil

/**
 * Grid of the hot cities, one name per cell; a null list shows nothing.
 */
class HotCityGridAdapter(private val context: Context, private val cities: List<HotCityEntity.DataBean>?) : BaseAdapter() {

    override fun getCount(): Int = cities?.size ?: 0

    override fun getItem(position: Int): HotCityEntity.DataBean = cities!![position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled cell is reused as it is, keeping the padding, colour and background it got
        // when it was first built, so only a brand-new TextView is styled here.
        val view = convertView as? TextView ?: TextView(context).apply {
            gravity = Gravity.CENTER
            val padding = ScreenUtil.dp2px(context, 8f)
            setPadding(padding, padding, padding, padding)
            setTextColor(ContextCompat.getColor(context, R.color.text_dark))
            setBackgroundResource(R.drawable.stroke_gray_999)
        }
        view.text = getItem(position).cityName
        return view
    }
}
