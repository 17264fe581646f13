/* Backend stand-in (see BackendServer.kt): the paths of uploads, logs, sharing and the calls without a screen. */
package com.jalsarix.enjiaoyun.backend

object ToolsRoutes : Area {
    override fun register(routes: Routes, state: State) {
    }
}
