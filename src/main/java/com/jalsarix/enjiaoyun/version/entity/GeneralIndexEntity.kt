package com.jalsarix.enjiaoyun.version.entity

import com.jalsarix.enjiaoyun.entity.BaseEntity
import java.io.Serializable

/**
 * The service range page: the services to enter and the tips about them.
 */
data class GeneralIndexEntity(
    val data: DataBeanX
) : BaseEntity() {

    data class DataBeanX(
        val rangeOfServices: List<RangeOfServicesBean>,
        val rangeOfServicesTip: List<RangeOfServicesTipBean>
    ) {

        /**
         * A service: type "h5" opens url, "app" the native screens; appId is stored on entering.
         */
        data class RangeOfServicesBean(
            val appId: String,
            val type: String,
            val title: String,
            val url: String,
            val img: String
        ) : Serializable

        /** Passed to ServiceDialog in its arguments. */
        data class RangeOfServicesTipBean(
            val img: String,
            val explain: String
        ) : Serializable
    }
}
