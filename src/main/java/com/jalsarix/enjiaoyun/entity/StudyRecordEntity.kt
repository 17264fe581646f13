package com.jalsarix.enjiaoyun.entity

import java.io.Serializable

/**
 * Study records: the photos taken while studying, per course.
 */
data class StudyRecordEntity(
    val data: List<DataBean>
) : BaseEntity() {

    data class DataBean(
        val studyName: String,
        val detail: List<DetailBean>
    ) {

        data class DetailBean(
            val courseName: String,
            val picture: ArrayList<PictureBean>
        ) {

            /**
             * A photo: time is when it was taken, title a heading shown instead; either may be
             * missing. Serializable, since the photo viewer gets a list of them.
             */
            data class PictureBean(
                val url: String,
                val time: String? = null,
                val title: String? = null
            ) : Serializable
        }
    }
}
