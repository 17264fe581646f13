/*
 * Extends the JS-bridge WebView with settings applied in the constructor, so every instance
 * already runs JavaScript with DOM storage and fits the page to the screen width. initWebView then
 * adds a chrome client and a download handler tied to the given activity.
 */
package com.jalsarix.enjiaoyun.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import com.smallbuer.jsbridge.core.BridgeWebView

/**
 * 项目通用的 WebView：支持 JS 桥，创建时即开启 JS 和 DOM 存储（文档预览也要用）。
 */
class MyWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    BridgeWebView(context, attrs) {

    init {
        applySettings()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun applySettings() {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
    }

    /**
     * 供 H5 页面使用：网页标题等由 WebChromeClient 处理，页面里的下载交给系统浏览器。
     * webViewClient 由调用方设置。
     */
    fun initWebView(activity: Activity) {
        webChromeClient = WebChromeClient()
        setDownloadListener { url, _, _, _, _ ->
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // Without the resolveActivity check, a device with no app for the URL would throw
            // ActivityNotFoundException; here the download is skipped instead.
            if (intent.resolveActivity(activity.packageManager) != null) activity.startActivity(intent)
        }
    }
}
