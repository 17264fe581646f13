/*
 * Binds a two-level list of people in groups, with a checkbox on each group row and on each person
 * row. Each row's check state is read from its data bean on every bind and written back to that
 * bean on click, so recycled rows show the stored state rather than leftover view state. A click
 * on either checkbox first updates the bean, then tells the optional checkInterface which group or
 * child changed. Propagating a group check to its children, or refreshing the list, is left to
 * that listener.
 */
package com.jalsarix.enjiaoyun.adapter

import android.content.Context
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.entity.BeforePersonnel
import sam.android.utils.viewhelper.CommonExpandableListAdapter

class AttendeesAdapter(private val context: Context, childResource: Int, groupResource: Int)
    : CommonExpandableListAdapter<BeforePersonnel.DataBean.ListBean, BeforePersonnel.DataBean>(context, childResource, groupResource) {

    /**
     * Optional listener. When it is null, clicks still update the beans but no one else is told.
     */
    var checkInterface: CheckInterface? = null


    override fun getChildView(holder: CommonExpandableListAdapter.ViewHolder, groupPosition: Int, childPosition: Int, isLastChild: Boolean, attendeesChildInfo: BeforePersonnel.DataBean.ListBean) {
        val ckChild: CheckBox = holder.getView(R.id.ck_child)
        val tvName: TextView = holder.getView(R.id.tv_child_name)
        val ivAvatar: ImageView = holder.getView(R.id.cv_child_pic)
        tvName.text = attendeesChildInfo.nickname
        Glide.with(context).load(attendeesChildInfo.avatar).error(R.mipmap.mine_touxiang_pic).into(ivAvatar)
        // The bean is the source of truth here. The checkbox only mirrors isChildCheck on each
        // bind, and the click handler reads isChecked after the toggle, so it stores and reports
        // the new value.
        ckChild.isChecked = attendeesChildInfo.isChildCheck
        ckChild.setOnClickListener {
            attendeesChildInfo.isChildCheck = ckChild.isChecked
            if (checkInterface != null)
                checkInterface!!.checkChild(groupPosition, childPosition, ckChild.isChecked)
        }
    }

    override fun getGroupView(holder: CommonExpandableListAdapter.ViewHolder, groupPosition: Int, isExpanded: Boolean, attendeesFatherInfo: BeforePersonnel.DataBean) {
        val ckGroup: CheckBox = holder.getView(R.id.cb_group)
        val tvName: TextView = holder.getView(R.id.tv_group_name)
        val tvIndicator: TextView = holder.getView(R.id.tv_indicator)
        tvName.text = attendeesFatherInfo.group
        ckGroup.isChecked = attendeesFatherInfo.isGroupCheck
        // Label and end-side arrow both follow isExpanded. An open group shows the collapse text
        // with one icon, and a closed group shows the expand text with the other icon.
        tvIndicator.text = if (isExpanded) "收起" else "展开"
        tvIndicator.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, if (isExpanded) R.mipmap.meeting_new_more2_icon else R.mipmap.meeting_new_more1_icon, 0)
        ckGroup.setOnClickListener {
            // Only the group flag is stored here. The children's isChildCheck flags stay as they
            // were unless the checkGroup implementer changes them.
            attendeesFatherInfo.isGroupCheck = ckGroup.isChecked
            if (checkInterface != null)
                checkInterface!!.checkGroup(groupPosition, ckGroup.isChecked)
        }
    }

    interface CheckInterface {

        /** 选中某分组下的某一人员
         * @param groupPosition 代表分组的位置
         * @param childPosition 代表人员的位置
         * @param isChecked     复选框的状态
         */
        fun checkChild(groupPosition: Int, childPosition: Int, isChecked: Boolean)

        /** 选中某分组下的所有人员
         * @param groupPosition 某分组位置
         * @param isChecked     复选框的状态
         */
        fun checkGroup(groupPosition: Int, isChecked: Boolean)
    }
}
