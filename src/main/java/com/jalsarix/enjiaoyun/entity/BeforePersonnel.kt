package com.jalsarix.enjiaoyun.entity

/**
 * A meeting's people, by group.
 */
data class BeforePersonnel(
    val data: List<DataBean>?
) : BaseEntity() {

    /**
     * isGroupCheck is the group's tick in the attendee picker.
     */
    data class DataBean(
        val group: String,
        val list: List<ListBean>,
        var isGroupCheck: Boolean
    ) {

        /**
         * A person (itemType 2) or, built as ListBean(group, 1), a group's header row.
         * isChildCheck is the person's tick in the attendee picker.
         */
        class ListBean(var group: String?, var itemType: Int) {
            var id: String? = null
            var nickname: String? = null
            var avatar: String? = null
            var isChildCheck: Boolean = false
        }
    }
}
