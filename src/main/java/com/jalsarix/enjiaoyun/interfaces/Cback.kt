/*
 * Generic callback that reports either a typed result or an error code with its description.
 */
package com.jalsarix.enjiaoyun.interfaces

interface Cback<T> {
    fun onSuccess(data: T)
    fun onErr(errCode: String, errorDesc: String)
}
