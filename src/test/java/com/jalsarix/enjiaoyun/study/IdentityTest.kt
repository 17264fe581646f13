/*
 * Drives the identity screens under Robolectric against BackendRule's backend, then checks the
 * backend's JSON state for the change each screen should have made. Each test logs in, builds an
 * activity with extras through start, and answers any camera or face-capture intent it launches
 * through takePhoto and captureFace, which hand back a generated grey JPEG. The signature pad is
 * driven with synthesized touch strokes. waitFor polls for toasts, finishing activities and label
 * text because the screens answer asynchronously.
 */
package com.jalsarix.enjiaoyun.study

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.jalsarix.enjiaoyun.BackendRule
import com.jalsarix.enjiaoyun.MyApplication
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.activity.AuthenticationUploadActivity
import com.jalsarix.enjiaoyun.activity.OfflineSignActivity
import com.jalsarix.enjiaoyun.activity.SignPadActivity
import com.jalsarix.enjiaoyun.baidu.OfflineFaceLivenessActivity
import com.jalsarix.enjiaoyun.backend.str
import com.jalsarix.enjiaoyun.nextStarted
import com.jalsarix.enjiaoyun.utils.CommonUtils
import com.jalsarix.enjiaoyun.version.activity.NewBaiDuAuthActivity
import com.jalsarix.enjiaoyun.waitFor
import com.jeremyliao.liveeventbus.LiveEventBus
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File

/** Issue 6: signature, manual review upload, offline sign in/out and the Baidu real-person check. */
@RunWith(RobolectricTestRunner::class)
class IdentityTest {
    /**
     * The rule's state is the backend's live JSON, and the assertions read it directly once each
     * screen has finished.
     */
    @get:Rule val backend = BackendRule()

    /**
     * first throws when no study matches, so a missing study id fails the test at the lookup
     * rather than later.
     */
    private fun study(id: String) = backend.state.array("studies").map { it.asJsonObject }.first { it.str("studyId") == id }
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private inline fun <reified T : Activity> start(vararg extras: Pair<String, Any>): T {
        val intent = Intent(MyApplication.appContext, T::class.java)
        // Int values are put as Int extras and every other value as its toString, so "105" and 105
        // reach the activity as extras of different types.
        for ((k, v) in extras) if (v is Int) intent.putExtra(k, v) else intent.putExtra(k, v.toString())
        // setup() runs the activity through create, start, resume and visible, so it has laid out
        // and sent its first requests before it is returned.
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    /**
     * A 60x40 grey bitmap compressed at quality 90 gives real JPEG bytes that the screens can
     * decode.
     */
    private fun jpeg() = ByteArrayOutputStream().also {
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }.compress(Bitmap.CompressFormat.JPEG, 90, it)
    }.toByteArray()

    /** Answers the camera the activity started with a photo (and, for the OCR stand-in, the card's text beside it). */
    private fun takePhoto(a: Activity, cardText: String? = null) {
        // The started intent must be the capture action, and its EXTRA_OUTPUT is where the screen
        // expects to find the photo.
        val camera = nextStarted(a)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        val uri = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // A file URI is written directly, with the card text beside it at the same path plus
        // ".txt"; any other scheme, such as a content URI, gets the JPEG served through the shadow
        // content resolver instead.
        if (uri.scheme == "file") {
            File(uri.path!!).writeBytes(jpeg())
            cardText?.let { File(uri.path + ".txt").writeText(it) }
        } else {
            shadowOf(a.contentResolver).registerInputStream(uri, ByteArrayInputStream(jpeg()))
        }
        // The result carries no data intent, because the screen reads the photo back from the
        // output URI it chose.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null)
    }

    /** Opens the face capture the activity started and takes the face photo there. */
    private fun captureFace(a: Activity) {
        // The face screen is built from the intent the calling activity started. Its start button
        // launches its own camera, which takePhoto answers, and the helper returns once that
        // screen finishes.
        val face = Robolectric.buildActivity(OfflineFaceLivenessActivity::class.java, nextStarted(a)).setup().get()
        face.click(R.id.tv_face_start)
        takePhoto(face)
        waitFor { face.isFinishing }
    }

