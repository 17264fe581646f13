package com.jalsarix.enjiaoyun.entity

/**
 * A job wish to edit: its text, and the post and salary lists with the chosen entry marked.
 */
data class WorkViewEntity(
    val data: DataBean?
) : BaseEntity() {

    data class DataBean(
        val introduction: String?,
        val workName: List<OptionBean>?,
        val workSalary: List<OptionBean>?
    ) {

        data class OptionBean(
            val id: Int,
            val value: String,
            val isSelected: Boolean
        )
    }
}
