// Stand-in for the app's customer-service chat wrapper (UnicornManager): the chat is an outside service, so this opens nothing.
package com.jalsarix.enjiaoyun.utils

import android.content.Context
import android.widget.Toast

/**
 * 在线客服：这里没有客服服务，只记下请求次数并提示不可用。
 */
object UnicornManager {
    /** How many times the chat was asked for, readable by tests. */
    @JvmStatic
    var openRequests = 0
        private set

    @JvmStatic
    fun setOpenUnicorn(context: Context?) {
        openRequests++
        context?.let { Toast.makeText(it, "在线客服暂不可用", Toast.LENGTH_SHORT).show() }
    }
}
