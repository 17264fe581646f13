package com.jalsarix.enjiaoyun.activity

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.lifecycle.Observer

import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalsarix.enjiaoyun.MyApplication
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.baidu.OfflineFaceLivenessActivity
import com.jalsarix.enjiaoyun.base.BaseActivity
import com.jalsarix.enjiaoyun.dialog.PhotoChooseDialog
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import com.jalsarix.enjiaoyun.net.Api
import com.jalsarix.enjiaoyun.utils.BitmapCompress
import com.jalsarix.enjiaoyun.utils.BitmapUtils
import com.jalsarix.enjiaoyun.utils.CommonUtils
import com.jalsarix.enjiaoyun.utils.SPUtils
import com.jalsarix.enjiaoyun.utils.Utils
import com.jalsarix.enjiaoyun.utils.openAlbum
import com.jalsarix.enjiaoyun.utils.openCamera
import com.jalsarix.enjiaoyun.version.activity.MineAuthActivity
import com.jalsarix.enjiaoyun.version.activity.NewBaiDuAuthActivity
import com.jalsarix.enjiaoyun.version.entity.AuthTypeUseBean
import com.jalsarix.enjiaoyun.version.entity.GeneralIndexEntity
import com.jalsarix.enjiaoyun.version.entity.StudyCenterBean
import com.jalsarix.enjiaoyun.version.entity.StudyUrlBean
import com.sl.utakephoto.exception.TakeException
import com.sl.utakephoto.manager.ITakePhotoResult
import com.smallbuer.jsbridge.core.Bridge
import com.smallbuer.jsbridge.core.BridgeHandler
import com.smallbuer.jsbridge.core.CallBackFunction
import kotlinx.android.synthetic.main.activity_pubilc_h5.*

import java.util.HashMap
import java.util.UUID

class PublicH5Activity : BaseActivity(), PhotoChooseDialog.ClickCallback {
    private var url = ""
    private var title = ""//原始标题
    /**
     * Created on first use; this activity registers as its click callback in initViews, so
     * doAlbum, doCamera and doCancel below receive its choices.
     */
    private val photoChooseDialog by lazy { PhotoChooseDialog(this) }

