// Stand-in for JPush's JPushInterface (cn.jpush.android.api): the push service; here a plain one that keeps the device's alias and delivers nothing.
package cn.jpush.android.api

import android.content.Context
import android.os.Handler
import android.os.Looper

/**
 * Keeps the alias the push service would address this device by: setAlias stores it and reports
 * 0 on the main thread, deleteAlias clears it (`sequence` only numbers the request). `alias` is
 * readable by tests.
 */
object JPushInterface {
    @JvmStatic
    var alias: String? = null
        private set

    @JvmStatic
    fun init(context: Context) {
    }

    @JvmStatic
    fun setAlias(context: Context, alias: String?, callback: TagAliasCallback?) {
        synchronized(this) { this.alias = alias }
        Handler(Looper.getMainLooper()).post { callback?.gotResult(0, alias, emptySet()) }
    }

    @JvmStatic
    fun deleteAlias(context: Context, sequence: Int) {
        synchronized(this) { alias = null }
    }
}
