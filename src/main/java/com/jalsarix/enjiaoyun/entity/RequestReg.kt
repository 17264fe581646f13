package com.jalsarix.enjiaoyun.entity

/**
 * Body of the first registration: city, posts, company and the certificate's address; Gson leaves
 * out the fields still null.
 */
class RequestReg {
    var city_id: String? = null
    var post_id: List<String>? = null
    var company_id: String? = null
    var recipients: String? = null
    var phone: String? = null
    var direction: String? = null
}
