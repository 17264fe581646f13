/*
 * Callback that delivers an integer together with a typed value.
 */
package com.jalsarix.enjiaoyun.interfaces

interface ResponseDoubleListener<T> {
    fun response(data: Int, data2: T)
}
