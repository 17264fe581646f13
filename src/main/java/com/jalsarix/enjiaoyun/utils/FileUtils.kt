package com.jalsarix.enjiaoyun.utils

import com.jalsarix.enjiaoyun.R
import java.util.Locale

/**
 * desc : 文件工具
 */
object FileUtils {

  /** 按扩展名（如 "pdf"、".docx"）取文件类型图标 */
  fun fileExtensionType(extension: String?): Int {
    return when (extension?.trimStart('.')?.lowercase(Locale.ROOT)) {
      "doc", "docx" -> R.mipmap.upload_word
      "xls", "xlsx" -> R.mipmap.upload_excel
      "ppt", "pptx" -> R.mipmap.upload_ppt
      "pdf" -> R.mipmap.upload_pdf
      "txt" -> R.mipmap.upload_txt
      "jpg", "jpeg", "png", "gif", "bmp" -> R.mipmap.upload_image
      "mp4", "avi", "mov", "flv", "wmv" -> R.mipmap.upload_video
      else -> R.mipmap.upload_unknown
    }
  }
}
