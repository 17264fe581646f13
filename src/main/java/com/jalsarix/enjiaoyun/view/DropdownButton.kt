/*
 * A text button that, when tapped, pops up its entries' names under it as a full-width list, or as
 * a three-column grid after setGridData. Picking an entry sets the button text to that name,
 * closes the popup and reports the position, which indexes the list last passed in.
 */
package com.jalsarix.enjiaoyun.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.GridView
import android.widget.ListView
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.entity.DropBean

/**
 * A filter button: tapping it drops down its entries (a list, or a grid after setGridData); choosing
 * one shows its name and reports its position.
 */
class DropdownButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {
    private var items: List<DropBean> = emptyList()
    private var grid = false
    private var listener: OnDropItemSelectListener? = null

    init {
        gravity = Gravity.CENTER
        setTextColor(ContextCompat.getColor(context, R.color.text_dark))
        setOnClickListener { showDropdown() }
    }

    fun setData(list: List<DropBean>) {
        // Only stores the entries; the popup and adapter are built fresh on every tap, so a new
        // list shows the next time it opens.
        items = list
        grid = false
    }

    fun setGridData(list: List<DropBean>) {
        items = list
        grid = true
    }

    /**
     * Sets the text without choosing an entry, so the listener is not called.
     */
    fun setText(text: String) {
        super.setText(text)
    }

    fun setOnDropItemSelectListener(listener: OnDropItemSelectListener) {
        this.listener = listener
    }

    private fun showDropdown() {
        // With no entries a tap does nothing.
        if (items.isEmpty()) return
        val adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, items.map { it.name })
        val popup = PopupWindow(context)
        val list: AbsListView = if (grid) GridView(context).apply { numColumns = 3 } else ListView(context)
        list.adapter = adapter
        list.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
        list.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            super.setText(items[position].name)
            // The button already shows the chosen name when the listener runs, so the listener can
            // read it back.
            popup.dismiss()
            listener?.onDropItemSelect(position)
        }
        popup.contentView = list
        popup.width = ViewGroup.LayoutParams.MATCH_PARENT
        popup.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Focusable lets the popup take key input, so the back key closes it.
        popup.isFocusable = true
        popup.showAsDropDown(this)
    }

    interface OnDropItemSelectListener {
        fun onDropItemSelect(position: Int)
    }
}
