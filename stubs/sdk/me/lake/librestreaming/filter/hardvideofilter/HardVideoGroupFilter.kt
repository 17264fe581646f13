// Stand-in for librestreaming's HardVideoGroupFilter (me.lake.librestreaming.filter.hardvideofilter): several frame filters in a row.
package me.lake.librestreaming.filter.hardvideofilter

import android.graphics.Bitmap

/** Applies the filters in list order; an empty list leaves frames unchanged. */
class HardVideoGroupFilter(private val filters: List<BaseHardVideoFilter>) : BaseHardVideoFilter() {
    override fun onFrame(frame: Bitmap): Bitmap = filters.fold(frame) { f, filter -> filter.onFrame(f) }
}
