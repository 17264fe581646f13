/* Backend stand-in (see BackendServer.kt): the paths of exams, exam plan, practice, and the exam monitor. */
package com.jalsarix.enjiaoyun.backend

object ExamRoutes : Area {
    override fun register(routes: Routes, state: State) {
    }
}
