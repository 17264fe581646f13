/* Backend stand-in (see BackendServer.kt): the paths of home, H5 pages and news. */
package com.jalsarix.enjiaoyun.backend

object HomeRoutes : Area {
    override fun register(routes: Routes, state: State) {
    }
}
