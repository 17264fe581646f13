package com.jalsarix.enjiaoyun

import android.app.Application
import android.content.Context
import cn.jpush.android.api.JPushInterface
import com.jalsarix.enjiaoyun.net.Constants
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 应用入口：保存全局 Context，启动推送 SDK；微信 API 在第一次使用时注册。
 */
class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        appContext = this
        JPushInterface.init(this)
    }

    companion object {
        /** 全局 Context，Kotlin 读属性，也可调用 getAppContext() */
        @get:JvmName("context")
        lateinit var appContext: Context
            private set

        fun getAppContext(): Context = appContext

        private val api: IWXAPI by lazy {
            WXAPIFactory.createWXAPI(appContext, Constants.wechat_id, true).apply {
                registerApp(Constants.wechat_id)
            }
        }

        /** 已向微信注册本应用的 API（分享、登录） */
        fun getWxapi(): IWXAPI = api
    }
}
