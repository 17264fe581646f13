// Stand-in for librestreaming's StreamAVOption (me.lake.librestreaming.ws): settings of a camera push stream.
package me.lake.librestreaming.ws

class StreamAVOption {
    /** Where the stream is pushed (an rtmp:// address). */
    @JvmField
    var streamUrl: String? = null
}
