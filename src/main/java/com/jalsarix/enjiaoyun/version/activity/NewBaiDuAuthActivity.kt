/*
 * Collects the parts of a real-person check. Each ID card side is photographed, then compressed to
 * base64 for upload and display. The same photo goes as an image file to the OCR engine, whose
 * fields fill the name, number, address and validity values kept on the activity. The face photo
 * arrives separately on a LiveEventBus key. Submit checks that front, back and face are all
 * present and sends everything in one baiduAuthReal call; a pass is stored in preferences,
 * announced on the optional event key, and closes the screen.
 */
package com.jalsarix.enjiaoyun.version.activity

import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.IDCardParams
import com.baidu.ocr.sdk.model.IDCardResult
import com.jalsarix.enjiaoyun.MyApplication
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.baidu.OfflineFaceLivenessActivity
import com.jalsarix.enjiaoyun.base.BaseActivity
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import com.jalsarix.enjiaoyun.net.Api
import com.jalsarix.enjiaoyun.utils.BitmapCompress
import com.jalsarix.enjiaoyun.utils.BitmapUtils
import com.jalsarix.enjiaoyun.utils.SPUtils
import com.jalsarix.enjiaoyun.utils.Utils
import com.jalsarix.enjiaoyun.utils.openCamera
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sl.utakephoto.exception.TakeException
import com.sl.utakephoto.manager.ITakePhotoResult
import java.io.File

/**
 * 百度实人认证：身份证两面经 OCR 读出姓名、号码、住址和有效期，再采集人脸，一并提交 Api.baiduAuthReal。
 * Extras: type (认证类型), event (LiveEventBus key told of a pass, e.g. "openBaiduRealPeople"; may be absent).
 */
class NewBaiDuAuthActivity : BaseActivity() {
    /**
     * Sent unchanged to baiduAuthReal; read from the type extra, with 0 when the extra is absent.
     */
    private var type = 0
    private var event: String? = null
    /**
     * The image fields hold base64 text, and an empty value means that image is not taken yet;
     * submit tests exactly that.
     */
    private var headPic = ""
    private var frontImg = ""
    private var reverseImg = ""
    private var nickname = ""
    private var idcard = ""
    private var address = ""
    private var validFrom = ""
    private var validTo = ""

    override fun initViews() {
        setContentView(R.layout.activity_new_baidu_auth)
        findViewById<TextView>(R.id.tvTitle).text = "实人认证"
        type = intent.getIntExtra("type", 0)
        event = intent.getStringExtra("event")
        // The face capture screen answers on this key with the photo as base64.
        LiveEventBus.get(FACE_EVENT, String::class.java).observe(this, Observer {
            headPic = it
            showPhoto(R.id.iv_auth_face, it)
        })
        getBaiDuToken()
    }

    override fun clickButton(v: View) {
        when (v.id) {
            R.id.ivBack -> finish()
            R.id.iv_auth_front -> takeIdCard(IDCardParams.ID_CARD_SIDE_FRONT)
            R.id.iv_auth_reverse -> takeIdCard(IDCardParams.ID_CARD_SIDE_BACK)
            // The same FACE_EVENT key is passed here, which is how the capture screen reaches the
            // observer registered in initViews.
            R.id.iv_auth_face -> OfflineFaceLivenessActivity.start("人脸采集", "请正对手机，保持光线充足", FACE_EVENT, this)
            R.id.tv_auth_submit -> {
                // Checks run in this order and stop at the first gap, so a user who has taken
                // nothing is asked for the front side first.
                when {
                    frontImg.isEmpty() || idcard.isEmpty() -> showMessage("请拍摄身份证人像面")
                    reverseImg.isEmpty() -> showMessage("请拍摄身份证国徽面")
                    headPic.isEmpty() -> showMessage("请采集人脸照片")
                    else -> baiduAuthReal()
                }
            }
        }
    }

    /**
     * 百度服务的 token 由服务端发放；取不到时提示原因。
     */
    private fun getBaiDuToken() {
        // Only failure is acted on: its error is shown and the screen stays usable.
        Api.getBaiDuToken(object : Cback<BaseEntity> {
            override fun onSuccess(data: BaseEntity) {}

            override fun onErr(errCode: String, errorDesc: String) {
                runOnUiThread { showErrMsg(errCode, errorDesc) }
            }
        })
    }

