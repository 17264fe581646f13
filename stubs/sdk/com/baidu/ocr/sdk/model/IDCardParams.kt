// Stand-in for Baidu OCR's IDCardParams (com.baidu.ocr.sdk.model): which ID card image to read and which side it shows.
package com.baidu.ocr.sdk.model

import java.io.File

class IDCardParams {
    companion object {
        const val ID_CARD_SIDE_FRONT = "front"
        const val ID_CARD_SIDE_BACK = "back"
    }

    var imageFile: File? = null
    var idCardSide: String? = null
}
