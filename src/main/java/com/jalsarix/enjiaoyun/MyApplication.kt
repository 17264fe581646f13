/*
 * Sets up process-wide state at start-up: it stores the application as a global Context,
 * pre-initialises Umeng analytics and fully initialises it only when CommonUtils.loadToken()
 * reports a saved login, then starts JPush. The WeChat API is created and registered lazily on the
 * first getWxapi() call, which needs appContext to have been set in onCreate.
 */
package com.jalsarix.enjiaoyun

import android.app.Application
import android.content.Context
import cn.jpush.android.api.JPushInterface
import com.jalsarix.enjiaoyun.net.Constants
import com.jalsarix.enjiaoyun.utils.CommonUtils
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.commonsdk.UMConfigure

/**
 * 应用入口：保存全局 Context，启动统计、推送 SDK；微信 API 在第一次使用时注册。
 */
class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Assigned first because the lazy WeChat api and other callers read it; reading it before
        // onCreate throws, since it is lateinit.
        appContext = this
        // 友盟：启动时只预初始化（不采集、不上报）；已登录（登录时同意了协议）才正式初始化统计
        val umengKey = getString(R.string.umeng_appkey)
        UMConfigure.preInit(this, umengKey, UMENG_CHANNEL)
        if (CommonUtils.loadToken()) {
            UMConfigure.init(this, umengKey, UMENG_CHANNEL, UMConfigure.DEVICE_TYPE_PHONE, "")
        }
        JPushInterface.init(this)
    }

    companion object {
        private const val UMENG_CHANNEL = "official"

        /** 全局 Context，Kotlin 读属性，也可调用 getAppContext() */
        @get:JvmName("context")
        lateinit var appContext: Context
            private set

        fun getAppContext(): Context = appContext

        /**
         * The lazy delegate builds one IWXAPI per process on first access and registers the app id
         * once; every later getWxapi() call returns that same instance.
         */
        private val api: IWXAPI by lazy {
            WXAPIFactory.createWXAPI(appContext, Constants.wechat_id, true).apply {
                registerApp(Constants.wechat_id)
            }
        }

        /** 已向微信注册本应用的 API（分享、登录） */
        fun getWxapi(): IWXAPI = api
    }
}
