/*
 * Single-method callback that hands one typed value to its listener.
 */
package com.jalsarix.enjiaoyun.interfaces

interface ResponseListener<T> {
    fun response(data: T)
}
