/*
 * Runs Robolectric tests of course 101's study screen against a BackendRule whose JSON state the
 * helpers read and edit directly. Before opening a screen, a test may change the course's study
 * rules or courseware. Afterwards it checks both the views and the server-side records in
 * videoProgress, videoAuths and studies. The open helper waits until the outline has loaded, and
 * choose clicks an outline row. takePhoto answers the camera intent that the chosen row triggered,
 * so it must run after choose. Reads and edits made while screens are running lock backend.state.
 */
package com.jalsarix.enjiaoyun.video

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.ListView
import android.widget.RatingBar
import android.widget.SeekBar
import android.widget.TextView
import com.google.gson.JsonObject
import com.alibaba.security.rp.RPSDK
import com.jalsarix.enjiaoyun.BackendRule
import com.jalsarix.enjiaoyun.MyApplication
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.activity.FileViewActivity
import com.jalsarix.enjiaoyun.activity.VideoXueXiListActivity
import com.jalsarix.enjiaoyun.backend.str
import com.jalsarix.enjiaoyun.base.BaseDialogFragment
import com.jalsarix.enjiaoyun.nextStarted
import com.jalsarix.enjiaoyun.version.activity.EvaluateActivity
import com.jalsarix.enjiaoyun.version.activity.MoreEvaluateListActivity
import com.jalsarix.enjiaoyun.visibleTexts
import com.jalsarix.enjiaoyun.waitFor
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration

/** Issue 7: video study with its uploads, the face check, document study and evaluations. */
@RunWith(RobolectricTestRunner::class)
class VideoStudyTest {
    @get:Rule val backend = BackendRule()

    /**
     * This returns the live course object rather than a copy, so tests edit what the backend holds
     * in place.
     */
    private fun course() = backend.state.obj("videoCourses").getAsJsonObject("101")
    /**
     * Walks studyRule.auth.control to the named stage's settings object; the tests pass "start".
     */
    private fun check(stage: String) = course().getAsJsonObject("studyRule").getAsJsonObject("auth").getAsJsonObject("control").getAsJsonObject(stage)
    /**
     * Holds the lock on the state while reading and returns a deep copy, so later reads of the
     * snapshot do not race with the backend's writes. If there is no record for that courseware,
     * it returns an empty object, whose get(...) gives null.
     */
    private fun record(id: String) = synchronized(backend.state) {
        backend.state.array("videoProgress").map { it.asJsonObject }.firstOrNull { it.str("coursewareId") == id }?.deepCopy() ?: JsonObject()
    }
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Collects the visible texts of every BaseDialogFragment currently attached to the activity.
     * The cast fails unless the activity is a FragmentActivity.
     */
    private fun Activity.dialogTexts() = (this as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments
        .filterIsInstance<BaseDialogFragment>().flatMap { visibleTexts(it.v) }

    /**
     * setup() runs create, start and resume. The wait on the course name ensures the outline has
     * arrived before a test clicks it. Callers must tear the controller down themselves.
     */
    private fun open(): ActivityController<VideoXueXiListActivity> {
        val c = Robolectric.buildActivity(VideoXueXiListActivity::class.java,
            Intent(MyApplication.appContext, VideoXueXiListActivity::class.java).putExtra("studyId", "101")).setup()
        waitFor { c.get().text(R.id.tv_video_studyName) == "特种作业安全培训" }
        return c
    }

    /**
     * The group is expanded first because children only get flat positions inside expanded groups.
     * With group 0 expanded and first in the list, child 1 sits at flat position 2, after the
     * group header at 0 and child 0 at 1.
     */
    private fun choose(a: Activity, group: Int, child: Int) {
        val list = a.findViewById<ExpandableListView>(R.id.listView)
        list.expandGroup(group)
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0)
    }

