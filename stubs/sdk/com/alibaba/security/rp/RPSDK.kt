// Stand-in for the Alibaba real-person SDK's RPSDK (com.alibaba.security.rp): the identity check; here a plain one that captures no face.
package com.alibaba.security.rp

import android.content.Context
import android.os.Handler
import android.os.Looper

/**
 * start() reports the check's result to the listener on the main thread: a pass ("0") by default,
 * AUDIT_EXCEPTION ("-1") for an empty verify token. A test's own call to setNextResult makes the
 * next check report that audit and code instead; the setting is used once.
 */
object RPSDK {
    enum class AUDIT { AUDIT_PASS, AUDIT_FAIL, AUDIT_NOT, AUDIT_EXCEPTION }

    fun interface RPCompletedListener {
        fun onAuditResult(audit: AUDIT?, code: String)
    }

    private var next: Pair<AUDIT, String>? = null

    @JvmStatic
    fun setNextResult(audit: AUDIT, code: String) {
        synchronized(this) { next = audit to code }
    }

    @JvmStatic
    fun start(verifyToken: String?, context: Context?, listener: RPCompletedListener) {
        val result = synchronized(this) { next.also { next = null } }
            ?: if (verifyToken.isNullOrEmpty()) AUDIT.AUDIT_EXCEPTION to "-1" else AUDIT.AUDIT_PASS to "0"
        Handler(Looper.getMainLooper()).post { listener.onAuditResult(result.first, result.second) }
    }
}
