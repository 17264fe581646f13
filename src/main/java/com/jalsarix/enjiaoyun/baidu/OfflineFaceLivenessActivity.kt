/*
 * Captures a face photo with the camera and returns it as a base64 string over LiveEventBus, then
 * closes. start packs title, tip and eventKey into the intent, and initViews shows the first two.
 * A tap on the start view opens the camera, and its success callback decodes the first returned
 * uri, compresses the bitmap, encodes it and posts the text. Cancelling the camera leaves the page
 * open with no message, while a capture failure or an empty encoding shows a retry message.
 */
package com.jalsarix.enjiaoyun.baidu

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.base.BaseActivity
import com.jalsarix.enjiaoyun.utils.BitmapCompress
import com.jalsarix.enjiaoyun.utils.BitmapUtils
import com.jalsarix.enjiaoyun.utils.Utils
import com.jalsarix.enjiaoyun.utils.openCamera
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sl.utakephoto.exception.TakeException
import com.sl.utakephoto.manager.ITakePhotoResult

/**
 * 人脸采集：拍一张人脸照片，压缩成 base64 后发到 LiveEventBus[eventKey]，再关闭。
 */
class OfflineFaceLivenessActivity : BaseActivity() {

    override fun initViews() {
        setContentView(R.layout.activity_offline_face_liveness)
        // Empty texts (as the H5 page passes them) fall back to the defaults.
        findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra("title").takeUnless { it.isNullOrEmpty() } ?: "人脸识别"
        findViewById<TextView>(R.id.tv_face_tip).text = intent.getStringExtra("tip").takeUnless { it.isNullOrEmpty() } ?: "请正对手机，保持光线充足"
    }

    override fun clickButton(v: View) {
        when (v.id) {
            R.id.ivBack -> finish()
            R.id.tv_face_start -> openCamera(this, object : ITakePhotoResult {
                override fun takeSuccess(uriList: MutableList<Uri>) {
                    // Only the first returned uri is read, so the camera must return at least one.
                    val bitmap = BitmapCompress.comp(BitmapUtils.uri2bitmap(uriList[0], this@OfflineFaceLivenessActivity), 120)
                    val base64 = Utils.bitmapToBase64(bitmap)
                    // An empty string means the encoding produced nothing, so no result is posted
                    // and the page stays open for another try.
                    if (base64.isEmpty()) {
                        showMessage("人脸采集失败，请重试")
                        return
                    }
                    // Listeners must observe the same key with type String. The key falls back to
                    // "authResult" only when the extra is missing, not when it is empty.
                    LiveEventBus.get(intent.getStringExtra("eventKey") ?: "authResult", String::class.java).post(base64)
                    finish()
                }

                override fun takeCancel() {}

                override fun takeFailure(ex: TakeException?) {
                    showMessage("人脸采集失败，请重试")
                }
            })
        }
    }

    companion object {
        /**
         * 打开人脸采集页；title / tip 为空时用默认文字，结果发到 LiveEventBus[eventKey]。
         */
        fun start(title: String, tip: String, eventKey: String, activity: Activity) {
            activity.startActivity(Intent(activity, OfflineFaceLivenessActivity::class.java)
                    .putExtra("title", title).putExtra("tip", tip).putExtra("eventKey", eventKey))
        }
    }
}
