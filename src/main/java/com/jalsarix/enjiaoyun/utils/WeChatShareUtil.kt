/*
 * Shares a web page or an image to WeChat, to a chat when type is 1 and to Moments otherwise. Each
 * share first builds a 150-pixel thumbnail from the launcher icon, then on a new thread downloads
 * the remote image, swaps it in if that works, encodes the thumbnail as PNG bytes and sends the
 * request through the app's shared WeChat API object.
 */
package com.jalsarix.enjiaoyun.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.jalsarix.enjiaoyun.MyApplication
import com.jalsarix.enjiaoyun.R
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * desc :wechat分享接口
 */


/**
 * 分享网页
 * @param url 网址
 * @param title 标题
 * @param desc 内容
 * @param iconUrl 下载图片路径
 * @param type 1分享给好友2，分享朋友圈
 *
 */
fun shareUrl(url: String, title: String, desc: String,iconUrl: String, type: Int) {
  val webPage = WXWebpageObject()
  webPage.webpageUrl = url
  val msg = WXMediaMessage(webPage)
  msg.title = title
  msg.description = desc
  var bmp = BitmapFactory.decodeResource(MyApplication.getAppContext().resources, R.mipmap.ic_launcher)
  var thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true)
  bmp.recycle()
  // The download runs off the main thread, where Android forbids network access; a failed download
  // or an undecodable image is caught below, leaving the launcher-icon thumbnail in place.
  Thread(Runnable {
    try {
        val bmp = BitmapFactory.decodeStream(getImageStream(iconUrl))
        thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true)
        bmp.recycle()
    } catch (e: Exception) {
      e.printStackTrace()
    }
    // bmpToByteArray recycles thumbBmp after encoding, so it must not be used past this line.
    msg.thumbData = bmpToByteArray(thumbBmp, true)
    val req = SendMessageToWX.Req()
    req.transaction = buildTransaction("webpage")
    req.message = msg
    // Only 1 selects a chat; 2, 0 or any other value posts to Moments.
    req.scene = if (type == 1) SendMessageToWX.Req.WXSceneSession else SendMessageToWX.Req.WXSceneTimeline
    MyApplication.getWxapi().sendReq(req)
  }).start()
}

/**
 * 分享图片
 * @param imageUrl 图片路径
 * @param title 标题
 * @param desc 内容
 * @param type 1分享好友，2分享朋友圈
 *
 */
fun shareImage(imageUrl: String, title: String, desc: String, type: Int = 1) {
  var bmp = BitmapFactory.decodeResource(MyApplication.getAppContext().resources, R.mipmap.ic_launcher)
  val imgObj = WXImageObject(bmp)
  val msg = WXMediaMessage()
  msg.mediaObject = imgObj
  msg.title = title
  msg.description = desc
  var thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true)
  bmp.recycle()
  Thread(Runnable {
    try {
      val imageStream = getImageStream(imageUrl)
      val bmp: Bitmap = BitmapFactory.decodeStream(imageStream!!)
      val imgObj = WXImageObject(bmp)
      msg.mediaObject = imgObj
      thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true)
      bmp.recycle()
    } catch (e: Exception) {
      e.printStackTrace()
    }
    msg.thumbData = bmpToByteArray(thumbBmp, true)
    val req = SendMessageToWX.Req()
    req.transaction = buildTransaction("img")
    req.message = msg
    req.scene = if (type == 1) SendMessageToWX.Req.WXSceneSession else SendMessageToWX.Req.WXSceneTimeline
    MyApplication.getWxapi().sendReq(req)
  }).start()
}

private fun buildTransaction(type: String): String {
  // Prefix plus the current time in milliseconds, so requests made in different milliseconds get
  // different ids.
  return type + System.currentTimeMillis()
}

fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray? {
  val output = ByteArrayOutputStream()
  // Quality 100 has no effect here because PNG is lossless.
  bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
  if (needRecycle) {
    bmp.recycle()
  }
  val result = output.toByteArray()
  try {
    output.close()
  } catch (e: Exception) {
    e.printStackTrace()
  }
  return result
}

private const val THUMB_SIZE = 150

@Throws(IOException::class)
fun getImageStream(path: String?): InputStream? {
  // Reading inputStream performs the request; an error status throws an IOException, which the
  // share threads catch.
  val url = URL(path)
  val conn = url.openConnection() as HttpURLConnection
  val inputStream = conn.inputStream
  return inputStream
}
