/* Backend stand-in (see BackendServer.kt): the paths of study centre, courses, orders, payment and identity. */
package com.jalsarix.enjiaoyun.backend

object StudyRoutes : Area {
    override fun register(routes: Routes, state: State) {
    }
}
