package com.jalsarix.enjiaoyun.entity

/**
 * A set of questions, for an exam or a practice.
 */
data class QuestionEnitiy(
    val data: DataBean?
) : BaseEntity() {

    /**
     * startTime is echoed back with the answers; examTime in minutes. examsRule is sent for exams
     * only.
     */
    data class DataBean(
        val startTime: String,
        val studyUuid: String,
        val examTime: Int,
        val examsRule: ExamsRuleBean?,
        val questionList: List<QuestionListBean>?
    ) {

        /**
         * mode 1 face check, 2 video; serviceProvider picks the face check's provider.
         */
        data class ExamsRuleBean(
            val mode: Int,
            val serviceProvider: Int
        )

        /**
         * questionType "1" single choice, "2" true/false, "3" multiple choice; answers holds the
         * right letters in order. selectAnswer is the user's letters, "" until chosen: every
         * parameter has a default so Gson keeps it.
         */
        data class QuestionListBean(
            val questionId: String = "",
            val questionType: String = "",
            val subject: String = "",
            val pictureUrl: String? = null,
            val answers: String = "",
            val optionList: List<OptionListBean> = emptyList(),
            var selectAnswer: String = ""
        ) {

            /**
             * operationNo is the option's letter.
             */
            data class OptionListBean(
                val operationNo: String,
                val option: String
            )
        }
    }
}
