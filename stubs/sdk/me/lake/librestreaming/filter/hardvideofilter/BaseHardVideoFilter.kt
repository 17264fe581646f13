// Stand-in for librestreaming's BaseHardVideoFilter (me.lake.librestreaming.filter.hardvideofilter): a filter applied to each camera frame.
package me.lake.librestreaming.filter.hardvideofilter

import android.graphics.Bitmap

/** Turns one frame into the frame that is shown and pushed; this base leaves it unchanged. */
open class BaseHardVideoFilter {
    open fun onFrame(frame: Bitmap): Bitmap = frame
}
