// Stand-in for JPush's TagAliasCallback (cn.jpush.android.api): the outcome of setting a push alias.
package cn.jpush.android.api

interface TagAliasCallback {
    /** `responseCode` 0 is success; `alias` and `tags` are what was set. */
    fun gotResult(responseCode: Int, alias: String?, tags: Set<String>?)
}
