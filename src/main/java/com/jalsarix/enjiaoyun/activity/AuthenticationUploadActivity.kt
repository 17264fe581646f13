/*
 * Collects three photos, the face and both sides of an ID card, each from camera or album through
 * PhotoChooseDialog. Each photo is compressed and kept as Base64 in photos, keyed by the ImageView
 * id that was tapped. current records which slot a pending result fills, and uri records the
 * camera output; both survive recreation. Submit checks the slots in order and sends all three to
 * Api.studyApply with typeId. A token extra is written to SP only for that request and cleared
 * after either outcome.
 */
package com.jalsarix.enjiaoyun.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jalsarix.enjiaoyun.MyApplication
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.base.BaseActivity
import com.jalsarix.enjiaoyun.dialog.PhotoChooseDialog
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import com.jalsarix.enjiaoyun.net.Api
import com.jalsarix.enjiaoyun.utils.BitmapCompress
import com.jalsarix.enjiaoyun.utils.BitmapUtils
import com.jalsarix.enjiaoyun.utils.SPUtils
import com.jalsarix.enjiaoyun.utils.Utils

/**
 * 人工审核申请：上传人脸照片和身份证两面，交 Api.studyApply。
 * Extras: token (a login not yet kept, see MobileLoginActivity "-2"), typeId ("2" 比对人工申请; default "1").
 */
class AuthenticationUploadActivity : BaseActivity(), PhotoChooseDialog.ClickCallback {
    private val dialog: PhotoChooseDialog by lazy { PhotoChooseDialog(this) }

    /** The photo slot being filled: one of the three ImageView ids. */
    private var current = R.id.iv_upload_face
    /**
     * Maps an ImageView id to its Base64 image; picking again for a slot replaces its entry.
     */
    private val photos = HashMap<Int, String>()
    // The camera output uri is kept because its result carries no data.
    private var uri: Uri? = null

    override fun initViews() {
        setContentView(R.layout.activity_authentication_upload)
        findViewById<TextView>(R.id.tvTitle).text = "人工审核申请"
        dialog.setClickCallback(this)
    }

    override fun clickButton(v: View) {
        when (v.id) {
            R.id.ivBack -> finish()
            R.id.iv_upload_face, R.id.iv_upload_front, R.id.iv_upload_reverse -> {
                current = v.id
                dialog.show()
            }
            R.id.tv_upload_submit -> {
                when {
                    photos[R.id.iv_upload_face] == null -> showMessage("请上传人脸照片")
                    photos[R.id.iv_upload_front] == null -> showMessage("请上传身份证人像面")
                    photos[R.id.iv_upload_reverse] == null -> showMessage("请上传身份证国徽面")
                    else -> studyApply()
                }
            }
        }
    }

    override fun doCamera() {
        // Keeps the uri the camera will write to, because the camera result itself carries no
        // data.
        uri = BitmapUtils.openCamera70(this, REQUEST_CAMERA)
    }

    override fun doAlbum() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        // The picker opens only if some app handles ACTION_PICK; otherwise the tap does nothing.
        if (intent.resolveActivity(packageManager) != null) startActivityForResult(intent, REQUEST_ALBUM)
    }

    override fun doCancel() {}

    // The camera's uri and its slot are kept over a recreation while the camera is in front.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("uri", uri)
        outState.putInt("current", current)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        uri = savedInstanceState.getParcelable("uri")
        current = savedInstanceState.getInt("current", current)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        // An album result replaces uri with the picked image, while a camera result keeps the
        // saved one.
        if (requestCode == REQUEST_ALBUM) uri = data?.let { BitmapUtils.parseIntent2Uri(it, this) }
        // If there is no uri or compression gives null, the slot is left as it was.
        val bitmap = BitmapCompress.comp(BitmapUtils.uri2bitmap(uri ?: return, this), 200) ?: return
        photos[current] = Utils.bitmapToBase64(bitmap)
        findViewById<ImageView>(current).setImageBitmap(bitmap)
    }

    private fun studyApply() {
        // The request carries the token from SP: a login not yet kept lends its token for this call only.
        val token = intent.getStringExtra("token")
        token?.let { SPUtils.put(MyApplication.appContext, "token", it) }
        showProgessDialog(false)
        // The non-null assertions rely on clickButton having checked all three slots first.
        Api.studyApply(photos[R.id.iv_upload_face]!!, photos[R.id.iv_upload_front]!!, photos[R.id.iv_upload_reverse]!!,
                intent.getStringExtra("typeId") ?: "1", object : Cback<BaseEntity> {
            override fun onSuccess(data: BaseEntity) {
                runOnUiThread {
                    // The stored token is blanked only when a token extra was passed, so a stored
                    // login is left alone when no extra is given.
                    if (token != null) SPUtils.put(MyApplication.appContext, "token", "")
                    dialogCancel()
                    showMessage("提交成功，请等待人工审核")
                    finish()
                }
            }

            override fun onErr(errCode: String, errorDesc: String) {
                runOnUiThread {
                    if (token != null) SPUtils.put(MyApplication.appContext, "token", "")
                    dialogCancel()
                    showErrMsg(errCode, errorDesc)
                }
            }
        })
    }

    companion object {
        /**
         * These codes tell camera results from album results in onActivityResult.
         */
        private const val REQUEST_CAMERA = 2
        private const val REQUEST_ALBUM = 3
    }
}
