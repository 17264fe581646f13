/*
 * Binds a course outline into an expandable list. Each group row is a chapter whose name is
 * prefixed with an arrow showing whether the row is open, and each child row is a courseware item
 * with its type, name and state. The selection is one chapter index plus a SparseBooleanArray of
 * child positions within that chapter. setSelected replaces both and resets the status text,
 * setSelectedStatus changes only the text, and each call redraws the whole list.
 */
package com.jalsarix.enjiaoyun.adapter

import android.content.Context
import android.util.SparseBooleanArray
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.entity.OutLineEntity
import com.jalsarix.enjiaoyun.utils.Utils
import sam.android.utils.viewhelper.CommonExpandableListAdapter

/**
 * 课程大纲：章为组，课件为子项；选中的课件高亮并显示播放状态，其余显示学习进度。
 */
class MyExpandableListAdapter(private val context: Context, childLayout: Int, groupLayout: Int) :
    CommonExpandableListAdapter<OutLineEntity.DataBean.OutlineListBean.CoursewareListBean, OutLineEntity.DataBean.OutlineListBean>(
        context, childLayout, groupLayout) {
    private var selected = SparseBooleanArray()
    private var selectedGroup = -1
    private var selectedStatus = "准备播放"

    /** selected 按课件位置记下 groupPosition 章内选中的课件 */
    fun setSelected(selected: SparseBooleanArray, groupPosition: Int) {
        this.selected = selected
        selectedGroup = groupPosition
        selectedStatus = "准备播放"
        notifyDataSetChanged()
    }

    fun setSelectedStatus(status: String) {
        selectedStatus = status
        notifyDataSetChanged()
    }

    override fun getChildView(holder: ViewHolder, groupPosition: Int, childPosition: Int, isLastChild: Boolean,
                              child: OutLineEntity.DataBean.OutlineListBean.CoursewareListBean) {
        // A child is selected only when its chapter is selectedGroup and its own position is
        // marked, so with the initial -1 nothing matches, and an unset position reads false.
        val isSelected = groupPosition == selectedGroup && selected.get(childPosition)
        // fileType "2" marks a document, and any other value is shown as a video.
        val isFile = child.fileType == "2"
        holder.getView<TextView>(R.id.tv_video_child_type).text = if (isFile) "文档" else "视频"
        val name = holder.getView<TextView>(R.id.tv_video_child_name)
        name.text = child.coursewareName
        name.setTextColor(ContextCompat.getColor(context, if (isSelected) R.color.home else R.color.text_dark))
        // The first matching branch wins: a selected video shows the player status, then finished
        // items show done, then documents and zero-duration items show not studied, and otherwise
        // the duration is multiplied by 1000 before msConvertToMinute, so a duration of 90 is
        // passed as 90000.
        holder.getView<TextView>(R.id.tv_video_child_state).text = when {
            isSelected && !isFile -> selectedStatus
            child.isCoursewareComplete -> "已完成"
            isFile || child.coursewareDuration == 0L -> "未学习"
            else -> "已学" + Utils.msConvertToMinute((child.coursewareDuration * 1000).toInt())
        }
    }

    override fun getGroupView(holder: ViewHolder, groupPosition: Int, isExpanded: Boolean, group: OutLineEntity.DataBean.OutlineListBean) {
        holder.getView<TextView>(R.id.tv_video_group_name).text = (if (isExpanded) "▾ " else "▸ ") + group.name
    }
}
