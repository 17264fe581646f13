package com.jalsarix.enjiaoyun.utils

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import androidx.fragment.app.Fragment
import java.io.IOException

/**
 * desc : 拍照、相册图片的读取
 */
object BitmapUtils {

  /**
   * 打开相机（Android 7.0 起不能传文件 Uri：照片写入相册新建的条目）
   * @return 照片的 Uri，结果返回后用它读取图片
   */
  fun openCamera70(activity: Activity, requestCode: Int): Uri? = openCamera70(null, activity, requestCode)

  /** 同上，结果返回给 fragment */
  fun openCamera70(fragment: Fragment?, activity: Activity, requestCode: Int): Uri? {
    val values = ContentValues(1)
    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
    val uri = activity.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
    val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
    if (fragment != null) {
      fragment.startActivityForResult(intent, requestCode)
    } else {
      activity.startActivityForResult(intent, requestCode)
    }
    return uri
  }

  /** 读取 Uri 指向的图片，读不到为 null */
  fun uri2bitmap(uri: Uri, activity: Activity): Bitmap? {
    return try {
      activity.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
    } catch (e: IOException) {
      null
    }
  }

  /**
   * 从相册/相机返回的 Intent 取图片的 Uri；只带缩略图（extra "data"）时先存入相册
   */
  fun parseIntent2Uri(data: Intent, activity: Activity): Uri? {
    data.data?.let { return it }
    val thumbnail = data.extras?.get("data") as? Bitmap ?: return null
    return MediaStore.Images.Media.insertImage(activity.contentResolver, thumbnail, null, null)?.let { Uri.parse(it) }
  }
}
