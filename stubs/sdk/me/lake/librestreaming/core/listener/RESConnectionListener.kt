// Stand-in for librestreaming's RESConnectionListener (me.lake.librestreaming.core.listener): hears of the push stream's connection.
package me.lake.librestreaming.core.listener

/** Results are 0 for success, anything else for failure; calls come on the main thread. */
interface RESConnectionListener {
    fun onOpenConnectionResult(result: Int)

    fun onWriteError(error: Int)

    fun onCloseConnectionResult(result: Int)
}
