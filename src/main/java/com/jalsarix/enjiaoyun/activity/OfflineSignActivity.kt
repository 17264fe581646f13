/*
 * Shows one offline course's sign-in and sign-out times and lets the user sign in or out. With
 * method "3", sign stores the pending type in faceType, opens the face liveness screen and
 * returns. The observer in initViews then sends that type through offlineFace when an event
 * arrives on FACE_EVENT. Any other method takes a photo, compresses and base64-encodes it, and
 * sends it through offlineOperation. Both requests share signCallback, which reloads the index on
 * success so the shown times refresh.
 */
package com.jalsarix.enjiaoyun.activity

import android.location.LocationManager
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.baidu.OfflineFaceLivenessActivity
import com.jalsarix.enjiaoyun.base.BaseActivity
import com.jalsarix.enjiaoyun.entity.OfflineIndexEntity
import com.jalsarix.enjiaoyun.entity.OfflineOperationEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import com.jalsarix.enjiaoyun.net.Api
import com.jalsarix.enjiaoyun.utils.BitmapCompress
import com.jalsarix.enjiaoyun.utils.BitmapUtils
import com.jalsarix.enjiaoyun.utils.Utils
import com.jalsarix.enjiaoyun.utils.openCamera
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sl.utakephoto.exception.TakeException
import com.sl.utakephoto.manager.ITakePhotoResult

/**
 * 线下课程签到：Api.getOfflineIndex 显示课程与签到情况；签到 / 签退（type "1" / "2"）
 * method "3" 刷脸（OfflineFaceLivenessActivity → Api.offlineFace），其余拍照（Api.offlineOperation）。
 * Extras: method, studyId.
 */
class OfflineSignActivity : BaseActivity() {
    /**
     * "3" selects face capture; any other value, including the empty default, selects the photo
     * path.
     */
    private var method = ""
    private var studyId = ""
    /** The sign type waiting for the face capture. */
    private var faceType = ""

    override fun initViews() {
        setContentView(R.layout.activity_offline_sign)
        findViewById<TextView>(R.id.tvTitle).text = "线下签到"
        method = intent.getStringExtra("method") ?: ""
        studyId = intent.getStringExtra("studyId") ?: ""
        // The event payload is ignored, and the observer acts only while faceType holds a pending
        // type, so an event with no pending sign does nothing. offlineFace clears faceType first,
        // so one pending sign sends at most one request.
        LiveEventBus.get(FACE_EVENT, String::class.java).observe(this, Observer {
            if (faceType.isNotEmpty()) offlineFace(faceType)
        })
        getOfflineIndex()
    }

    override fun clickButton(v: View) {
        when (v.id) {
            R.id.ivBack -> finish()
            R.id.tv_offline_sign_in -> sign("1")
            R.id.tv_offline_sign_out -> sign("2")
        }
    }

    private fun sign(type: String) {
        if (method == "3") {
            faceType = type
            // FACE_EVENT is passed as the bus key, which ties this capture to the observer
            // registered in initViews.
            OfflineFaceLivenessActivity.start(if (type == "1") "刷脸签到" else "刷脸签退", "", FACE_EVENT, this)
            return
        }
        openCamera(this, object : ITakePhotoResult {
            override fun takeSuccess(uriList: MutableList<Uri>) {
                // Only the first captured image is used. It is decoded from its Uri and compressed
                // before the base64 upload.
                val bitmap = BitmapCompress.comp(BitmapUtils.uri2bitmap(uriList[0], this@OfflineSignActivity), 200)
                offlineOperation(type, Utils.bitmapToBase64(bitmap))
            }

            // Cancelling sends nothing and shows no message.
            override fun takeCancel() {}

            override fun takeFailure(ex: TakeException?) {
                showMessage("拍照失败")
            }
        })
    }

    private fun getOfflineIndex() {
        showProgessDialog(true)
        Api.getOfflineIndex(studyId, object : Cback<OfflineIndexEntity> {
            override fun onSuccess(data: OfflineIndexEntity) {
                runOnUiThread {
                    dialogCancel()
                    val info = data.data
                    findViewById<TextView>(R.id.tv_offline_name).text = info.studyName
                    // A null or empty time shows the not-signed label. Otherwise the server's time
                    // string is appended to the label as is.
                    findViewById<TextView>(R.id.tv_offline_sign_in_state).text =
                            if (info.signIn.isNullOrEmpty()) "未签到" else "签到时间：" + info.signIn
                    findViewById<TextView>(R.id.tv_offline_sign_out_state).text =
                            if (info.signOut.isNullOrEmpty()) "未签退" else "签退时间：" + info.signOut
                }
            }

            override fun onErr(errCode: String, errorDesc: String) {
                runOnUiThread {
                    dialogCancel()
                    showErrMsg(errCode, errorDesc)
                }
            }
        })
    }

    private fun offlineOperation(type: String, picture: String) {
        showProgessDialog(false)
        Api.offlineOperation(studyId, type, picture, signCallback(type))
    }

    private fun offlineFace(type: String) {
        // faceType is cleared before the request and is not restored on error, so a failed face
        // sign needs a new button press and a new capture.
        faceType = ""
        showProgessDialog(false)
        // location() gives "" when there is no last fix or no permission, and the request is still
        // sent with that value.
        Api.offlineFace(studyId, type, location(), signCallback(type))
    }

    /**
     * type only chooses the success message. The reload after success is what updates the two
     * status lines.
     */
    private fun signCallback(type: String) = object : Cback<OfflineOperationEntity> {
        override fun onSuccess(data: OfflineOperationEntity) {
            runOnUiThread {
                dialogCancel()
                showMessage(if (type == "1") "签到成功" else "签退成功")
                getOfflineIndex()
            }
        }

        override fun onErr(errCode: String, errorDesc: String) {
            runOnUiThread {
                dialogCancel()
                showErrMsg(errCode, errorDesc)
            }
        }
    }

    /**
     * 最近一次定位（"经度,纬度"），没有时为空。
     */
    private fun location(): String = try {
        // Only the GPS provider's last known fix is read and no new fix is requested, so the
        // result is "longitude,latitude" such as "116.4,39.9", or "" when there is no fix. A
        // missing location permission throws SecurityException, which is caught below and also
        // gives "".
        val manager = getSystemService(LOCATION_SERVICE) as LocationManager
        manager.getLastKnownLocation(LocationManager.GPS_PROVIDER)?.let { "${it.longitude},${it.latitude}" } ?: ""
    } catch (e: SecurityException) {
        ""
    }

    companion object {
        private const val FACE_EVENT = "offlineSignFace"
    }
}
