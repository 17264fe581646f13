// Stand-in for youth Banner 1.4's ImageLoader (com.youth.banner.loader): how Banner makes and fills its image views.
package com.youth.banner.loader

import android.content.Context
import android.widget.ImageView

abstract class ImageLoader {
    /** Loads `path` (one entry of Banner.setImages) into `imageView`. */
    abstract fun displayImage(context: Context, path: Any?, imageView: ImageView)

    /** The view for one banner page. */
    open fun createImageView(context: Context): ImageView =
        ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
}
