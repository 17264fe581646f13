/* Backend stand-in (see BackendServer.kt): the paths of video and document study, face checks, evaluations. */
package com.jalsarix.enjiaoyun.backend

object VideoRoutes : Area {
    override fun register(routes: Routes, state: State) {
    }
}
