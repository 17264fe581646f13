/*
 * Callback that receives a key and a value, both passed as strings.
 */
package com.jalsarix.enjiaoyun.interfaces

interface ResponseSharpnessListener{
    fun response(key:String,value:String)
}
