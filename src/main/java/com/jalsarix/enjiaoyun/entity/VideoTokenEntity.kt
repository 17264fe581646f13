package com.jalsarix.enjiaoyun.entity

/**
 * What playing one courseware needs.
 */
data class VideoTokenEntity(
    val data: DataBean
) : BaseEntity() {

    /**
     * isPlay 1 allows playing, else message says why. fileType 1: videoId is a VOD id played with
     * videoSts; 2: a document at fileUrl; 3: videoId is the video's address. progress in seconds.
     */
    data class DataBean(
        @get:JvmName("getIsPlay") val isPlay: Int,
        val message: String?,
        val progress: Long,
        val fileType: Int,
        val videoId: String,
        val fileUrl: String?,
        val videoSts: StsEntity.DataBean
    )
}
