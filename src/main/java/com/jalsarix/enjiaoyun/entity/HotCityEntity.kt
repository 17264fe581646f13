package com.jalsarix.enjiaoyun.entity

import java.io.Serializable

/**
 * The cities where the service is open.
 */
data class HotCityEntity(
    val data: List<DataBean>?
) : BaseEntity() {

    /**
     * A city; one built from a name alone (the located city) has cityId 0. Serializable, since it
     * is passed between screens.
     */
    data class DataBean(val cityName: String?) : Serializable {
        var cityId: Int = 0
    }
}
