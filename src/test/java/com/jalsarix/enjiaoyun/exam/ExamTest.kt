/*
 * Exercises the exam centre list, the answering screen in mock (type "2") and formal (type "1")
 * mode, and the monitor socket client. exam() reads the paper from backend state into questions
 * before starting LiveExaminationActivity, and lays the window out so the pager's pages exist. It
 * also records the controller so that closeExams can tear down every exam it started. page() finds
 * the shown pager child by its question subject; pick and submit work through it and through
 * dialogs looked up by type. The last test runs its own ServerSocket, speaking the length-prefixed
 * packets that packet writes and packetId reads.
 */
package com.jalsarix.enjiaoyun.exam

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.jalsarix.enjiaoyun.BackendRule
import com.jalsarix.enjiaoyun.MyApplication
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.activity.KaoSiResultActivity
import com.jalsarix.enjiaoyun.activity.KaoSiResultPassActivity
import com.jalsarix.enjiaoyun.activity.LiveExaminationActivity
import com.jalsarix.enjiaoyun.activity.ZaiXianKaoSiActivity
import com.jalsarix.enjiaoyun.backend.str
import com.jalsarix.enjiaoyun.dialog.ComToastDialog
import com.jalsarix.enjiaoyun.dialog.NotDoneDialog
import com.jalsarix.enjiaoyun.dialog.SingleToastDialog
import com.jalsarix.enjiaoyun.nextStarted
import com.jalsarix.enjiaoyun.utils.Client
import com.jalsarix.enjiaoyun.utils.SPUtils
import com.jalsarix.enjiaoyun.view.ChooseNotDoneLayout
import com.jalsarix.enjiaoyun.view.VoteSubmitViewPager
import com.jalsarix.enjiaoyun.waitFor
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.io.DataInputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** Issue 8: the exam centre, the online exam (mock and formal) and the exam monitor. */
@RunWith(RobolectricTestRunner::class)
class ExamTest {
    @get:Rule val backend = BackendRule()
    /** Exam screens to close after the test: each holds a countdown and a monitor connection. */
    private val exams = ArrayList<ActivityController<LiveExaminationActivity>>()

    @After fun closeExams() = exams.forEach { it.pause().stop().destroy() }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    /** The row [position] of a list, built by its adapter (listeners are bound in convert). */
    private fun Activity.row(list: Int, position: Int): View {
        val l = findViewById<ListView>(list)
        // A null convertView makes the adapter build a fresh row on each call; the row is not
        // attached to the list, but its listeners are bound, so clicks on it still act.
        return l.adapter.getView(position, null, l)
    }

    private inline fun <reified T : Fragment> FragmentActivity.dialog() =
        supportFragmentManager.fragments.filterIsInstance<T>().lastOrNull()?.view

    private fun exam(studyId: String, type: String): LiveExaminationActivity {
        // questions must be set before the screen starts, because page() matches pager children
        // against it; first throws if no paper has that studyId and type.
        questions = backend.state.array("examPapers").map { it.asJsonObject }
            .first { it.str("studyId") == studyId && it.str("type") == type }.getAsJsonArray("questions").map { it.asJsonObject }
        val c = Robolectric.buildActivity(LiveExaminationActivity::class.java,
            Intent().putExtra("studyId", studyId).putExtra("type", type)).setup()
        exams.add(c)
        val a = c.get()
        // The pager turns visible once the paper has loaded.
        waitFor { a.findViewById<VoteSubmitViewPager>(R.id.vote_submit_viewpager).visibility == View.VISIBLE }
        val d = a.window.decorView
        // Laying out the whole window gives the pager a size, so that it creates its child pages.
        d.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        d.layout(0, 0, 480, 800)
        return a
    }

    /** The questions of the paper in the exam started last. */
    private var questions: List<JsonObject> = emptyList()

