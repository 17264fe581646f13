package com.jalsarix.enjiaoyun.utils

import android.content.Context
import android.util.Log
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import java.util.UUID

/**
 * Uploads files to one bucket with STS temporary credentials. initOSSClient must be called and
 * progressCallback set before beginUpload, since oss and progressCallback are lateinit.
 */
class OssService(private val context: Context, private val endpoint: String, private val bucketName: String, private val accessKeyId: String,
                 private val accessKeySecret: String, private val securityToken: String){

  private lateinit var oss: OSS
  lateinit var progressCallback: ProgressCallback

  /**
   * Each call builds a new client and replaces the previous one.
   */
  fun initOSSClient(){
    //使用STS临时凭证
    val credentialProvider = OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken)
    val conf = ClientConfiguration();
    conf.connectionTimeout = 15 * 1000; // 连接超时15秒
    conf.socketTimeout = 15 * 1000; // socket超时15秒
    conf.maxConcurrentRequest = 8; // 最大并发请求数
    conf.maxErrorRetry = 2; // 失败后最大重试次数

    oss = OSSClient(context, endpoint, credentialProvider,conf);
  }

  /**
   * path is the local file to upload. The stored object gets a random name that keeps filename's
   * extension. Results arrive later through progressCallback.
   */
  fun beginUpload(filename: String, path: String){
    val uploadFilePath = path
    val uploadObject = getRandomName(filename)

    CommonUtils.uploadLog("12", "beginUpload", "$bucketName/$uploadFilePath")
    val put = PutObjectRequest(bucketName, uploadObject, uploadFilePath)

    // 异步上传时可以设置进度回调
    put.progressCallback = object : OSSProgressCallback<PutObjectRequest> {
      override fun onProgress(request: PutObjectRequest, currentSize: Long, totalSize: Long) {
        // Percentage as a float. For example, 512 of 2048 bytes gives 25.0, which is passed on
        // truncated to 25.
        val per = (currentSize * 1.0f / totalSize) * 100
        Log.v("upload:totalSize", totalSize.toString())
        Log.v("upload:currentSize", currentSize.toString())
        Log.v("upload:progress", per.toString())
        progressCallback.onProgressCallback(per.toInt())
      }
    }

    oss.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
      override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
        CommonUtils.uploadLog("12", "onSuccess", uploadObject)
        // Reports the generated object key, not the original filename.
        progressCallback.onSuccess(uploadObject)
      }

      override fun onFailure(request: PutObjectRequest, clientExcepion: ClientException?, serviceException: ServiceException?) {
        // the SDK passes one of the two: a service answer, or a client (network) failure
        CommonUtils.uploadLog("12", "onFailure", (serviceException?.rawMessage ?: clientExcepion?.message).toString())
        progressCallback.onErr(serviceException?.errorCode, serviceException?.rawMessage ?: clientExcepion?.message)
      }

    })
  }

  /**
   * 随机生成上传文件名字
   * @param fileName 原文件名 或 文件名后缀
   * @return 随机文件名字
   */
  fun getRandomName(fileName: String): String {
    // Keeps everything after the last dot, with a dot before it, so "a.b.jpg" and a bare "jpg"
    // both give ".jpg".
    val fileType = "." + fileName.substringAfterLast(".")
    // A UUID without its dashes is 32 hex characters, so the name is 32 characters plus the
    // suffix.
    return UUID.randomUUID().toString().replace("-", "") + fileType
  }

  //定义上传进度回调
  interface ProgressCallback {

    fun onSuccess(data: String)

    fun onErr(errCode: String?, errorDesc: String?)

    fun onProgressCallback(progress: Int)
  }

}
