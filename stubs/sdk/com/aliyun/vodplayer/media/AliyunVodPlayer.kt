// Stand-in for Aliyun VOD player 3.x's AliyunVodPlayer (com.aliyun.vodplayer.media): a video renderer; here a plain one that decodes and shows nothing.
package com.aliyun.vodplayer.media

import android.content.Context
import android.media.MediaMetadataRetriever
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.Surface
import android.view.SurfaceHolder

/**
 * Keeps the playing position against SystemClock.elapsedRealtime(): it moves with real time while
 * Started, stops while Paused, and reaching the duration completes the video. prepareAsync reads the
 * duration of an address source (file or URL) on a worker thread where the media framework can; a
 * VOD id, or an address it can't read, gets DEFAULT_DURATION_MS (5 minutes). A VOD id without
 * credentials, or an empty address, is an error. Listeners are called on the main looper.
 */
class AliyunVodPlayer(context: Context) : IAliyunVodPlayer {
    companion object {
        const val DEFAULT_DURATION_MS = 5 * 60 * 1000L
    }

    private val main = Handler(Looper.getMainLooper())
    private var preparedListener: IAliyunVodPlayer.OnPreparedListener? = null
    private var completionListener: IAliyunVodPlayer.OnCompletionListener? = null
    private var errorListener: IAliyunVodPlayer.OnErrorListener? = null
    private var rePlayListener: IAliyunVodPlayer.OnRePlayListener? = null
    private var display: SurfaceHolder? = null
    private var surface: Surface? = null
    private var quality: String? = null

    private var state = IAliyunVodPlayer.PlayerState.Idle
    private var length = 0L
    private var position = 0L
    private var startedAt = 0L
    private var generation = 0
    private val complete = Runnable { onReachedEnd() }

    fun setOnPreparedListener(listener: IAliyunVodPlayer.OnPreparedListener) {
        preparedListener = listener
    }

    fun setOnCompletionListener(listener: IAliyunVodPlayer.OnCompletionListener) {
        completionListener = listener
    }

    fun setOnErrorListener(listener: IAliyunVodPlayer.OnErrorListener) {
        errorListener = listener
    }

    /** Kept for replay(), which the code never calls, so it is never told anything here. */
    fun setOnRePlayListener(listener: IAliyunVodPlayer.OnRePlayListener) {
        rePlayListener = listener
    }

    fun setDisplay(holder: SurfaceHolder?) {
        display = holder
    }

    fun setSurface(surface: Surface?) {
        this.surface = surface
    }

    /** The renderer would re-fit the picture to the surface; there is no picture here. */
    fun surfaceChanged() {
    }

    fun prepareAsync(source: AliyunVidSts) {
        if (source.vid.isNullOrEmpty() || source.acId.isNullOrEmpty() || source.akSceret.isNullOrEmpty() ||
            source.securityToken.isNullOrEmpty()) {
            fail(4001, "视频参数错误：缺少视频 ID 或临时凭证")
        } else {
            prepare { DEFAULT_DURATION_MS }
        }
    }

    fun prepareAsync(source: AliyunLocalSource) {
        val address = source.source
        if (address.isNullOrEmpty()) fail(4001, "视频地址为空") else prepare { readDuration(address) ?: DEFAULT_DURATION_MS }
    }

    @Synchronized
    fun start() {
        if (state != IAliyunVodPlayer.PlayerState.Prepared && state != IAliyunVodPlayer.PlayerState.Paused &&
            state != IAliyunVodPlayer.PlayerState.Completed) return
        if (state == IAliyunVodPlayer.PlayerState.Completed) position = 0
        state = IAliyunVodPlayer.PlayerState.Started
        startedAt = SystemClock.elapsedRealtime()
        scheduleEnd()
    }

    @Synchronized
    fun pause() {
        if (state != IAliyunVodPlayer.PlayerState.Started) return
        position = currentPosition
        state = IAliyunVodPlayer.PlayerState.Paused
        main.removeCallbacks(complete)
    }

    @Synchronized
    fun stop() {
        if (state == IAliyunVodPlayer.PlayerState.Idle || state == IAliyunVodPlayer.PlayerState.Released) return
        position = currentPosition
        state = IAliyunVodPlayer.PlayerState.Stopped
        generation++
        main.removeCallbacks(complete)
    }

    @Synchronized
    fun release() {
        stop()
        state = IAliyunVodPlayer.PlayerState.Released
        generation++
    }

    /** Moves to `ms`, kept within the video; playing goes on from there. */
    @Synchronized
    fun seekTo(ms: Int) {
        if (length == 0L) return
        position = ms.toLong().coerceIn(0, length)
        startedAt = SystemClock.elapsedRealtime()
        if (state == IAliyunVodPlayer.PlayerState.Started) scheduleEnd()
    }

    /** Keeps playing at the same position in the chosen definition. */
    fun changeQuality(quality: String) {
        this.quality = quality
    }

    val playerState: IAliyunVodPlayer.PlayerState
        @Synchronized get() = state

    val duration: Long
        @Synchronized get() = length

    val currentPosition: Long
        @Synchronized get() = if (state == IAliyunVodPlayer.PlayerState.Started) {
            minOf(length, position + SystemClock.elapsedRealtime() - startedAt)
        } else position

    private fun prepare(measure: () -> Long) {
        val run = synchronized(this) {
            if (state == IAliyunVodPlayer.PlayerState.Released) return
            main.removeCallbacks(complete)
            state = IAliyunVodPlayer.PlayerState.Idle
            position = 0
            ++generation
        }
        Thread {
            val read = measure()
            main.post {
                synchronized(this) {
                    if (generation != run) return@post
                    length = read
                    state = IAliyunVodPlayer.PlayerState.Prepared
                }
                preparedListener?.onPrepared()
            }
        }.start()
    }

    private fun readDuration(address: String): Long? = try {
        val retriever = MediaMetadataRetriever()
        try {
            if (address.startsWith("http")) retriever.setDataSource(address, HashMap()) else retriever.setDataSource(address)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()?.takeIf { it > 0 }
        } finally {
            retriever.release()
        }
    } catch (e: Exception) {
        null
    }

    private fun fail(code: Int, message: String) {
        synchronized(this) { state = IAliyunVodPlayer.PlayerState.Error }
        main.post { errorListener?.onError(code, 0, message) }
    }

    private fun scheduleEnd() {
        main.removeCallbacks(complete)
        main.postDelayed(complete, length - currentPosition)
    }

    private fun onReachedEnd() {
        synchronized(this) {
            if (state != IAliyunVodPlayer.PlayerState.Started) return
            if (currentPosition < length) return scheduleEnd()
            position = length
            state = IAliyunVodPlayer.PlayerState.Completed
        }
        completionListener?.onCompletion()
    }
}
