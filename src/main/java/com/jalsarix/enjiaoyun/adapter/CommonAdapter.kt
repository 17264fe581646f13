/*
 * Base for ListView-style adapters over a plain list. getView gets a reused or newly inflated row
 * through ViewHolder.get, passes the holder and the item at that position to the subclass's
 * convert, and then returns the holder's row view. Item ids are simply the positions.
 */
package com.jalsarix.enjiaoyun.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

abstract class CommonAdapter<T>(
    mContext: Context,
    private var mDatas: List<T>,
    layoutId: Int
) : BaseAdapter() {
    protected var mContext: Context = mContext
    protected var mInflater: LayoutInflater = LayoutInflater.from(
        mContext
    )
    protected val mItemLayoutId: Int = layoutId


    protected fun getMDatas(): List<T> {
        return mDatas
    }

    protected fun setMDatas(mDatas: List<T>) {
        this.mDatas = mDatas
    }

    override fun getCount(): Int {
        return mDatas.size
    }

    /**
     * position must lie in 0 until size, or the list access throws.
     */
    override fun getItem(position: Int): T {
        return mDatas[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup
    ): View {
        val viewHolder = getViewHolder(position, convertView, parent)
        convert(
            viewHolder,
            getItem(position)
        )
        return viewHolder.convertView
    }

    abstract fun convert(
        helper: ViewHolder,
        item: T
    )

    private fun getViewHolder(
        position: Int,
        convertView: View?,
        parent: ViewGroup
    ): ViewHolder {
        return ViewHolder.get(
            mContext,
            convertView,
            parent,
            mItemLayoutId,
            position
        )
    }

    /**
     * Replaces the whole list with datas rather than appending to it, then asks the view to
     * redraw. setMDatas swaps the list without notifying.
     */
    fun addAll(datas: List<T>) {
        mDatas = datas
        notifyDataSetChanged()
    }


}
