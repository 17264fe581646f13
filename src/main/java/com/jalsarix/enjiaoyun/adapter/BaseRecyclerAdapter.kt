package com.jalsarix.enjiaoyun.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Base for RecyclerView adapters with one row layout; subclasses fill a row in bindData(). The
 * list is read live, so changes to it show after notifyDataSetChanged().
 */
abstract class BaseRecyclerAdapter<T>(
    protected val mContext: Context,
    private val layoutId: Int,
    protected val mDatas: List<T>
) : RecyclerView.Adapter<SuperHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SuperHolder {
        return SuperHolder(LayoutInflater.from(mContext).inflate(layoutId, parent, false), viewType)
    }

    override fun onBindViewHolder(holder: SuperHolder, position: Int) {
        bindData(holder, position, mDatas[position])
    }

    override fun getItemCount(): Int = mDatas.size

    abstract fun bindData(holder: SuperHolder, position: Int, item: T?)
}
