package com.jalsarix.enjiaoyun.entity

/**
 * A course's outline: chapters with their coursewares, progress and the study rules.
 */
data class OutLineEntity(
    val data: DataBean
) : BaseEntity() {

    /**
     * courseSupermarket may be missing; commentId names the course for evaluation.
     */
    data class DataBean(
        val studyName: String,
        val completePeriod: String,
        val totalPeriod: String,
        val completePercent: Int,
        val commentId: String,
        val outlineList: List<OutlineListBean>,
        val studyRule: StudyRuleBean,
        val courseSupermarket: CourseSupermarketBean?
    ) {

        /**
         * One chapter.
         */
        data class OutlineListBean(
            val name: String,
            val coursewareList: List<CoursewareListBean>
        ) {

            /**
             * fileType "2" is a document, other values a video; coursewareDuration is the time
             * already studied, in seconds.
             */
            data class CoursewareListBean(
                val coursewareId: String,
                val coursewareName: String,
                val fileType: String,
                val coursewareDuration: Long,
                val isCoursewarePlay: Boolean,
                val isCoursewareComplete: Boolean
            )
        }

        /**
         * Switches are on when > 0 (comment, backup seconds, definition) or == 1 (matchingMode:
         * continuous study time). Times are in seconds; countDown is the seconds a check prompt
         * waits; serviceProvider 1 turns face check 1 into 4.
         */
        data class StudyRuleBean(
            val comment: Int,
            val backup: Int,
            val definition: Int,
            val matchingMode: Int,
            val halfway: Int,
            val serviceProvider: Int,
            val countDown: Int,
            val intervalTime: Long,
            val learnValid: Long,
            val auth: AuthBean,
            val study: StudyBean
        ) {

            data class AuthBean(val control: ControlBean) {

                /**
                 * The identity check before, during and after playing.
                 */
                data class ControlBean(
                    val start: PointBean,
                    val middle: PointBean,
                    val end: PointBean
                )

                /**
                 * enabled 1 turns the check on; mode picks how (1 face, 2 photo, 3 silent photo,
                 * 4 Baidu); explain is shown first when present.
                 */
                data class PointBean(
                    val enabled: Int,
                    val mode: Int,
                    val explain: String?
                )
            }

            /**
             * sequence 1: coursewares in order; fastForward 1: seeking allowed; uploadTime: seconds
             * between progress uploads.
             */
            data class StudyBean(
                val sequence: Int,
                val fastForward: Int,
                val uploadTime: Long
            )
        }

        /**
         * The course shop banner, shown when isShow is 1.
         */
        data class CourseSupermarketBean(
            @get:JvmName("getIsShow") val isShow: Int,
            val explain: String,
            val url: String
        )
    }
}