    /**
     * 拍摄身份证一面，压缩后交 OCR 识别；识别成功才记下这一面的照片。
     */
    private fun takeIdCard(side: String) {
        openCamera(this, object : ITakePhotoResult {
            override fun takeSuccess(uriList: MutableList<Uri>) {
                val uri = uriList[0]
                // The stored copy is the compressed image, while OCR reads the full photo file
                // prepared below.
                val base64 = Utils.bitmapToBase64(BitmapCompress.comp(BitmapUtils.uri2bitmap(uri, this@NewBaiDuAuthActivity), 200))
                // OCR reads an image file: a file Uri is read in place, anything else is copied first.
                val file = if (uri.scheme == "file") File(uri.path!!) else File(cacheDir, "idcard_$side.jpg").also { f ->
                    contentResolver.openInputStream(uri)?.use { input -> f.outputStream().use { input.copyTo(it) } }
                }
                // Nothing is stored yet; the photo is kept only once recognizeIDCard accepts that
                // side.
                recognizeIDCard(side, file, base64)
            }

            override fun takeCancel() {}

            override fun takeFailure(ex: TakeException?) {
                showMessage("拍照失败")
            }
        })
    }

    private fun recognizeIDCard(side: String, file: File, base64: String) {
        showProgessDialog(false)
        val param = IDCardParams()
        param.imageFile = file
        param.idCardSide = side
        OCR.getInstance().recognizeIDCard(param, object : OnResultListener<IDCardResult> {
            override fun onResult(result: IDCardResult) {
                runOnUiThread {
                    dialogCancel()
                    if (side == IDCardParams.ID_CARD_SIDE_FRONT) {
                        // Name, number and address are overwritten before the check below, so a
                        // failed reread empties the number. frontImg still holds the earlier
                        // photo, but submit refuses because idcard is now empty.
                        nickname = result.name?.words ?: ""
                        idcard = result.idNumber?.words ?: ""
                        address = result.address?.words ?: ""
                        if (idcard.isEmpty()) {
                            showMessage("未识别到身份证号码，请重新拍摄")
                            return@runOnUiThread
                        }
                        frontImg = base64
                        findViewById<TextView>(R.id.tv_auth_name).text = "姓名：$nickname"
                        findViewById<TextView>(R.id.tv_auth_idcard).text = "身份证号：$idcard"
                        findViewById<TextView>(R.id.tv_auth_address).text = "住址：$address"
                        showPhoto(R.id.iv_auth_front, base64)
                    } else {
                        // The back side has no required field: missing dates become empty strings
                        // and the photo is kept anyway.
                        validFrom = result.signDate?.words ?: ""
                        validTo = result.expiryDate?.words ?: ""
                        reverseImg = base64
                        findViewById<TextView>(R.id.tv_auth_valid).text = "有效期：$validFrom-$validTo"
                        showPhoto(R.id.iv_auth_reverse, base64)
                    }
                }
            }

            override fun onError(error: OCRError) {
                runOnUiThread {
                    dialogCancel()
                    showMessage("身份证识别失败：" + error.message)
                }
            }
        })
    }

    private fun showPhoto(viewId: Int, base64: String) {
        // If the bytes do not decode as an image, decodeByteArray returns null and the view is
        // cleared.
        val bytes = Base64.decode(base64, Base64.DEFAULT)
        findViewById<ImageView>(viewId).setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
    }

    private fun baiduAuthReal() {
        showProgessDialog(false)
        Api.baiduAuthReal(type, headPic, frontImg, reverseImg, nickname, idcard, address, validFrom, validTo,
                object : Cback<BaseEntity> {
                    override fun onSuccess(data: BaseEntity) {
                        runOnUiThread {
                            dialogCancel()
                            // The flag is written before the event is posted, so a listener that
                            // reads preferences on the event already sees the pass.
                            SPUtils.put(MyApplication.appContext, "authReal", "1")
                            // Without an event extra nothing is posted, and only the preference
                            // records the pass.
                            event?.let { LiveEventBus.get(it, String::class.java).post("1") }
                            showMessage("实人认证通过")
                            finish()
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

    companion object {
        /**
         * The face capture screen learns this key only as the argument passed to it in
         * clickButton.
         */
        private const val FACE_EVENT = "baiduAuthFace"
    }
}
