// Stand-in for smallbuer jsbridge's BridgeWebView (com.smallbuer.jsbridge.core): a WebView whose page can call native handlers.
package com.smallbuer.jsbridge.core

import android.annotation.SuppressLint
import android.content.Context
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView
import org.json.JSONObject

/**
 * The page calls `window.WebViewJavascriptBridge.callHandler(name, data, callbackName)`, with `data`
 * a string and `callbackName` the name of a global function of the page. The handler registered
 * under `name` (Bridge.registerHandler) runs on the main thread; each answer it sends is passed to
 * `window[callbackName]` through evaluateJavascript. Unknown names are logged and not answered.
 */
@SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
open class BridgeWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    WebView(context, attrs) {

    init {
        settings.javaScriptEnabled = true
        addJavascriptInterface(PageBridge(), INTERFACE_NAME)
    }

    /** The object the page sees as `window.WebViewJavascriptBridge`. */
    inner class PageBridge {
        @JavascriptInterface
        fun callHandler(handlerName: String, data: String?, callbackName: String?) {
            post { dispatch(handlerName, data, callbackName) }
        }
    }

    private fun dispatch(handlerName: String, data: String?, callbackName: String?) {
        val handler = Bridge.handler(handlerName)
        if (handler == null) {
            Log.w(INTERFACE_NAME, "no handler registered for $handlerName")
            return
        }
        handler.handler(context, data, object : CallBackFunction {
            override fun onCallBack(data: String?) {
                if (callbackName.isNullOrEmpty()) return
                val script = "(function(f){if(typeof f==='function')f(" + JSONObject.quote(data ?: "") +
                    ");})(window[" + JSONObject.quote(callbackName) + "])"
                if (Looper.myLooper() == Looper.getMainLooper()) evaluateJavascript(script, null)
                else post { evaluateJavascript(script, null) }
            }
        })
    }

    companion object {
        const val INTERFACE_NAME = "WebViewJavascriptBridge"
    }
}
