// Stand-in for Baidu OCR's OnResultListener (com.baidu.ocr.sdk): receives an OCR answer or its error.
package com.baidu.ocr.sdk

import com.baidu.ocr.sdk.exception.OCRError

/** Called on a worker thread, as the service answers. */
interface OnResultListener<T> {
    fun onResult(result: T)

    fun onError(error: OCRError)
}
