/*
 * Lists practice chapters per course. getExercisesIndex builds one tab per course from studies,
 * keeping tab i matched to studies[i]. onTabSelected maps the tab position back to a course and
 * loads its chapters into the list. studyId records the course of the chapters shown, and each
 * row's button sends it together with the chapter's courseId to ModuleExamActivity.
 */
package com.jalsarix.enjiaoyun.activity

import android.content.Intent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.adapter.CommonAdapter
import com.jalsarix.enjiaoyun.adapter.ViewHolder
import com.jalsarix.enjiaoyun.base.BaseActivity
import com.jalsarix.enjiaoyun.entity.ExercisesIndexEntity
import com.jalsarix.enjiaoyun.entity.ExercisesListEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import com.jalsarix.enjiaoyun.net.Api

/**
 * 章节练习：标签为有题库的课程（题库专区），列表为所选课程的章节，点章节进入 ModuleExamActivity [studyId, courseId]。
 */
class ZhanJieLianXiActivity : BaseActivity(), TabLayout.OnTabSelectedListener {
    /**
     * Index i here is tab i. Both are rebuilt together in getExercisesIndex, and onTabSelected
     * depends on that.
     */
    private val studies = ArrayList<ExercisesIndexEntity.DataBean>()
    private val chapters = ArrayList<ExercisesListEntity.DataBean>()
    /** The course whose chapters are listed. */
    private var studyId = ""

    private val adapter by lazy {
        object : CommonAdapter<ExercisesListEntity.DataBean>(context, chapters, R.layout.item_exam_list) {
            override fun convert(helper: ViewHolder, item: ExercisesListEntity.DataBean) {
                helper.getView<TextView>(R.id.tv_exam_name).text = item.courseName
                helper.getView<TextView>(R.id.tv_exam_enter).text = "开始练习"
                // studyId is read at click time, so the button uses the course whose chapters were
                // last loaded.
                helper.getView<TextView>(R.id.tv_exam_enter).setOnClickListener {
                    startActivity(Intent(context, ModuleExamActivity::class.java)
                            .putExtra("studyId", studyId)
                            .putExtra("courseId", item.courseId))
                }
            }
        }
    }

    override fun initViews() {
        setContentView(R.layout.activity_zhanjie_lianxi)
        findViewById<TextView>(R.id.tvTitle).text = "章节练习"
        findViewById<ListView>(R.id.exam_list).adapter = adapter
        // The listener is attached before any tab exists, so the first addTab triggers a chapter
        // load.
        findViewById<TabLayout>(R.id.exam_tab).addOnTabSelectedListener(this)
        getExercisesIndex()
    }

    override fun clickButton(v: View) {
        when (v.id) {
            R.id.layout_left -> finish()
        }
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        // tab.position is used as an index into studies, which holds because tabs are only ever
        // created from that list.
        getExercisesChapter(studies[tab.position].studyId)
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {}

    override fun onTabReselected(tab: TabLayout.Tab) {}

    /** One tab per course; adding the first tab selects it, which loads its chapters. */
    private fun getExercisesIndex() {
        showProgessDialog(true)
        Api.getExercisesIndex(object : Cback<ExercisesIndexEntity> {
            override fun onSuccess(data: ExercisesIndexEntity) {
                runOnUiThread {
                    dialogCancel()
                    studies.clear()
                    studies.addAll(data.data ?: emptyList())
                    val tab = findViewById<TabLayout>(R.id.exam_tab)
                    // Old tabs are removed before the new ones are added, so a reload cannot
                    // duplicate courses.
                    tab.removeAllTabs()
                    studies.forEach { tab.addTab(tab.newTab().setText(it.studyName)) }
                    // With no courses, only the empty view shows; the chapter list is left
                    // unchanged.
                    findViewById<View>(R.id.exam_empty).visibility = if (studies.isEmpty()) View.VISIBLE else View.GONE
                }
            }

            override fun onErr(errCode: String, errorDesc: String) {
                dialogCancel()
                runOnUiThread { showErrMsg(errCode, errorDesc) }
            }
        })
    }

    private fun getExercisesChapter(id: String) {
        showProgessDialog(true)
        Api.getExercisesChapter(id, object : Cback<ExercisesListEntity> {
            override fun onSuccess(data: ExercisesListEntity) {
                runOnUiThread {
                    dialogCancel()
                    // studyId is set together with the new chapters and only on success, so a row
                    // never pairs a chapter with another course's id.
                    studyId = id
                    chapters.clear()
                    chapters.addAll(data.data ?: emptyList())
                    adapter.notifyDataSetChanged()
                }
            }

            override fun onErr(errCode: String, errorDesc: String) {
                dialogCancel()
                runOnUiThread { showErrMsg(errCode, errorDesc) }
            }
        })
    }
}
