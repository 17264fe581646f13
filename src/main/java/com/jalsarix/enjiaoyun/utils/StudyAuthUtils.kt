package com.jalsarix.enjiaoyun.utils

import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.net.Uri
import android.util.Base64
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.alibaba.security.rp.RPSDK
import com.jalsarix.enjiaoyun.baidu.OfflineFaceLivenessActivity
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.entity.RealPeopleToken
import com.jalsarix.enjiaoyun.entity.StudyFaceEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import com.jalsarix.enjiaoyun.net.Api
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sl.utakephoto.exception.TakeException
import com.sl.utakephoto.manager.ITakePhotoResult

/**
 * 学习、考试中的身份认证。mode：1 实人认证（RPSDK），2 拍照比对，3 静默拍照比对，4 百度活体比对；
 * 比对由服务端完成，结果经 [AuthCallBack] 在主线程告知。kind：1 学习，2 考试。
 */
class StudyAuthUtils(private val activity: AppCompatActivity, private val studyId: String, private val kind: Int) {
    private var callBack: AuthCallBack? = null
    private var courseId = "0"
    private var progress: TextView? = null
    private var tag = ""

    /**
     * tag 是本页人脸采集结果的 LiveEventBus 键，各页面互不干扰。
     */
    fun setAuthCallBack(callBack: AuthCallBack, tag: String) {
        this.callBack = callBack
        this.tag = tag
        LiveEventBus.get(tag, String::class.java).observe(activity, Observer { compare(4, it) })
    }

    /**
     * stage：1 开始前，2 学习中，3 结束时；reason 记入日志，progress 显示认证进度。
     */
    @JvmOverloads
    fun chooseAuthMethod(mode: Int, stage: Int, courseId: String, reason: String = "", progress: TextView? = null) {
        this.courseId = courseId
        this.progress = progress
        progress?.visibility = View.VISIBLE
        progress?.text = "正在进行身份认证…"
        CommonUtils.uploadLog("5", "study_id = $studyId/course_id = $courseId/mode = $mode/stage = $stage/$reason", "学习认证")
        when (mode) {
            1 -> living()
            2 -> openCamera(activity, photoResult)
            3 -> silentPhoto()
            4 -> OfflineFaceLivenessActivity.start("人脸识别", "请正对手机，保持光线充足", tag, activity)
            else -> callBack?.authError(mode)
        }
    }

    /**
     * 实人认证：通过后凭票据登记本次认证；未完成视为取消。
     */
    private fun living() {
        Api.getLivingToken(studyId, courseId, object : Cback<RealPeopleToken> {
            override fun onSuccess(data: RealPeopleToken) {
                activity.runOnUiThread {
                    RPSDK.start(data.data.verifyToken.token, activity) { audit, code ->
                        when (audit) {
                            RPSDK.AUDIT.AUDIT_PASS -> picture(data.data.ticketId)
                            RPSDK.AUDIT.AUDIT_NOT -> callBack?.authCancel(1)
                            else -> {
                                CommonUtils.thanFailure(studyId, courseId, data.data.ticketId, code)
                                CommonUtils.realPeopleMessage(code, activity)
                                callBack?.authFailed(1, "", "实人认证不通过")
                            }
                        }
                    }
                }
            }

            override fun onErr(errCode: String, errorDesc: String) = fail(1, errorDesc)
        })
    }

    private fun picture(ticketId: String) {
        Api.getStudyPicture(studyId, courseId, kind, ticketId, object : Cback<BaseEntity> {
            override fun onSuccess(data: BaseEntity) {
                activity.runOnUiThread { callBack?.authSuccess(1) }
            }

            override fun onErr(errCode: String, errorDesc: String) = fail(1, errorDesc)
        })
    }

    private val photoResult = object : ITakePhotoResult {
        override fun takeSuccess(uriList: MutableList<Uri>) =
            compare(2, Utils.bitmapToBase64(BitmapCompress.comp(BitmapUtils.uri2bitmap(uriList[0], activity), 120)))

        override fun takeFailure(ex: TakeException?) = fail(2, "拍照失败，请重试")

        override fun takeCancel() {
            callBack?.authCancel(2)
        }
    }

    /**
     * 静默拍照：不打开界面，用前置摄像头拍一张。
     */
    @Suppress("DEPRECATION")
    private fun silentPhoto() {
        try {
            val info = Camera.CameraInfo()
            val id = (0 until Camera.getNumberOfCameras()).firstOrNull {
                Camera.getCameraInfo(it, info)
                info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
            } ?: 0
            val camera = Camera.open(id)
            camera.setPreviewTexture(SurfaceTexture(0))
            camera.startPreview()
            camera.takePicture(null, null, Camera.PictureCallback { data, c ->
                c?.release()
                if (data == null || data.isEmpty()) fail(3, "拍照失败，请检查相机权限")
                else compare(3, Base64.encodeToString(data, Base64.NO_WRAP))
            })
        } catch (e: Exception) {
            fail(3, "无法打开相机，请检查相机权限")
        }
    }

    /**
     * 照片交服务端与本人照片比对：4 走百度比对，其余走学习比对。
     */
    private fun compare(mode: Int, source: String) {
        val cback = object : Cback<StudyFaceEntity> {
            override fun onSuccess(data: StudyFaceEntity) {
                activity.runOnUiThread { callBack?.authSuccess(mode) }
            }

            override fun onErr(errCode: String, errorDesc: String) = fail(mode, errorDesc)
        }
        if (mode == 4) Api.baiduMatch(studyId, courseId, source, cback) else Api.studyFaces(studyId, courseId, source, cback)
    }

    /** 1、4 的页面不弹结果框，原因以提示告知 */
    private fun fail(mode: Int, msg: String) {
        activity.runOnUiThread {
            if (mode == 1 || mode == 4) T.showShort(activity, msg)
            callBack?.authFailed(mode, "", msg)
        }
    }

    interface AuthCallBack {
        fun authSuccess(authType: Int)

        /** url：比对照片地址（无则为空），msg：失败原因 */
        fun authFailed(authType: Int, url: String, msg: String)
        fun authCancel(authType: Int)
        fun authError(authType: Int)
    }
}