    /**
     * p holds the start point then the end point. DOWN is sent at (p[0], p[1]), then MOVE and UP
     * at (p[2], p[3]), 10 ms apart, so 10,10,80,60 draws one line from (10,10) to (80,60).
     */
    private fun stroke(v: View, vararg p: Float) {
        val t = SystemClock.uptimeMillis()
        for ((i, action) in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).withIndex()) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, p[if (i == 0) 0 else 2], p[if (i == 0) 1 else 3], 0))
        }
    }

    /**
     * The first stroke is cleared, so the first submit must be refused with the sign-first toast.
     * Only the second stroke is submitted, after which study 105 has status 1.
     */
    @Test fun signPadDrawsClearsAndSubmits() {
        backend.loginAs()
        val a = start<SignPadActivity>("method" to "1", "studyId" to "105", "studyName" to "焊工作业培训")
        val pad = a.findViewById<View>(R.id.sign_pad)
        stroke(pad, 10f, 10f, 80f, 60f)
        a.click(R.id.tv_sign_clear)
        a.click(R.id.tv_sign_submit)
        waitFor { toast() == "请先签名" }
        stroke(pad, 10f, 10f, 80f, 60f)
        a.click(R.id.tv_sign_submit)
        waitFor { a.isFinishing }
        assertEquals(1, study("105").get("studyStatus").asInt)
    }

    /**
     * With only the face and front photos, submitting is refused and study 107 keeps status -3.
     * Once the reverse photo is added, the submit finishes, the study shows its review status name
     * and the first apply record has typeId "2".
     */
    @Test fun uploadRefusesAMissingPhoto() {
        backend.loginAs()
        val a = start<AuthenticationUploadActivity>("typeId" to "2")
        // Each photo slot opens a chooser dialog, and its camera item starts the capture that
        // takePhoto answers.
        fun photo(slot: Int) {
            a.findViewById<View>(slot).performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_photo_camera).performClick()
            takePhoto(a)
        }
        photo(R.id.iv_upload_face)
        photo(R.id.iv_upload_front)
        a.click(R.id.tv_upload_submit)
        waitFor { toast() == "请上传身份证国徽面" }
        assertEquals(-3, study("107").get("studyStatus").asInt)
        photo(R.id.iv_upload_reverse)
        a.click(R.id.tv_upload_submit)
        waitFor { a.isFinishing }
        assertEquals("人工审核中", study("107").str("studyStatusName"))
        assertEquals("2", backend.state.array("studyApplies")[0].asJsonObject.str("typeId"))
    }

    /**
     * Method "2" asks for a photo on every press. A sign-out before any sign-in still takes the
     * photo but is refused, and both state labels then gain their time prefixes in turn.
     */
    @Test fun offlineSignInAndOut() {
        backend.loginAs()
        // method "2": a photo each time
        val a = start<OfflineSignActivity>("method" to "2", "studyId" to "104")
        waitFor { a.text(R.id.tv_offline_sign_in_state) == "未签到" }
        a.click(R.id.tv_offline_sign_out)
        takePhoto(a)
        waitFor { toast() == "请先签到" }
        a.click(R.id.tv_offline_sign_in)
        takePhoto(a)
        waitFor { a.text(R.id.tv_offline_sign_in_state).startsWith("签到时间：") }
        a.click(R.id.tv_offline_sign_out)
        takePhoto(a)
        waitFor { a.text(R.id.tv_offline_sign_out_state).startsWith("签退时间：") }
        // method "3": the face capture, then the sign
        val b = start<OfflineSignActivity>("method" to "3", "studyId" to "112")
        waitFor { b.text(R.id.tv_offline_sign_in_state) == "未签到" }
        b.click(R.id.tv_offline_sign_in)
        captureFace(b)
        waitFor { b.text(R.id.tv_offline_sign_in_state).startsWith("签到时间：") }
    }

    @Test fun baiduCheckReadsTheCardAndPostsItsEvent() {
        backend.loginAs()
        // authReal "0" marks the logged-in user as not yet verified, and the end of the test
        // checks that it has become "1".
        backend.state.userByMobile("13800000001")!!.addProperty("authReal", "0")
        CommonUtils.initOCRSDK()
        val events = ArrayList<String>()
        // The observer listens on the same event name that is passed as the "event" extra, so the
        // list records what the screen posts; it must end as exactly one "1".
        LiveEventBus.get("openBaiduRealPeople", String::class.java).observeForever(Observer { events.add(it) })
        val a = start<NewBaiDuAuthActivity>("type" to 2, "event" to "openBaiduRealPeople")
        a.click(R.id.tv_auth_submit)
        // Submitting before any photo is taken is refused with the front-side prompt.
        waitFor { toast() == "请拍摄身份证人像面" }
        a.click(R.id.iv_auth_front)
        // The text written beside each photo supplies the recognised fields. The front shows its
        // idNumber line, and the back shows signDate and expiryDate joined by a dash.
        takePhoto(a, "name=张三\nidNumber=110101199001011234\naddress=北京市东城区某街1号")
        waitFor { a.text(R.id.tv_auth_idcard) == "身份证号：110101199001011234" }
        a.click(R.id.iv_auth_reverse)
        takePhoto(a, "signDate=20200101\nexpiryDate=20400101")
        waitFor { a.text(R.id.tv_auth_valid) == "有效期：20200101-20400101" }
        a.click(R.id.iv_auth_face)
        captureFace(a)
        a.click(R.id.tv_auth_submit)
        waitFor { a.isFinishing }
        assertEquals(listOf("1"), events)
        assertEquals("1", backend.state.userByMobile("13800000001")!!.str("authReal"))
        assertEquals(1, study("109").get("studyStatus").asInt)
    }
}
