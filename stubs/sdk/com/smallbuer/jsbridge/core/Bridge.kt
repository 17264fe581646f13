// Stand-in for smallbuer jsbridge's Bridge (com.smallbuer.jsbridge.core): the app-wide registry of page-callable handlers.
package com.smallbuer.jsbridge.core

/**
 * Handlers by name, shared by every BridgeWebView; a later registration under the same name
 * replaces the earlier one.
 */
object Bridge {
    private val handlers = HashMap<String, BridgeHandler>()

    fun registerHandler(handlers: Map<String, BridgeHandler>) {
        synchronized(this.handlers) { this.handlers.putAll(handlers) }
    }

    internal fun handler(name: String): BridgeHandler? = synchronized(handlers) { handlers[name] }
}
