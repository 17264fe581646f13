package com.jalsarix.enjiaoyun.utils

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream
import kotlin.math.max
import kotlin.math.sqrt

/**
 * desc : 图片压缩
 */
object BitmapCompress {

  /**
   * 按比例缩小图片，直到转成 JPEG（质量 100，与上传时一致）不超过 maxKb
   */
  fun comp(image: Bitmap?, maxKb: Int): Bitmap? {
    var bitmap = image ?: return null
    var size = jpegSize(bitmap)
    while (size > maxKb * 1024 && bitmap.width > 1 && bitmap.height > 1) {
      // The JPEG size grows with the pixel count, so both sides shrink by the square root.
      val scale = sqrt(maxKb * 1024.0 / size).coerceAtMost(0.9)
      bitmap = Bitmap.createScaledBitmap(bitmap, max(1, (bitmap.width * scale).toInt()), max(1, (bitmap.height * scale).toInt()), true)
      size = jpegSize(bitmap)
    }
    return bitmap
  }

  private fun jpegSize(bitmap: Bitmap): Int {
    val baos = ByteArrayOutputStream()
    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
    return baos.size()
  }
}
