// Stand-in for Aliyun VOD player 3.x's IAliyunVodPlayer (com.aliyun.vodplayer.media): player states and listener interfaces.
package com.aliyun.vodplayer.media

interface IAliyunVodPlayer {
    enum class PlayerState { Idle, Prepared, Started, Paused, Stopped, Completed, Error, Released }

    interface OnPreparedListener {
        fun onPrepared()
    }

    interface OnCompletionListener {
        fun onCompletion()
    }

    interface OnErrorListener {
        fun onError(what: Int, extra: Int, errorMsg: String)
    }

    /** Told when a replay has started again. */
    interface OnRePlayListener {
        fun onReplaySuccess()
    }
}
