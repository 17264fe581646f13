/*
 * Robolectric tests drive the chapter practice, the chapter list and wrong-question practice
 * against the fake server held by BackendRule. Each test logs in first, then opens screens and
 * taps through them. The server's "exercisesWrong" array is read back to see what the practice
 * screen reported. practice() opens ModuleExamActivity and lays it out so the question pages
 * exist. page(), pick() and next() then find a page by its counter label and tap its options and
 * its next button.
 */
package com.jalsarix.enjiaoyun.exam

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.jalsarix.enjiaoyun.BackendRule
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.activity.CuoTiLianXiActivity
import com.jalsarix.enjiaoyun.activity.ModuleExamActivity
import com.jalsarix.enjiaoyun.activity.ZhanJieLianXiActivity
import com.jalsarix.enjiaoyun.backend.str
import com.jalsarix.enjiaoyun.dialog.SingleToastDialog
import com.jalsarix.enjiaoyun.nextStarted
import com.jalsarix.enjiaoyun.view.VoteSubmitViewPager
import com.jalsarix.enjiaoyun.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Issue 8: chapter practice, the chapter list and wrong-question practice. */
@RunWith(RobolectricTestRunner::class)
class PracticeTest {
    /**
     * Fake server for each test; loginAs() signs in and state holds the JSON the server reads and
     * writes.
     */
    @get:Rule val backend = BackendRule()

    /**
     * Builds a fresh row from the adapter rather than looking up a child, so a row exists even
     * though the list was never laid out.
     */
    private fun Activity.row(position: Int): View {
        val l = findViewById<ListView>(R.id.exam_list)
        return l.adapter.getView(position, null, l)
    }

    /**
     * Question ids now in the server's wrong-question book, in stored order, so tests can compare
     * the whole book with one list.
     */
    private fun wrongBook() = backend.state.array("exercisesWrong").map { it.asJsonObject.str("questionId") }

    private fun practice(intent: Intent): ModuleExamActivity {
        // setup() runs the activity to resumed; the pager's adapter is filled later, so waitFor
        // polls until it is set.
        val a = Robolectric.buildActivity(ModuleExamActivity::class.java, intent).setup().get()
        waitFor { a.findViewById<VoteSubmitViewPager>(R.id.vote_submit_viewpager).adapter != null }
        val d = a.window.decorView
        // An exact 480x800 measure and layout make the pager attach its page views, which page()
        // searches among the pager's children.
        d.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        d.layout(0, 0, 480, 800)
        return a
    }

