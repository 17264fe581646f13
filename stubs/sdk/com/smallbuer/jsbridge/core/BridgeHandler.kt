// Stand-in for smallbuer jsbridge's BridgeHandler (com.smallbuer.jsbridge.core): one page-callable native handler.
package com.smallbuer.jsbridge.core

import android.content.Context

abstract class BridgeHandler {
    /**
     * Runs on the main thread when the page calls this handler; `data` is the page's argument and
     * `function` sends the answer back to the page's callback (it may be kept and used later).
     */
    abstract fun handler(context: Context, data: String?, function: CallBackFunction)
}
