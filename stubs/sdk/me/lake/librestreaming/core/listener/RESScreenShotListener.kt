// Stand-in for librestreaming's RESScreenShotListener (me.lake.librestreaming.core.listener): receives a preview snapshot.
package me.lake.librestreaming.core.listener

import android.graphics.Bitmap

interface RESScreenShotListener {
    /** Called on the main thread with the current frame, or null when there is no preview. */
    fun onScreenShotResult(bitmap: Bitmap?)
}
