// Stand-in for Baidu OCR's OCRError (com.baidu.ocr.sdk.exception): a failed OCR request.
package com.baidu.ocr.sdk.exception

class OCRError(val errorCode: Int, message: String) : Exception(message)
