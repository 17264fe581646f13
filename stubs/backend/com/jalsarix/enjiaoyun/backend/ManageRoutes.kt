/* Backend stand-in (see BackendServer.kt): the paths of management and meetings, and the object-store upload. */
package com.jalsarix.enjiaoyun.backend

object ManageRoutes : Area {
    override fun register(routes: Routes, state: State) {
    }
}
