// Stand-in for Baidu OCR's IDCardResult and Word (com.baidu.ocr.sdk.model): the fields read from an ID card.
package com.baidu.ocr.sdk.model

/** One recognised field. */
class Word(val words: String)

/** The front side gives name, idNumber and address; the back side signDate and expiryDate. */
class IDCardResult(
    val idCardSide: String?,
    val name: Word?,
    val idNumber: Word?,
    val address: Word?,
    val signDate: Word?,
    val expiryDate: Word?
)
