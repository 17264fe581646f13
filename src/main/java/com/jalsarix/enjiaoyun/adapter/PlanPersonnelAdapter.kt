/*
 * Shows one flat RecyclerView list that mixes group header rows and person rows, chosen by each
 * item's itemType. getItemViewType passes itemType straight through. onCreateViewHolder inflates
 * the header layout for 1 or any unknown value and the person layout for 2. onBindViewHolder then
 * fills the matching holder from the same item. The list belongs to the adapter and is filled only
 * through setData.
 */
package com.jalsarix.enjiaoyun.adapter

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.entity.BeforePersonnel

class PlanPersonnelAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Owned by the adapter. setData copies elements into it, so later changes to the caller's list
     * do not reach this one.
     */
    private var personnelList: MutableList<BeforePersonnel.DataBean.ListBean> = mutableListOf()
    var context: Context = context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> { // 父布局
                TitleVH(
                    LayoutInflater.from(context).inflate(R.layout.item_personnel_group, parent, false)
                )
            }
            2 -> { // 子布局
                ContentVH(
                    LayoutInflater.from(context).inflate(R.layout.item_personnel_child, parent, false)
                )
            }
            else -> {
                // Any type other than 1 or 2 falls back to the header layout, so an unexpected
                // itemType still gets a view.
                TitleVH(
                    LayoutInflater.from(context).inflate(R.layout.item_personnel_group, parent, false)
                )
            }
        }
    }

    /**
     * Both holder types bind from the same bean type. Header rows use its group field, and person
     * rows use its nickname and avatar.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ContentVH) {
            holder.bindData(personnelList[position])
        }
        if (holder is TitleVH) {
            holder.bindData(personnelList[position])
        }
    }

    override fun getItemCount(): Int {
        return personnelList.size
    }


    override fun getItemViewType(position: Int): Int {
        return personnelList[position].itemType
    }

    inner class TitleVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvName: TextView

        init {
            // The tag marks this row as a header; ContentVH sets it to false for person rows.
            itemView.tag = true
            tvName = itemView.findViewById(R.id.tv_group_name)
        }

        @TargetApi(Build.VERSION_CODES.N)
        fun bindData(item: BeforePersonnel.DataBean.ListBean) {
            tvName.text = item.group
        }


    }

    inner class ContentVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val ivIcon: ImageView
        private val tvName: TextView

        init {
            itemView.tag = false
            ivIcon = itemView.findViewById(R.id.cv_child_pic)
            tvName = itemView.findViewById(R.id.tv_child_name)
        }

        fun bindData(item: BeforePersonnel.DataBean.ListBean) {
            tvName.text = item.nickname
            // If the avatar fails to load, the default avatar image is shown instead.
            Glide.with(context).load(item.avatar).error(R.mipmap.mine_touxiang_pic).into(ivIcon)
        }


    }

    // 设置数据源
    fun setData(data: List<BeforePersonnel.DataBean.ListBean>) {
        // Clears and then appends, so the list ends up an element-by-element copy of data. Passing
        // an empty list leaves it empty.
        if (personnelList.isNotEmpty()) {
            personnelList.clear()
        }
        personnelList.addAll(data)
    }

}
