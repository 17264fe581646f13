// Stand-in for Baidu OCR's OCR client (com.baidu.ocr.sdk): an outside text-recognition service; here a plain one that reads the text beside the image.
package com.baidu.ocr.sdk

import android.content.Context
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.AccessToken
import com.baidu.ocr.sdk.model.IDCardParams
import com.baidu.ocr.sdk.model.IDCardResult
import com.baidu.ocr.sdk.model.Word
import java.io.File
import java.util.UUID

/**
 * initAccessToken issues a token; recognition needs one. recognizeIDCard can't see into the picture:
 * it reads the card's text from a sidecar file beside the image, `<image file>.txt`, with lines
 * `name=…`, `idNumber=…`, `address=…`, `signDate=…`, `expiryDate=…` (what the card would show).
 * A missing image, or an image with no such text, is an OCRError. Answers come on a worker thread.
 */
class OCR private constructor() {
    companion object {
        const val ERROR_NO_TOKEN = 1
        const val ERROR_NO_IMAGE = 2
        const val ERROR_NOT_RECOGNIZED = 3

        private val instance = OCR()

        @JvmStatic
        fun getInstance() = instance
    }

    @Volatile
    private var token: AccessToken? = null

    fun initAccessToken(listener: OnResultListener<AccessToken>, context: Context) {
        Thread {
            val issued = AccessToken(UUID.randomUUID().toString().replace("-", ""))
            token = issued
            listener.onResult(issued)
        }.start()
    }

    fun recognizeIDCard(params: IDCardParams, listener: OnResultListener<IDCardResult>) {
        Thread {
            val image = params.imageFile
            val text = image?.let { File(it.path + ".txt") }
            when {
                token == null -> listener.onError(OCRError(ERROR_NO_TOKEN, "未获取到 AccessToken"))
                image == null || !image.isFile -> listener.onError(OCRError(ERROR_NO_IMAGE, "图片不存在"))
                text == null || !text.isFile -> listener.onError(OCRError(ERROR_NOT_RECOGNIZED, "未能识别出身份证"))
                else -> {
                    val fields = text.readLines().mapNotNull { line ->
                        line.split("=", limit = 2).takeIf { it.size == 2 }?.let { it[0].trim() to it[1].trim() }
                    }.toMap()
                    fun word(key: String) = fields[key]?.let { Word(it) }
                    listener.onResult(IDCardResult(params.idCardSide, word("name"), word("idNumber"),
                        word("address"), word("signDate"), word("expiryDate")))
                }
            }
        }.start()
    }
}
