package com.jalsarix.enjiaoyun.entity

/**
 * One meeting: its facts, files, people and photos.
 */
data class BeforeDetailEntity(
    val data: DataBean?
) : BaseEntity() {

    /**
     * photo holds image urls.
     */
    data class DataBean(
        val body: BodyBean?,
        val file: MutableList<FileBean>,
        val personnel: PersonnelBean?,
        val photo: List<String>?
    ) {

        /**
         * status as in the meeting list; attend/unAttend count the people present/absent.
         */
        data class BodyBean(
            val meetingId: String,
            val meetingName: String,
            val meetingTime: String,
            val initiator: String,
            val address: String,
            val amount: Int,
            val attend: Int,
            val unAttend: Int,
            val status: Int
        )

        /**
         * duration: minutes to watch at least.
         */
        data class FileBean(
            val name: String,
            val duration: Int,
            val fileExtension: String
        )

        /**
         * all: everyone planned; attend: how they attend; unAttend: who did not come.
         */
        data class PersonnelBean(
            val all: MutableList<AllBean>,
            val attend: AttendBean?,
            val unAttend: List<AllBean>?
        ) {

            /**
             * avatar is an image url, or a drawable id for the local "view all" cell.
             */
            data class AllBean(
                val nickname: String,
                val avatar: Any
            )

            /**
             * The names of those present remotely and on site.
             */
            data class AttendBean(
                val online: String,
                val scene: String
            )
        }
    }
}
