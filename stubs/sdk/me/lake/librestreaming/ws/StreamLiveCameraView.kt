// Stand-in for librestreaming's StreamLiveCameraView (me.lake.librestreaming.ws): a camera preview that pushes a live stream; here a plain one with no camera or network.
package me.lake.librestreaming.ws

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import me.lake.librestreaming.core.listener.RESConnectionListener
import me.lake.librestreaming.core.listener.RESScreenShotListener
import me.lake.librestreaming.filter.hardvideofilter.BaseHardVideoFilter

/**
 * After init() the "preview" is a solid dark-grey frame, passed through the filter. startStreaming
 * marks the stream open and reports 0 to the listeners (-1, and no stream, for an empty address);
 * stopStreaming and destroy close it and report 0. takeScreenShot hands back the current frame
 * (the view's size, or 320x240 before layout). Listener calls come on the main thread.
 */
class StreamLiveCameraView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    var isStreaming = false
        private set

    private var option: StreamAVOption? = null
    private var filter = BaseHardVideoFilter()
    private val listeners = ArrayList<RESConnectionListener>()
    private val main = Handler(Looper.getMainLooper())

    fun init(context: Context, option: StreamAVOption) {
        this.option = option
        invalidate()
    }

    fun addStreamStateListener(listener: RESConnectionListener) {
        listeners.add(listener)
    }

    fun setHardVideoFilter(filter: BaseHardVideoFilter) {
        this.filter = filter
        invalidate()
    }

    fun startStreaming(url: String?) {
        if (isStreaming) return
        val result = if (option == null || url.isNullOrEmpty()) -1 else 0
        isStreaming = result == 0
        main.post { listeners.toList().forEach { it.onOpenConnectionResult(result) } }
    }

    fun stopStreaming() {
        if (!isStreaming) return
        isStreaming = false
        main.post { listeners.toList().forEach { it.onCloseConnectionResult(0) } }
    }

    fun takeScreenShot(listener: RESScreenShotListener) {
        val shot = if (option == null) null else frame()
        main.post { listener.onScreenShotResult(shot) }
    }

    /** Stops the stream and the preview; the view needs init() again to preview. */
    fun destroy() {
        stopStreaming()
        option = null
        invalidate()
    }

    private fun frame(): Bitmap {
        val bitmap = Bitmap.createBitmap(if (width > 0) width else 320, if (height > 0) height else 240, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(PREVIEW_COLOR)
        return filter.onFrame(bitmap)
    }

    override fun onDraw(canvas: Canvas) {
        if (option != null) canvas.drawBitmap(frame(), 0f, 0f, null)
    }

    private companion object {
        const val PREVIEW_COLOR = 0xFF333333.toInt()
    }
}
