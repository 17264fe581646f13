package com.jalsarix.enjiaoyun.utils

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.provider.MediaStore
import android.util.Base64
import com.sl.utakephoto.compress.CompressConfig
import com.sl.utakephoto.manager.ITakePhotoResult
import com.sl.utakephoto.manager.UTakePhoto
import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream

/**
 * 开启相机
 */
fun openCamera(activity: Activity, iTakePhotoResult: ITakePhotoResult) {
  // The rotate flag and a default compression config are set before build(), which delivers the
  // photo to iTakePhotoResult.
  UTakePhoto.with(activity).openCamera().setCameraPhotoRotate(true)
      .setCompressConfig(CompressConfig.Builder().create())
      .build(iTakePhotoResult)
}
/**
 * 选择相册图片
 */
fun openAlbum(activity: Activity, iTakePhotoResult: ITakePhotoResult) {
  UTakePhoto.with(activity).openAlbum().setCompressConfig(CompressConfig.Builder().create())
      .build(iTakePhotoResult)
}

/**
 * 图片的缩放方法
 *
 * @param image     ：源图片资源
 * @param newWidth  ：缩放后宽度
 * @param newHeight ：缩放后高度
 * @return 缩放后的图片
 */
fun zoomImage(image: Bitmap, newWidth: Float, newHeight: Float): Bitmap {
// 获取这个图片的宽和高
  val width = image.width.toFloat()

  val height = image.height.toFloat()

// 创建操作图片用的matrix对象

  val matrix = Matrix()

// 计算宽高缩放率（横图时目标宽高互换）
  val scaleWidth: Float
  val scaleHeight: Float
  // A portrait source takes newWidth across. Otherwise the targets swap, so a 400x300 image with
  // newWidth 150 and newHeight 200 scales by 0.5 both ways and becomes 200x150.
  if (width < height) {
    scaleWidth = newWidth / width
    scaleHeight = newHeight / height
  } else {
    scaleWidth = newHeight / width
    scaleHeight = newWidth / height
  }

// 缩放图片动作

  matrix.postScale(scaleWidth, scaleHeight)

  // The whole source is copied through the matrix, and filtering smooths the scaled pixels.
  val bitmap = Bitmap.createBitmap(image, 0, 0, width.toInt(), height.toInt(), matrix, true)
  return bitmap
}

/**
 * 方法描述：imgFile转base64字符串
 * @param imgFile 文件路径
 * @return base64字符串
 */
@Throws(IOException::class)
fun getImgFileToBase64(imgFile: String): String {
  var input: InputStream? = null
  var data: ByteArray? = null
  //读取图片字节数组
  try
  {
    input = FileInputStream(imgFile)
    // 读完整个文件（空文件得到空数组）
    data = input.readBytes()
  }
  catch (e: IOException) {
    e.printStackTrace()
    // 读不到文件时交给调用方，不编码空数据
    throw e
  } finally {
    try {
      input?.close()
    } catch (e: IOException) {
      e.printStackTrace()
    }

  }
  //对字节数组Base64编码
  return Base64.encodeToString(data, Base64.DEFAULT)//返回Base64编码过的字节数组字符串
}

/**
 * 方法描述：根据Uri獲取圖片資源轉換成base64字符串
 * @param activity 上下文
 * @param uri uri
 * @return base64字符串
 */
@Throws(IOException::class)
fun getImgByteFromUri(activity: Activity, uri: Uri): String {
//压缩大图
  val bitmap = MediaStore.Images.Media.getBitmap(activity.contentResolver, uri)
  val baos = ByteArrayOutputStream()
  // The first pass is lossless PNG. Only when that exceeds the limit does the loop switch to JPEG
  // at quality 90, then 80, 70 and so on.
  bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
  var quality = 90
  // Integer division: 205,823 bytes still counts as 200 KB, and compression starts from 205,824.
  // Quality stops at 0: a photo still over 200 KB there is returned as it is.
  while (baos.toByteArray().size / 1024 > 200 && quality >= 0) { //循环判断如果压缩后图片是否大于200kb,大于继续压缩
    baos.reset() //重置baos即清空baos
    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos)//这里压缩quality%，把压缩后的数据存放到baos中
    quality -= 10//每次都减少10
  }

  return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)
}
