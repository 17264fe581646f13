/* Backend stand-in (see BackendServer.kt): the paths of messages. */
package com.jalsarix.enjiaoyun.backend

object MessageRoutes : Area {
    override fun register(routes: Routes, state: State) {
    }
}
