/* Backend stand-in (see BackendServer.kt): the paths of jobs, work experience, registration path, address, company, personal auth. */
package com.jalsarix.enjiaoyun.backend

object CareerRoutes : Area {
    override fun register(routes: Routes, state: State) {
    }
}