    /** The page of question [n] (1-based), found by its page count label. */
    private fun ModuleExamActivity.page(n: Int): View {
        val pager = findViewById<VoteSubmitViewPager>(R.id.vote_submit_viewpager)
        // Only pages attached to the pager are searched, and first() throws if none matches; the
        // slash keeps n = 1 from matching a label such as "10/12".
        return (0 until pager.childCount).map { pager.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_live_count).text.startsWith("$n/") }
    }

    /**
     * Letters map to option layouts by it - 'A', so 'A' gives index 0 (layout_a) and 'F' gives 5
     * (layout_f); a letter past 'F' is out of range. Taps happen in the order given.
     */
    private fun View.pick(vararg letters: Char) = letters.forEach {
        findViewById<View>(listOf(R.id.activity_prepare_test_layout_a, R.id.activity_prepare_test_layout_b, R.id.activity_prepare_test_layout_c,
            R.id.activity_prepare_test_layout_d, R.id.activity_prepare_test_layout_e, R.id.activity_prepare_test_layout_f)[it - 'A']).performClick()
    }

    /**
     * On an unchecked page this checks the answer; the test below needs a second tap after a wrong
     * answer to move on.
     */
    private fun View.next() = findViewById<View>(R.id.activity_prepare_test_nextLayout).performClick()

    @Test fun chapterPracticeChecksReportsAndSummarises() {
        backend.loginAs()
        val a = practice(Intent().putExtra("studyId", "101").putExtra("courseId", "1012"))
        val pager = a.findViewById<VoteSubmitViewPager>(R.id.vote_submit_viewpager)
        // two letters tapped the other way round are still right
        a.page(1).pick('B', 'A'); a.page(1).next()
        // A right answer checks and advances in one tap, so the pager moves to index 1.
        waitFor { pager.currentItem == 1 }
        // six options: after the check all six are locked
        val six = a.page(2)
        // Four of six options picked, then checked.
        six.pick('E', 'A', 'C', 'B'); six.next()
        waitFor { pager.currentItem == 2 }
        // The picked A and E and the unpicked F are all disabled after the check.
        for (id in listOf(R.id.activity_prepare_test_layout_a, R.id.activity_prepare_test_layout_e, R.id.activity_prepare_test_layout_f)) {
            assertFalse(six.findViewById<View>(id).isEnabled)
        }
        // a wrong answer shows the right one first, then is reported; the last page sums up
        a.page(3).pick('A'); a.page(3).next()
        // The first tap after a wrong pick stays on page 3 and shows the right answer.
        assertEquals("正确答案：B", a.page(3).findViewById<TextView>(R.id.activity_prepare_test_explaindetail).text)
        // The second tap leaves the last page, which brings up the summary dialog.
        a.page(3).next()
        // The dialog fragment gets its view later, so the wait is on a SingleToastDialog whose
        // view is non-null.
        waitFor { a.supportFragmentManager.fragments.any { it is SingleToastDialog && it.view != null } }
        val summary = a.supportFragmentManager.fragments.filterIsInstance<SingleToastDialog>().first().view!!
        // Pages 1 and 2 were right and page 3 wrong: 3 done, 2 right, 1 wrong.
        assertEquals("您本次共做了3道题，做对2道题，做错1道题~", summary.findViewById<TextView>(R.id.tv_common_toast_info).text)
        // The report reaches the server later; only the one wrong question should be in the book.
        waitFor { wrongBook() == listOf("x1012-2") }
    }

    @Test fun chapterListOpensThePractice() {
        backend.loginAs()
        val a = Robolectric.buildActivity(ZhanJieLianXiActivity::class.java).setup().get()
        // The first tab's chapter list has two rows once loaded.
        waitFor { a.findViewById<ListView>(R.id.exam_list).adapter.count == 2 }
        val tabs = a.findViewById<TabLayout>(R.id.exam_tab)
        assertEquals("特种作业安全培训", tabs.getTabAt(0)!!.text)
        assertEquals("第一章 安全生产法律法规", a.row(0).findViewById<TextView>(R.id.tv_exam_name).text)
        // Selecting the second tab reloads the list, which then has one row.
        tabs.getTabAt(1)!!.select()
        waitFor { a.findViewById<ListView>(R.id.exam_list).adapter.count == 1 }
        a.row(0).findViewById<View>(R.id.tv_exam_enter).performClick()
        // The enter button starts ModuleExamActivity with the chosen chapter's studyId and
        // courseId.
        val started = nextStarted(a)
        assertEquals(ModuleExamActivity::class.java.name, started.component!!.className)
        assertEquals("103", started.getStringExtra("studyId"))
        assertEquals("1031", started.getStringExtra("courseId"))
    }

    @Test fun wrongQuestionPracticeClearsTheBook() {
        backend.loginAs()
        // The book is seeded on the server before the list screen loads, so the list shows this
        // one question.
        backend.state.array("exercisesWrong").add(JsonObject().apply {
            addProperty("userId", "10001"); addProperty("studyId", "101"); addProperty("questionId", "x1011-2")
        })
        val list = Robolectric.buildActivity(CuoTiLianXiActivity::class.java).setup().get()
        waitFor { list.findViewById<ListView>(R.id.exam_list).adapter.count == 1 }
        list.row(0).findViewById<View>(R.id.tv_exam_enter).performClick()
        val started = nextStarted(list)
        // The list passes type "1", and the same intent is fed to practice() below, so the
        // practice opens in wrong-question mode.
        assertEquals("1", started.getStringExtra("type"))
        val a = practice(started)
        assertEquals("错题练习", a.findViewById<TextView>(R.id.tv_title).text)
        assertEquals("1/1", a.page(1).findViewById<TextView>(R.id.tv_live_count).text)
        // C, B, A is treated as right here, so the question leaves the book and the book ends
        // empty.
        a.page(1).pick('C', 'B', 'A'); a.page(1).next()
        waitFor { wrongBook().isEmpty() }
    }
}