    /** The page shown: the pager's child showing the current question. */
    private fun LiveExaminationActivity.page(): View {
        val pager = findViewById<VoteSubmitViewPager>(R.id.vote_submit_viewpager)
        // currentItem indexes the paper's question list, so the pager must show questions in paper
        // order.
        val subject = questions[pager.currentItem].str("subject")
        // A pager child's index need not match its item, so the page is found by its question
        // text; first throws if that page has not been created.
        return (0 until pager.childCount).map { pager.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.activity_prepare_test_question).text.toString() == subject }
    }

    /** Taps option [letter] on the page shown. */
    private fun LiveExaminationActivity.pick(letter: Char) {
        // letter - 'A' gives the index: 'C' is 2, which is layout_c; any letter past 'F' is out of
        // range.
        val id = listOf(R.id.activity_prepare_test_layout_a, R.id.activity_prepare_test_layout_b, R.id.activity_prepare_test_layout_c,
            R.id.activity_prepare_test_layout_d, R.id.activity_prepare_test_layout_e, R.id.activity_prepare_test_layout_f)[letter - 'A']
        page().findViewById<View>(id).performClick()
    }

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * last() picks the newest session, the one the latest exam opened.
     */
    private fun session(studyId: String, type: String) = backend.state.array("examSessions").map { it.asJsonObject }
        .last { it.str("studyId") == studyId && it.str("type") == type }

    @Test fun examCentreBooksAPlanThenEntersTheFormalExam() {
        backend.loginAs()
        val a = Robolectric.buildActivity(ZaiXianKaoSiActivity::class.java).setup().get()
        waitFor { a.findViewById<ListView>(R.id.exam_list).adapter.count == 1 }
        assertEquals("安全生产管理人员考核", a.row(R.id.exam_list, 0).findViewById<TextView>(R.id.tv_exam_name).text)
        // no plan booked: the permission check refuses
        a.row(R.id.exam_list, 0).findViewById<View>(R.id.tv_exam_enter).performClick()
        // Before any plan is booked, the permission check refuses entry with a toast.
        waitFor { toast() == "请先预约考试计划" }
        a.row(R.id.exam_list, 0).findViewById<View>(R.id.tv_exam_plan).performClick()
        waitFor { a.findViewById<View>(R.id.plan_layout).visibility == View.VISIBLE }
        assertEquals(2, a.findViewById<ListView>(R.id.plan_list).adapter.count)
        // Cancelling a plan that was never booked is refused.
        a.row(R.id.plan_list, 1).findViewById<View>(R.id.tv_plan_cancel).performClick()
        waitFor { toast() == "您未预约该场次" }
        a.row(R.id.plan_list, 0).findViewById<View>(R.id.tv_plan_reserve).performClick()
        waitFor { toast() == "预约成功" }
        // Booking the first plan stores its planId as the first reservation.
        assertEquals("p1031", backend.state.array("examReservations")[0].asJsonObject.str("planId"))
        // the notice, then the formal exam
        a.row(R.id.exam_list, 0).findViewById<View>(R.id.tv_exam_enter).performClick()
        waitFor { a.dialog<SingleToastDialog>() != null }
        val notice = a.dialog<SingleToastDialog>()!!
        assertTrue(notice.findViewById<TextView>(R.id.tv_common_toast_info).text.startsWith("考试须知"))
        notice.findViewById<View>(R.id.tv_common_toast_qr).performClick()
        val started = nextStarted(a)
        assertEquals(LiveExaminationActivity::class.java.name, started.component!!.className)
        assertEquals("103", started.getStringExtra("studyId"))
        assertEquals("1", started.getStringExtra("type"))
    }

    @Test fun mockExamIsAnsweredAndScored() {
        backend.loginAs()
        val a = exam("103", "2")
        // In practice mode each question takes two taps on next: the first shows the right answer,
        // the second moves on.
        a.pick('A'); a.click(R.id.activity_prepare_test_nextLayout)
        // practice mode: the first "next" shows the right answer, the second moves on
        assertEquals("正确答案：A", visibleExplain(a))
        a.click(R.id.activity_prepare_test_nextLayout)
        a.pick('A'); a.click(R.id.activity_prepare_test_nextLayout); a.click(R.id.activity_prepare_test_nextLayout)
        // multiple choice tapped out of order: C, A, B is sent sorted
        a.pick('C'); a.pick('A'); a.pick('B')
        // Question 3 is multiple choice; its answer goes up sorted however it was tapped.
        a.click(R.id.activity_prepare_test_nextLayout); a.click(R.id.activity_prepare_test_nextLayout)
        // The last question is answered and submitted without pressing next.
        a.pick('A')
        submit(a)
        val result = nextStarted(a)
        assertEquals(KaoSiResultPassActivity::class.java.name, result.component!!.className)
        // The backend scores the session at 75, and the result screen shows that score with the
        // exam's name.
        assertEquals(75, session("103", "2").get("score").asInt)
        val shown = Robolectric.buildActivity(KaoSiResultPassActivity::class.java, result).setup().get()
        assertEquals("75分", shown.findViewById<TextView>(R.id.tv_result_score).text)
        assertEquals("安全生产管理人员考核", shown.findViewById<TextView>(R.id.tv_result_name).text)
    }

    /** A question skipped then answered through the not-done list, and a multiple choice cleared, go up once each. */
    @Test fun answersGoUpOncePerQuestion() {
        backend.loginAs()
        val a = exam("103", "2")
        // Next without an answer leaves question 1 undone.
        a.click(R.id.activity_prepare_test_nextLayout)                     // 1: skipped
        a.pick('A'); a.click(R.id.activity_prepare_test_nextLayout); a.click(R.id.activity_prepare_test_nextLayout)
        // A second tap on the same option clears it, so question 3 is undone again.
        a.pick('A'); a.pick('A')                                            // 3: chosen, then cleared
        a.click(R.id.activity_prepare_test_nextLayout)
        a.pick('B')                                                         // 4
        // Questions 1 and 3 are undone, hence a count of 2.
        assertEquals("未做题（2）", a.findViewById<TextView>(R.id.tv_not_done).text)
        a.click(R.id.tv_not_done)
        waitFor { a.dialog<NotDoneDialog>() != null }
        val cells = a.dialog<NotDoneDialog>()!!.findViewById<ChooseNotDoneLayout>(R.id.choose_not_done)
        // Cells are numbered from 1, so the first cell is question 1, and tapping it jumps back to
        // 1/4.
        assertEquals("1", (cells.getChildAt(0) as TextView).text)
        cells.getChildAt(0).performClick()
        waitFor { a.findViewById<TextView>(R.id.tv_live_count).text == "1/4" }
        a.pick('A')
        submit(a)
        val result = nextStarted(a)
        // The score also travels to the result screen as a string extra.
        assertEquals("75", result.getStringExtra("score"))
    }

    /** The only answer given, then cleared: one empty entry, not a lone comma. */
    @Test fun aSingleClearedAnswerGoesUpAsOneEmptyEntry() {
        backend.loginAs()
        val a = exam("101", "2")
        a.pick('A'); a.pick('A')
        submit(a)
        val result = nextStarted(a)
        assertEquals(KaoSiResultActivity::class.java.name, result.component!!.className)
        // A score of 0 opens the plain result screen instead of the pass screen.
        assertEquals("0", result.getStringExtra("score"))
    }

    @Test fun formalExamTalksToTheMonitorAndUploadsSnapshots() {
        backend.loginAs()
        // The monitor records are keyed by the ID card number saved in preferences here.
        SPUtils.put(MyApplication.appContext, "idCard", "110101199001011234")
        // The reservation is seeded directly instead of being booked through the exam centre.
        backend.state.array("examReservations").add(JsonObject().apply {
            addProperty("userId", "10001"); addProperty("studyId", "103"); addProperty("planId", "p1031")
        })
        val a = exam("103", "1")
        // The session created on start supplies the uuid that the monitor should report as the
        // station.
        val uuid = session("103", "1").str("studyUuid")
        // heartbeat 101 names the station; the monitor's 202 starts the stream, reported back with 102
        waitFor { backend.state.obj("examMonitor").getAsJsonObject("110101199001011234")?.get("state")?.asInt == 1 }
        assertEquals(uuid, backend.state.obj("examMonitor").getAsJsonObject("110101199001011234").str("stationID"))
        // The wait ends once at least one snapshot has been uploaded to the session.
        waitFor { session("103", "1").get("pictures").asInt >= 1 }
        assertEquals("正式考试", a.findViewById<TextView>(R.id.activity_title).text)
    }

    private fun packet(id: Int, body: ByteArray) =
        ByteBuffer.allocate(8 + body.size).order(ByteOrder.LITTLE_ENDIAN).putInt(8 + body.size).putInt(id).put(body).array()

    /** The id of the next packet a station sends. */
    private fun DataInputStream.packetId(): Int {
        // readFully blocks until all 8 bytes arrive and throws at end of stream, or when the
        // socket's timeout runs out.
        val head = ByteBuffer.wrap(ByteArray(8).also { readFully(it) }).order(ByteOrder.LITTLE_ENDIAN)
        val length = head.int
        // Skipping the rest of the packet leaves the stream at the next head.
        return head.int.also { skipBytes(length - 8) }
    }

    /** A monitor that is down at first, splits a packet, then sends one of a bad length (the stand-in does none of these). */
    @Test fun theMonitorClientWaitsForTheMonitorReadsSplitPacketsAndReconnectsOnce() {
        backend.state.closeAll()
        val asked = ArrayList<Int>()
        // The handler runs on the main looper and records the what code of every message the
        // client sends it.
        val client = Client("{\"idcard\": \"110101199001011234\"}", Handler(Looper.getMainLooper()) { asked.add(it.what); true })
        client.initSocket()
        // Gives the client time to try, and be refused, while nothing listens.
        Thread.sleep(500)
        ServerSocket().use { monitor ->
            monitor.reuseAddress = true
            monitor.bind(InetSocketAddress(InetAddress.getByAddress(byteArrayOf(127, 0, 0, 1)), 10002))
            // accept() throws after 8 s instead of hanging if the client never connects.
            monitor.soTimeout = 8000
            // refused at first, the client comes again
            val first = monitor.accept()
            val input = DataInputStream(first.getInputStream())
            assertEquals(101, input.packetId())
            val beat = System.currentTimeMillis()
            // a heartbeat answer whose body comes late, then the request for the video
            val answer = packet(201, byteArrayOf(3, 0, 0, 0, 'o'.code.toByte(), 'k'.code.toByte(), '!'.code.toByte(), '!'.code.toByte()))
            // Only the 8-byte head goes first, so the client must hold a partial packet until its
            // body arrives.
            first.getOutputStream().apply { write(answer, 0, 8); flush() }
            Thread.sleep(300)
            first.getOutputStream().apply { write(answer, 8, 8); write(packet(202, "{}".toByteArray())); flush() }
            // A message with what 0 reaches the handler once the packets are read.
            waitFor { asked.contains(0) }
            // halfway to the next heartbeat, a packet shorter than its own head: the client hangs up and comes again
            Thread.sleep(maxOf(0L, 2500 - (System.currentTimeMillis() - beat)))
            first.getOutputStream().apply { write(byteArrayOf(3, 0, 0, 0)); flush() }
            val second = monitor.accept()
            // and beats only on the new connection: one at once, the next 5 s later
            second.soTimeout = 4000
            val beats = DataInputStream(second.getInputStream())
            assertEquals(101, beats.packetId())
            // The second read must time out, showing that the new connection sends no heartbeat
            // within 4 s of the first.
            assertTrue(runCatching { beats.packetId() }.isFailure)
            first.close(); second.close()
        }
        client.isReConnect = false
        client.releaseSocket()
    }

    private fun visibleExplain(a: LiveExaminationActivity) =
        a.page().findViewById<TextView>(R.id.activity_prepare_test_explaindetail).takeIf { it.visibility == View.VISIBLE }?.text?.toString()

    private fun submit(a: LiveExaminationActivity) {
        // The submit button opens a confirm dialog, and only its confirm sends the answers; the
        // caller then reads the result screen's intent.
        a.click(R.id.tv_exam_tender)
        waitFor { a.dialog<ComToastDialog>() != null }
        a.dialog<ComToastDialog>()!!.findViewById<View>(R.id.tv_common_toast_qr).performClick()
    }
}
