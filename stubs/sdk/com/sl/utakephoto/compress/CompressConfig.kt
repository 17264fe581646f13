// Stand-in for utakephoto's CompressConfig (com.sl.utakephoto.compress): how large a handed-back photo may be.
package com.sl.utakephoto.compress

/**
 * A photo larger than `maxSize` bytes is handed back as a JPEG re-encoded at falling quality until
 * it fits (or quality reaches 10); smaller photos are handed back as they are.
 */
class CompressConfig private constructor(val maxSize: Int) {
    class Builder {
        private var maxSize = 200 * 1024

        fun create() = CompressConfig(maxSize)
    }
}
