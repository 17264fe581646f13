package com.jalsarix.enjiaoyun.utils.decoration

import android.graphics.Canvas
import android.util.SparseArray
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * 吸顶分组头：列表顶部始终画出当前分组的头，下一个分组头顶上来时把它推上去。
 * 分组头是 itemView.tag == true 的行（由 ViewHolder 创建时标记）。
 */
class StickyItemDecoration : RecyclerView.ItemDecoration() {

  /** 每种 viewType 一个样本 ViewHolder：判断是否分组头，并用来画吸顶的头 */
  private val holders = SparseArray<RecyclerView.ViewHolder>()

  override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
    @Suppress("UNCHECKED_CAST")
    val adapter = parent.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>? ?: return
    val first = parent.getChildAt(0) ?: return
    val firstPosition = parent.getChildAdapterPosition(first)
    if (firstPosition == RecyclerView.NO_POSITION) return
    // 当前分组的头：第一个可见行或它之前最近的分组头
    var position = firstPosition
    while (position >= 0 && !isHeader(parent, adapter, position)) position--
    if (position < 0) return
    val header = bindHeader(parent, adapter, position)
    // 下一个分组头进入吸顶区域时，吸顶的头随之上移
    var offset = 0
    for (i in 1 until parent.childCount) {
      val child = parent.getChildAt(i)
      if (child.tag == true && child.top < header.height) {
        offset = child.top - header.height
        break
      }
    }
    c.save()
    c.translate(parent.paddingLeft.toFloat(), (parent.paddingTop + offset).toFloat())
    header.draw(c)
    c.restore()
  }

  private fun holderOf(parent: RecyclerView, adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>, type: Int): RecyclerView.ViewHolder {
    return holders[type] ?: adapter.createViewHolder(parent, type).also { holders.put(type, it) }
  }

  private fun isHeader(parent: RecyclerView, adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>, position: Int): Boolean {
    return holderOf(parent, adapter, adapter.getItemViewType(position)).itemView.tag == true
  }

  /** 把分组头的数据绑定到样本 ViewHolder，按列表宽度测量并布局 */
  private fun bindHeader(parent: RecyclerView, adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>, position: Int): View {
    val holder = holderOf(parent, adapter, adapter.getItemViewType(position))
    adapter.bindViewHolder(holder, position)
    val view = holder.itemView
    val width = parent.width - parent.paddingLeft - parent.paddingRight
    view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
    view.layout(0, 0, view.measuredWidth, view.measuredHeight)
    return view
  }
}
