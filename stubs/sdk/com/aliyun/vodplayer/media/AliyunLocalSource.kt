// Stand-in for Aliyun VOD player 3.x's AliyunLocalSource (com.aliyun.vodplayer.media): a video given by its address.
package com.aliyun.vodplayer.media

class AliyunLocalSource private constructor(val source: String?) {
    class AliyunLocalSourceBuilder {
        private var source: String? = null

        /** A file path or a URL. */
        fun setSource(source: String?) {
            this.source = source
        }

        fun build() = AliyunLocalSource(source)
    }
}
