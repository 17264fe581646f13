// Stand-in for Baidu OCR's AccessToken (com.baidu.ocr.sdk.model): the token the OCR service issued.
package com.baidu.ocr.sdk.model

class AccessToken(val accessToken: String)