    /** Answers the camera with a photo of one grey level (the user's own photo is 0x88 grey). */
    private fun takePhoto(a: Activity, grey: Int) {
        // Choosing a row that needs a photo must have started the camera.
        val camera = nextStarted(a)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        val jpeg = ByteArrayOutputStream().also {
            // Multiplying grey by 0x10101 copies it into red, green and blue. For example 0x20
            // becomes 0x202020, and with the opaque alpha the color is 0xFF202020.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF000000.toInt() or grey * 0x10101) }
                .compress(Bitmap.CompressFormat.JPEG, 95, it)
        }.toByteArray()
        // Like a camera app, the test writes the JPEG to the file named by EXTRA_OUTPUT. It then
        // returns RESULT_OK with no data, so the app has to read the file.
        File(camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!).writeBytes(jpeg)
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null)
    }

    @Test fun playingUploadsTheTimeAndTheOutlineShowsItGrow() {
        backend.loginAs()
        val c = open()
        val a = c.get()
        // Course 101 starts at 20% complete in the backend's state.
        assertEquals("完成20%", a.text(R.id.tv_video_completePercent))
        val list = a.findViewById<ExpandableListView>(R.id.listView)
        assertEquals(listOf("视频", "1.1 安全生产法概述", "已完成"),
            visibleTexts(list.expandableListAdapter.getChildView(0, 0, false, null, list)))
        // 1012 has no time yet: the living check (passing) comes first, then the video plays
        choose(a, 0, 1)
        // The pause button becomes enabled only once playback has begun, after the check has
        // passed.
        waitFor { a.findViewById<Button>(R.id.bt_pause).isEnabled }
        assertEquals("living", backend.state.array("videoAuths").last().asJsonObject.str("way"))
        // every 10 s of playing goes up; each upload carries the position of the tick before
        val seek = a.findViewById<SeekBar>(R.id.seekBar)
        // Each pass advances the main looper's clock by 10 s and waits for the seek bar to reach
        // 10, 20 and then 30 seconds.
        for (s in 10..30 step 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
            waitFor { seek.progress / 1000 == s }
        }
        // Following the comment above, the ticks at 10, 20 and 30 s upload 0, 10 and 20, so the
        // stored progress ends at 20.
        waitFor { record("1012").get("progress")?.asLong == 20L }
        // The screen is torn down fully and reopened, so the new percentage comes from a fresh
        // outline load.
        c.pause().stop().destroy()
        val b = open()
        waitFor { b.get().text(R.id.tv_video_completePercent) == "完成21%" }
        // The server's own study record must agree with the 21% shown on screen.
        assertEquals("21", backend.state.array("studies")[0].asJsonObject.str("completePercent"))
        b.pause().stop().destroy()
    }

    @Test fun faceChecksPassOnlyForTheUser() {
        backend.loginAs()
        // a failed living check stops before the video
        RPSDK.setNextResult(RPSDK.AUDIT.AUDIT_FAIL, "3")
        val l = open()
        choose(l.get(), 0, 1)
        waitFor { "认证不通过，可能是照片模糊或身份信息不匹配" in l.get().dialogTexts() }
        // After the refusal the video must not have started.
        assertEquals(false, l.get().findViewById<Button>(R.id.bt_pause).isEnabled)
        l.pause().stop().destroy()
        // the photo check: the server compares the photo with the user's own
        check("start").addProperty("mode", 2)
        val c = open()
        val a = c.get()
        choose(a, 0, 1)
        // Grey 0x20 differs from the user's 0x88 photo, so the comparison must fail.
        takePhoto(a, 0x20)
        waitFor { "人脸比对不通过，请本人正对手机重新认证" in a.dialogTexts() }
        assertEquals(false, a.findViewById<Button>(R.id.bt_pause).isEnabled)
        // After the refusal the user can choose the row again, which starts a new photo check.
        choose(a, 0, 1)
        takePhoto(a, 0x88)
        waitFor { a.findViewById<Button>(R.id.bt_pause).isEnabled }
        // The assertion requires exactly two auth records, in this order: the first not passed,
        // the second passed.
        assertEquals(listOf(false, true), backend.state.array("videoAuths").map { it.asJsonObject.get("passed").asBoolean })
        c.pause().stop().destroy()
    }

    @Test fun documentStudyHandsItsTimeAndResultBack() {
        backend.loginAs()
        // Turns off the start-stage check so that choosing opens the courseware without any face
        // check.
        check("start").addProperty("enabled", 0)
        // Sets a length of 2 on group 1's first courseware, the document. Its reported duration is
        // expected to be 2 below.
        course().getAsJsonArray("outline")[1].asJsonObject.getAsJsonArray("coursewares")[0].asJsonObject.addProperty("length", 2)
        val c = open()
        val a = c.get()
        val list = a.findViewById<ExpandableListView>(R.id.listView)
        fun documentRow() = visibleTexts(list.expandableListAdapter.getChildView(1, 0, false, null, list))
        assertEquals("未学习", documentRow().last())
        choose(a, 1, 0)
        // The host is paused, as it would be while another activity covers it.
        c.pause()
        val started = shadowOf(a).nextStartedActivityForResult
        assertEquals(1001, started.requestCode)
        // Robolectric does not launch started activities, so the document viewer is built by hand
        // from the recorded intent.
        val f = Robolectric.buildActivity(FileViewActivity::class.java, started.intent).setup().get()
        waitFor { f.findViewById<View>(R.id.tv_commit_study).isEnabled }
        f.findViewById<View>(R.id.tv_commit_study).performClick()
        waitFor { f.isFinishing }
        val result = shadowOf(f).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(f).resultCode)
        assertEquals(2, result.getIntExtra("duration", 0))
        // By this point the backend has already stored the document as complete, before the host
        // gets its result.
        assertEquals(true, record("1021").get("complete").asBoolean)
        // The result is delivered by hand with the same request intent, which has request code
        // 1001.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, result)
        waitFor { "本节课件学习完成" in a.dialogTexts() }
        // back on the outline, the document shows as studied
        c.resume()
        waitFor { documentRow().last() == "已完成" }
        c.pause().stop().destroy()
    }

    @Test fun aCoursewareThatCantBeFetchedSaysWhyAndLetsTheUserLeave() {
        backend.loginAs()
        check("start").addProperty("enabled", 0)
        val c = open()
        // withdrawn on the server after the outline came
        synchronized(backend.state) {
            // The lock is held because the running screen's requests read this state. The app
            // still holds the old id from its outline, while the server now lists the entry under
            // another id.
            course().getAsJsonArray("outline")[0].asJsonObject.getAsJsonArray("coursewares")[1].asJsonObject.addProperty("coursewareId", "1019")
        }
        choose(c.get(), 0, 1)
        waitFor { ShadowToast.getTextOfLatestToast() == "课件不存在" }
        c.pause().stop().destroy()
        // Resetting the toasts means the wait below can only pass on a toast from the document
        // viewer, not on the one already shown.
        ShadowToast.reset()
        // a document that can't be fetched has nothing to time: back leaves at once
        val f = Robolectric.buildActivity(FileViewActivity::class.java, Intent(MyApplication.appContext, FileViewActivity::class.java)
            .putExtra("studyId", "101").putExtra("courseId", "1012")).setup().get()
        waitFor { ShadowToast.getTextOfLatestToast() == "课件不存在" }
        // With nothing loaded to time, a single back key press must finish the viewer.
        f.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals(true, f.isFinishing)
    }

    @Test fun evaluateOnceThenSeeAllEvaluations() {
        backend.loginAs()
        val e = Robolectric.buildActivity(EvaluateActivity::class.java, Intent(MyApplication.appContext, EvaluateActivity::class.java)
            .putExtra("courseId", "101").putExtra("courseName", "特种作业安全培训")).setup().get()
        // The count label shows that the course starts with two evaluations.
        waitFor { e.text(R.id.tvEvaluateList) == "查看所有评价(2条)" }
        e.findViewById<RatingBar>(R.id.rbServiceScore).rating = 4f
        // A rating of 4 is labelled 较好.
        assertEquals("较好", e.text(R.id.tvServiceScore))
        e.findViewById<EditText>(R.id.etInputEvaluate).setText("案例贴近实际")
        e.findViewById<View>(R.id.tvSubmit).performClick()
        waitFor { "课程评价提交成功，感谢您的评价!" in e.dialogTexts() }
        // A second submit from the same user is refused with a toast.
        e.findViewById<View>(R.id.tvSubmit).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "您已评价过本课程" }
        e.findViewById<View>(R.id.tvEvaluateList).performClick()
        // The list screen is built from the intent that the count label's click started.
        val m = Robolectric.buildActivity(MoreEvaluateListActivity::class.java, nextStarted(e)).setup().get()
        val list = m.findViewById<ListView>(R.id.lv_evaluate)
        // Three entries means the two existing evaluations plus the new one.
        waitFor { list.adapter.count == 3 }
        val newest = visibleTexts(list.adapter.getView(0, null, list))
        // The newest evaluation comes first, with the mobile number masked. The course score,
        // which this test never set, shows five stars, and the service score shows four. Lines
        // containing IP属地 are dropped before comparing.
        assertEquals(listOf("138****0001", "课程：★★★★★  服务：★★★★☆", "案例贴近实际"), newest.filter { !it.contains("IP属地") })
    }
}
