package com.jalsarix.enjiaoyun.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.Base64
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import java.io.ByteArrayOutputStream
import java.util.Locale

/**
 * desc : 常用工具方法
 */
object Utils {

  /** 图片转 base64 字符串（JPEG，不换行）；没有图片时为空串 */
  @JvmStatic
  fun bitmapToBase64(bitmap: Bitmap?): String {
    if (bitmap == null) return ""
    val baos = ByteArrayOutputStream()
    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
    return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP)
  }

  /**
   * 字符串按字符排序，如多选答案 "CA" 排成 "AC"
   * @param asc true 升序，false 降序
   */
  @JvmStatic
  fun stringSort(str: String, asc: Boolean): String {
    val chars = str.toCharArray()
    chars.sort()
    if (!asc) chars.reverse()
    return String(chars)
  }

  /** 毫秒转 "分:秒"，如 65000 转 "01:05" */
  @JvmStatic
  fun msConvertToMinute(ms: Int): String {
    val seconds = ms / 1000
    return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60)
  }

  /**
   * 加载圆角图片
   * @param radius 圆角（dp）
   * @param placeholder 加载中和失败时显示的图
   */
  fun loadRoundImage(context: Context?, radius: Int, url: String?, placeholder: Int, imageView: ImageView) {
    Glide.with(context).load(url).placeholder(placeholder).error(placeholder)
        .transform(CenterCrop(context), GlideRoundTransform(context, radius))
        .into(imageView)
  }

  /** 打开拨号界面并填好号码 */
  fun callPhone(phone: String?, context: Context?) {
    val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context?.startActivity(intent)
  }

  /** 复制到剪贴板 */
  fun copy(text: String?, context: Context?) {
    val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager? ?: return
    clipboard.setPrimaryClip(ClipData.newPlainText("text", text))
  }

  /** 当前应用的版本号（versionCode），与服务器的版本比较 */
  fun getVersion(context: Context): Int {
    return context.packageManager.getPackageInfo(context.packageName, 0).versionCode
  }
}
