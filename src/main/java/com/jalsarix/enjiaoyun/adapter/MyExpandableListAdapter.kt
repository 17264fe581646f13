package com.jalsarix.enjiaoyun.adapter

import android.content.Context
import android.util.SparseBooleanArray
import com.jalsarix.enjiaoyun.entity.OutLineEntity
import sam.android.utils.viewhelper.CommonExpandableListAdapter

// LEAD-SKELETON: signatures only, so that the tree compiles; the video helper writes the real class.
class MyExpandableListAdapter(context: Context, childLayout: Int, groupLayout: Int) :
    CommonExpandableListAdapter<OutLineEntity.DataBean.OutlineListBean.CoursewareListBean, OutLineEntity.DataBean.OutlineListBean>(
        context, childLayout, groupLayout) {

    fun setSelected(selected: SparseBooleanArray, groupPosition: Int) {
        notifyDataSetChanged()
    }

    fun setSelectedStatus(status: String) {
        notifyDataSetChanged()
    }

    override fun getChildView(holder: ViewHolder, groupPosition: Int, childPosition: Int, isLastChild: Boolean,
                              child: OutLineEntity.DataBean.OutlineListBean.CoursewareListBean) {
    }

    override fun getGroupView(holder: ViewHolder, groupPosition: Int, isExpanded: Boolean, group: OutLineEntity.DataBean.OutlineListBean) {
    }
}
