package com.jalsarix.enjiaoyun.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * init copies the constructor's viewType into the property. Later assignments change only the
 * property.
 */
class SuperHolder(itemView: View, viewType: Int) : RecyclerView.ViewHolder(itemView) {
    var viewType: Int = 0
    @get:JvmName("convertView")
    var convertView: View = itemView
        internal set
    fun getConvertView(): View = convertView


    //只处理RecyclerView 这个类
    fun <T : View> getView(viewId: Int): T {
        // Searches the view tree on every call; unlike ViewHolder, nothing is cached.
        val view = convertView.findViewById<View>(viewId)
        return view as T
    }

    init {
        this.viewType = viewType
    }
}
