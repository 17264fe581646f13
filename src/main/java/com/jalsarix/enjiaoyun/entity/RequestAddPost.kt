package com.jalsarix.enjiaoyun.entity

/**
 * Body of adding posts in a city; Gson leaves out the fields still null.
 */
class RequestAddPost {
    var city_id: String? = null
    var post_id: List<String>? = null
}