    /**
     * Holds only the callback of the most recent bridge call, so a result that arrives late
     * answers whichever call came last.
     */
    var jsFunction: CallBackFunction? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Bridge.registerHandler receives a map keyed by handler name, and this runs on every
        // creation of the activity.
        registerHandlerName()
        super.onCreate(savedInstanceState)
    }

    override fun initViews() {
        setContentView(R.layout.activity_pubilc_h5)
        url = intent.getStringExtra("url") ?: ""
        title = intent.getStringExtra("title") ?: ""
        tvTitle.text = title
        photoChooseDialog.setClickCallback(this)
        initWebViewClient()

        // These event keys are the same strings passed to the screens launched in dealWithHandler
        // ("authResult", and the "event" and "add" extras), and each string posted is forwarded
        // unchanged to the page.
        LiveEventBus.get("authResult", String::class.java).observe(this, Observer {
            jsFunction?.onCallBack(it)
        })
        LiveEventBus.get("openBaiduRealPeople", String::class.java).observe(this, Observer {
            jsFunction?.onCallBack(it)
        })
        LiveEventBus.get("openBindingCompany", String::class.java).observe(this, Observer {
            jsFunction?.onCallBack(it)
        })
    }

    private fun initWebViewClient() {
        publicWebView.initWebView(this)
        publicWebView.webViewClient = object : WebViewClient() {
            // Returning true in both overloads means the WebView never follows a link by itself;
            // setRequestUrl decides what happens.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                setRequestUrl(view, url)
                return true
            }

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    setRequestUrl(view, request.toString())
                } else {
                    setRequestUrl(view, request.url.toString())
                }
                return true
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // 日志中隐藏token
                Log.i("publicWebView", url.replace(Regex("access-token=[^&]*"), "access-token=***"))
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                val webTitle = view.title
                // The page's own title replaces the one from the intent only once there is
                // history, so the first page keeps the title it was launched with.
                if (publicWebView.canGoBack()) {
                    tvTitle.text = webTitle
                }

            }

            override fun onReceivedSslError(
                view: WebView,
                handler: SslErrorHandler,
                error: SslError
            ) {
                // Cancelling rejects the page on any certificate error, whatever its kind.
                handler.cancel()
            }
        }

        val token = SPUtils.get(MyApplication.getAppContext(), "token", "") as String
        //判断是否在url后是否有带参数
        if (url.contains("?")) {
            publicWebView.loadUrl("$url&access-token=" + token)
        } else {
            publicWebView.loadUrl("$url?access-token=" + token)
        }

    }

    fun setRequestUrl(view: WebView, url: String) {
        // Pay links are passed to whatever app handles the scheme; if none is installed, a message
        // is shown and the WebView stays on its page.
        if (url.startsWith("weixin://wap/pay?")) {      //判断是否为微信支付请求
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(url)
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                showMessage("未安装微信!")
            }
        } else {
            val map = HashMap<String, String>()
            // 在发送请求时直接添加上 Referer
            map["Referer"] = "https://api.example"
            // Reloading with a header map attaches the Referer to this request only, so every
            // navigation the WebView gives up in shouldOverrideUrlLoading carries it again.
            view.loadUrl(url, map)
        }
    }

    /**
     * 对所有button进行集中按钮监听
     */
    override fun clickButton(v: View) {
        when (v.id) {
            R.id.ivBack -> {
                goBackH5()
            }

        }
    }

    private fun goBackH5() {
        if (publicWebView.canGoBack()) {
            // On a blank page, going back is replaced by a fresh load of the starting url through
            // setRequestUrl, which does not add the access-token parameter.
            if ("about:blank" == publicWebView.url) {
                setRequestUrl(publicWebView, url)
            } else {
                publicWebView.goBack()
            }
        } else {
            // With no history left, back closes the screen.
            finish()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBackH5()
            // Consuming the key keeps the default back action from closing the activity while the
            // page still has history.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun registerHandlerName() {
        val maps = HashMap<String, BridgeHandler>()
        maps["openPublicPage"] = WebBridgeHandler("openPublicPage")
        maps["openLoginPage"] = WebBridgeHandler("openLoginPage")
        maps["openPlatform"] = WebBridgeHandler("openPlatform")
        maps["openBaiDuAuth"] = WebBridgeHandler("openBaiDuAuth")
        maps["openCamera"] = WebBridgeHandler("openCamera")
        maps["openCameraOrAlbum"] = WebBridgeHandler("openCameraOrAlbum")
        maps["openBaiduRealPeople"] = WebBridgeHandler("openBaiduRealPeople")//跳转人脸认证页面
        maps["openStudyCenter"] = WebBridgeHandler("openStudyCenter")//跳转学习中心
        maps["openCourseList"] = WebBridgeHandler("openCourseList")//跳转课程列表
        maps["openAuthIndex"] = WebBridgeHandler("openAuthIndex")//跳转认证首页
        maps["payResultRefreshStudy"] = WebBridgeHandler("payResultRefreshStudy")//打开学习页面
        maps["openBindingCompany"] = WebBridgeHandler("openBindingCompany")//打开绑定企业
        Bridge.registerHandler(maps)
    }

    /**
     * Inner class, so each handler can reach the activity's dealWithHandler and jsFunction; one
     * instance exists per name and only differs by that name.
     */
    inner class WebBridgeHandler(private val handlerName: String) : BridgeHandler() {
        override fun handler(
            context: Context,
            jsonStr: String?,
            function: CallBackFunction
        ) {
            Log.i("publicWebView", handlerName + ": " + jsonStr)
            dealWithHandler(handlerName, jsonStr)
            // The callback is stored after dispatch, so if a branch answers jsFunction at once it
            // would answer the previous call's callback.
            jsFunction = function
        }
    }

    fun dealWithHandler(handlerName: String, jsonStr: String?) {
        when (handlerName) {
            "openPublicPage" -> {
                finish()
            }

            "openLoginPage" -> {
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            }

            "openBaiduRealPeople" -> {
                try {
                    // Any exception here, such as malformed JSON, is swallowed and nothing opens;
                    // the same holds for each try block below.
                    val dataBean = Gson().fromJson(jsonStr, AuthTypeUseBean::class.java)
                    startActivity(
                        Intent(getContext(), NewBaiDuAuthActivity::class.java).putExtra(
                            "type",
                            dataBean.type
                        ).putExtra("event", "openBaiduRealPeople")
                    )
                } catch (e: Exception) {
                }
            }

            "openPlatform" -> {//根据jsonStr跳转服务
                try {
                    val dataBean = Gson().fromJson(
                        jsonStr,
                        GeneralIndexEntity.DataBeanX.RangeOfServicesBean::class.java
                    )
                    // This screen finishes only if the service jump did not throw.
                    CommonUtils.goToService(dataBean, this)
                    finish()
                } catch (e: Exception) {
                }
            }

            "openBaiDuAuth" -> {//跳转人脸认证页面
                // "authResult" is the key observed in initViews, which forwards its result to the
                // page.
                OfflineFaceLivenessActivity.start("", "", "authResult", this)
            }

            "openCamera" -> {//打开相机
                toOpenCamera()
            }

            "openCameraOrAlbum" -> {//选择图片，打开相机或相册
                photoChooseDialog.show()
            }

            "openStudyCenter" -> {//跳转学习中心
                startActivity(Intent(getContext(), MainActivity::class.java).putExtra("page", "1"))
            }

            "openCourseList" -> {//跳转课程列表
                try {
                    val dataBean = Gson().fromJson(jsonStr, StudyCenterBean::class.java)
                    startActivity(
                        Intent(
                            getContext(),
                            VideoXueXiListActivity::class.java
                        ).putExtra(
                            "studyId",
                            dataBean.studyId
                        )
                    )
                } catch (e: Exception) {
                }
            }

            "openAuthIndex" -> {//跳转认证首页
                startActivity(Intent(getContext(), MineAuthActivity::class.java))
            }

            "payResultRefreshStudy" -> {//打开学习页面h5
                try {
                    val dataBean = Gson().fromJson(
                        jsonStr,
                        StudyUrlBean::class.java
                    )
                    // the token goes only to the site this screen was opened on
                    if (dataBean.studyUrl.length > 0 && Uri.parse(dataBean.studyUrl).host == Uri.parse(url).host) {
                        startActivity(
                            Intent(
                                getContext(),
                                PublicH5Activity::class.java
                            ).putExtra("url", dataBean.studyUrl)
                                .putExtra("title", dataBean.title)
                        )
                        finish()
                    }
                } catch (e: Exception) {
                }
            }

            "openBindingCompany" -> {//打开绑定企业
                startActivity(Intent(getContext(), SelectCompanyListActivity::class.java).putExtra("add","openBindingCompany"))
            }
        }
    }

    /**
     * 打开相机
     */
    private fun toOpenCamera() {
        openCamera(this, object : ITakePhotoResult {
            override fun takeSuccess(uriList: MutableList<Uri>) {
                // Only the first returned image is used.
                val uri = uriList[0]
                Log.v("+++++uri", uri.toString() + "")
                //将拍的照片压缩然后转base64后上传
                val bitmap = BitmapUtils.uri2bitmap(uri, this@PublicH5Activity)
                val comBitmap = BitmapCompress.comp(bitmap, 120)
                val base64 = Utils.bitmapToBase64(comBitmap)
                val uuid: String = UUID.randomUUID().toString()
                // The random uuid names the upload; on success the same uuid, not the image, is
                // what the page receives.
                toolsUploadBase64(uuid,base64)
            }

            override fun takeCancel() {
              // Cancelling answers the page with an empty string, so it can tell a cancel from an
              // upload's uuid.
              jsFunction?.onCallBack("")
            }

            override fun takeFailure(ex: TakeException?) {
            }
        })
    }

    override fun doAlbum() {
        // Same path as the camera: first image only, compress, convert to base64, upload under a
        // fresh uuid.
        openAlbum(this, object : ITakePhotoResult {
            override fun takeSuccess(uriList: MutableList<Uri>) {
                val uri = uriList[0]
                //将选择的图片压缩然后转base64后上传
                val bitmap = BitmapUtils.uri2bitmap(uri, this@PublicH5Activity)
                val comBitmap = BitmapCompress.comp(bitmap, 120)
                val base64 = Utils.bitmapToBase64(comBitmap)
                val uuid: String = UUID.randomUUID().toString()
                toolsUploadBase64(uuid,base64)

            }

            override fun takeCancel() {
                jsFunction?.onCallBack("")
            }

            override fun takeFailure(ex: TakeException?) {
            }
        })
    }

    override fun doCamera() {
        toOpenCamera()
    }

    /**
     * Dismissing the chooser dialog also answers the page with an empty string.
     */
    override fun doCancel() {
        jsFunction?.onCallBack("")
    }


    private fun toolsUploadBase64(uuid:String,picture:String) {
        showProgessDialog(true)
        Api.toolsUploadBase64(uuid,picture, object : Cback<BaseEntity> {
            override fun onSuccess(res: BaseEntity) {
                // Api callbacks are moved to the main thread before touching the progress dialog
                // or the bridge callback.
                runOnUiThread {
                    dialogCancel()
                    jsFunction?.onCallBack(uuid)
                }
            }

            override fun onErr(code: String, msg: String) {
                runOnUiThread {
                    // On failure the page receives no callback; only the message is shown and the
                    // dialog closed.
                    showMessage(msg)
                    dialogCancel()
                }
            }

        })
    }

}
