// Stand-in for Alipay's PayTask (com.alipay.sdk.app): billing; the real client needs the payment service, so this plain one pays nothing.
package com.alipay.sdk.app

import android.app.Activity

/**
 * pay() answers in the client's result-string form, `resultStatus={…};result={…};memo={…}`: unpaid
 * ("6001") unless a test's own call to setNextResult set the next answer, which is used once.
 */
class PayTask(activity: Activity) {
    companion object {
        private var next: String? = null

        @JvmStatic
        fun setNextResult(resultStatus: String, result: String, memo: String) {
            synchronized(this) { next = "resultStatus={$resultStatus};result={$result};memo={$memo}" }
        }
    }

    /** Runs on the caller's (worker) thread, as the client does. */
    fun pay(orderInfo: String?, isShowPayLoading: Boolean): String =
        synchronized(PayTask) { next.also { next = null } }
            ?: "resultStatus={6001};result={};memo={支付未完成：此处没有支付服务}"
}
