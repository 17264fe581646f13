/*
 * Holds one inflated list row and caches the child views looked up in it. A new holder inflates
 * the layout and stores itself in the row's tag. When a row is recycled, get returns that tagged
 * holder and updates only its position. Any convertView passed to get must therefore have been
 * created by this class.
 */
package com.jalsarix.enjiaoyun.adapter

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

class ViewHolder private constructor(context: Context, parent: ViewGroup, layoutId: Int, position: Int) {
    private val mViews: SparseArray<View> = SparseArray()
    @get:JvmName("convertView")
    val convertView: View
    fun getConvertView(): View = convertView
    var position: Int
        private set

    companion object {
        operator fun get(
            context: Context,
            convertView: View?,
            parent: ViewGroup,
            layoutId: Int,
            position: Int
        ): ViewHolder {
            return if (convertView == null) {
                ViewHolder(context, parent, layoutId, position)
            } else {
                // The cast relies on the tag set in init; a view tagged by something else would
                // fail here.
                val holder = convertView.tag as ViewHolder
                holder.position = position
                holder
            }
        }
    }

    /**
     * Looks up an id with findViewById only on first use and keeps the result in mViews. Later
     * calls for the same id skip the search.
     */
    fun <T : View> getView(viewId: Int): T {
        var view = mViews[viewId]
        if (view == null) {
            view = convertView.findViewById<View>(viewId)
            mViews.put(viewId, view)
        }
        return view as T
    }

    init {
        this.position = position
        // Inflated with attachToRoot false so that the list, not this call, adds the row to
        // parent, while parent still supplies the layout params.
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false)
        convertView.tag = this
    }
}
