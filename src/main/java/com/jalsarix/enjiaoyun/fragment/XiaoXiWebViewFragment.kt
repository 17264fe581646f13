/*
 * Displays a web page, tied to the stored mobile number, in a WebView and keeps link navigation
 * inside that same view. initViews inflates the layout, installs the navigation client and does a
 * first load. setUserVisibleHint reloads only once the fragment is resumed. Both paths go through
 * loadUrl, which loads nothing while CommonUtils.loadToken() returns false.
 */
package com.jalsarix.enjiaoyun.fragment

import android.os.Build
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.annotation.RequiresApi

import com.jalsarix.enjiaoyun.MyApplication
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.base.BaseFragment
import com.jalsarix.enjiaoyun.utils.CommonUtils
import com.jalsarix.enjiaoyun.utils.SPUtils

import kotlinx.android.synthetic.main.fragment_xx_web.view.*

class XiaoXiWebViewFragment : BaseFragment() {


    companion object {
        /**
         * Puts the given type into the arguments bundle under the key "type" before returning the
         * new fragment.
         */
        fun newInstance(type: String): XiaoXiWebViewFragment {
            val fragment = XiaoXiWebViewFragment()
            val bundle = Bundle()
            bundle.putString("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }


    override fun initViews() {
        v = inflater.inflate(R.layout.fragment_xx_web, null, false)
        // Both overloads load the requested URL back into the same WebView, so links do not leave
        // the app. The request-based one runs on Lollipop and later, and the String one covers
        // older platforms. Each then returns the base class result.
        v.public_webview.setWebViewClient(object : WebViewClient() {
            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                view?.loadUrl(request?.url.toString());
                return super.shouldOverrideUrlLoading(view, request)
            }
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {

                view?.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url)
            }
        })
        // Initial load when the view is built; setUserVisibleHint below reloads each time the page
        // becomes visible again (a pager may set the hint before the view exists: not before resume).
        loadUrl()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // A hint that arrives before the fragment is resumed is ignored, so an invisible or
        // not-yet-built page never triggers a load here.
        if(isVisibleToUser && isResumed){
            loadUrl()
        }


    }

    private fun loadUrl() {
        if(CommonUtils.loadToken()){
            // If no "mobile" value is stored, SPUtils falls back to an empty string, which is
            // appended as is.
            var url = "https://www.app-host.example/document/app?mobile=" + SPUtils.get(
                MyApplication.appContext, "mobile", ""
            )
            v.public_webview.loadUrl(url)
        }
    }
}
