/* Backend stand-in (see BackendServer.kt): the paths of account (login, code login, register, password, real-person check, version check, splash, logout). */
package com.jalsarix.enjiaoyun.backend

object AccountRoutes : Area {
    override fun register(routes: Routes, state: State) {
    }
}
