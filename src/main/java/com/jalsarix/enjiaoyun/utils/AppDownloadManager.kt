package com.jalsarix.enjiaoyun.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import androidx.core.content.FileProvider
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * desc : 下载新版本安装包到应用目录，进度在主线程回调，下载完成后打开安装界面
 */
class AppDownloadManager(private val activity: Activity) {

  interface OnUpdateListener {
    /** 已下载 / 总字节数（总数未知时为 -1） */
    fun update(downloaded: Long, total: Long)
  }

  private val handler = Handler(Looper.getMainLooper())
  private var listener: OnUpdateListener? = null
  private var call: Call? = null

  fun setUpdateListener(listener: OnUpdateListener) {
    this.listener = listener
  }

  /** 是否正在下载 */
  fun isDownloadIng(): Boolean = call != null

  /**
   * 开始下载；正在下载时不再开始
   * @param force 强制更新：打开安装界面后退出应用
   */
  fun downloadApk(url: String?, force: Boolean) {
    if (url.isNullOrEmpty() || call != null) return
    val dir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: activity.filesDir
    val file = File(dir, "update.apk")
    val newCall = OkHttpClient().newCall(Request.Builder().url(url).build())
    call = newCall
    newCall.enqueue(object : Callback {
      override fun onFailure(c: Call, e: IOException) {
        finished(c) { if (!c.isCanceled) T.showShort(activity, "下载失败，请重试") }
      }

      override fun onResponse(c: Call, response: Response) {
        try {
          if (!response.isSuccessful) throw IOException("HTTP " + response.code())
          val body = response.body()!!
          val total = body.contentLength()
          var downloaded = 0L
          var percent = -1L
          body.byteStream().use { input ->
            FileOutputStream(file).use { output ->
              val buf = ByteArray(8192)
              var len = input.read(buf)
              while (len != -1) {
                output.write(buf, 0, len)
                downloaded += len
                // Reported once per percent (or per 64 KB when the size is unknown).
                val step = if (total > 0) downloaded * 100 / total else downloaded / 65536
                if (step != percent) {
                  percent = step
                  val d = downloaded
                  handler.post { listener?.update(d, total) }
                }
                len = input.read(buf)
              }
            }
          }
          finished(c) { install(file, force) }
        } catch (e: IOException) {
          onFailure(c, e)
        } finally {
          response.close()
        }
      }
    })
  }

  /** 在主线程结束本次下载（已被 onPause 取消的不再处理） */
  private fun finished(c: Call, action: () -> Unit) {
    handler.post {
      if (call === c) {
        call = null
        action()
      }
    }
  }

  private fun install(file: File, force: Boolean) {
    val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
    } else {
      Uri.fromFile(file)
    }
    activity.startActivity(Intent(Intent.ACTION_VIEW)
        .setDataAndType(uri, "application/vnd.android.package-archive")
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION))
    if (force) {
      AppManager.getAppManager().AppExit(activity, false)
    }
  }

  /** 页面离开时取消下载 */
  fun onPause() {
    call?.cancel()
    call = null
  }
}
