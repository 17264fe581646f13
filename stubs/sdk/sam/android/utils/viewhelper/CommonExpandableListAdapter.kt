// Stand-in for sam.android.utils' CommonExpandableListAdapter (sam.android.utils.viewhelper): an expandable list adapter over groups with children.
package sam.android.utils.viewhelper

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter

/**
 * Group `i` of groupData has the children childrenData[i]. Rows are inflated from the given layouts
 * and reused; subclasses fill them through a ViewHolder that finds views by id once per row.
 */
abstract class CommonExpandableListAdapter<C, G>(
    context: Context,
    private val childLayout: Int,
    private val groupLayout: Int
) : BaseExpandableListAdapter() {

    private val inflater = LayoutInflater.from(context)
    val groupData: MutableList<G> = ArrayList()
    val childrenData: MutableList<List<C>> = ArrayList()

    /** Caches one row's views by id. */
    class ViewHolder(val convertView: View) {
        private val views = SparseArray<View>()

        @Suppress("UNCHECKED_CAST")
        fun <T : View> getView(id: Int): T =
            (views.get(id) ?: convertView.findViewById<View>(id).also { views.put(id, it) }) as T
    }

    abstract fun getChildView(holder: ViewHolder, groupPosition: Int, childPosition: Int, isLastChild: Boolean, child: C)

    abstract fun getGroupView(holder: ViewHolder, groupPosition: Int, isExpanded: Boolean, group: G)

    override fun getGroupCount() = groupData.size

    override fun getChildrenCount(groupPosition: Int) = childrenData.getOrNull(groupPosition)?.size ?: 0

    override fun getGroup(groupPosition: Int): G = groupData[groupPosition]

    override fun getChild(groupPosition: Int, childPosition: Int): C = childrenData[groupPosition][childPosition]

    override fun getGroupId(groupPosition: Int) = groupPosition.toLong()

    override fun getChildId(groupPosition: Int, childPosition: Int) = childPosition.toLong()

    override fun hasStableIds() = false

    override fun isChildSelectable(groupPosition: Int, childPosition: Int) = true

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        val holder = holder(convertView, groupLayout, parent)
        getGroupView(holder, groupPosition, isExpanded, getGroup(groupPosition))
        return holder.convertView
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        val holder = holder(convertView, childLayout, parent)
        getChildView(holder, groupPosition, childPosition, isLastChild, getChild(groupPosition, childPosition))
        return holder.convertView
    }

    private fun holder(convertView: View?, layout: Int, parent: ViewGroup): ViewHolder =
        convertView?.tag as? ViewHolder
            ?: ViewHolder(inflater.inflate(layout, parent, false)).also { it.convertView.tag = it }
}
