/*
 * Enum pairing each system kind with the lowercase string stored in value.
 */
package com.jalsarix.enjiaoyun.version

enum class SystemType(val value: String) {
    H5("h5"),
    APP("app")
}
