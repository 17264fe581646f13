/*
 * Two tabs share one exam list, and the formal flag decides which API fills exams and how each row
 * behaves. Formal rows show a plan button and open the exam only after the notice dialog. Mock
 * rows open LiveExaminationActivity with type "2" directly. The plan panel is filled by planIndex,
 * which also records planStudyId; the reserve and cancel buttons then send that id with the chosen
 * plan. Switching tabs hides the panel and reloads the list. getExamList snapshots the tab, so an
 * answer for a tab already left is not shown.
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
import com.jalsarix.enjiaoyun.dialog.SingleToastDialog
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.entity.ExamIndexEntity
import com.jalsarix.enjiaoyun.entity.ExamNoticeEntity
import com.jalsarix.enjiaoyun.entity.MoNiExamIndexEntity
import com.jalsarix.enjiaoyun.entity.PlanExamEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import com.jalsarix.enjiaoyun.interfaces.ResponseListener
import com.jalsarix.enjiaoyun.net.Api

/**
 * 在线考试：正式考试（先看考试须知，须有考试权限）与模拟考试两个标签；正式考试可查看考试计划并预约或取消。
 * 进入考试打开 LiveExaminationActivity [studyId, type "1" 正式 / "2" 模拟]。
 */
class ZaiXianKaoSiActivity : BaseActivity(), TabLayout.OnTabSelectedListener {
    /** The tab shown: true for the formal exams, false for the mock ones. */
    private var formal = true
    /**
     * This is examAdapter's backing list, replaced in place on each load.
     */
    private val exams = ArrayList<ExamIndexEntity.DataBean>()
    private val plans = ArrayList<PlanExamEntity.DataBean>()
    /** The course whose plans are shown. */
    private var planStudyId = ""

    /**
     * Built lazily, the adapter first exists when initViews assigns it to the list view.
     */
    private val examAdapter by lazy {
        object : CommonAdapter<ExamIndexEntity.DataBean>(context, exams, R.layout.item_exam_list) {
            override fun convert(helper: ViewHolder, item: ExamIndexEntity.DataBean) {
                helper.getView<TextView>(R.id.tv_exam_name).text = item.studyName
                val plan = helper.getView<TextView>(R.id.tv_exam_plan)
                // formal is read when the row binds. A tab switch notifies the adapter after
                // reloading, so the rows rebind with the new value.
                plan.visibility = if (formal) View.VISIBLE else View.GONE
                // Rows are recycled, so the listeners are set again on every bind to capture the
                // current item.
                plan.setOnClickListener { planIndex(item) }
                helper.getView<TextView>(R.id.tv_exam_enter).text = "进入考试"
                helper.getView<TextView>(R.id.tv_exam_enter).setOnClickListener {
                    // A formal exam must first pass the notice request; a mock exam starts
                    // immediately.
                    if (formal) examNotice(item.studyId) else startExam(item.studyId, "2")
                }
            }
        }
    }

    private val planAdapter by lazy {
        object : CommonAdapter<PlanExamEntity.DataBean>(context, plans, R.layout.item_exam_plan) {
            override fun convert(helper: ViewHolder, item: PlanExamEntity.DataBean) {
                helper.getView<TextView>(R.id.tv_plan_time).text = item.planTime
                // Both buttons use planStudyId, the course whose plans were last loaded, not a
                // value stored on the plan row.
                helper.getView<TextView>(R.id.tv_plan_reserve).setOnClickListener { planReservation(item.planId) }
                helper.getView<TextView>(R.id.tv_plan_cancel).setOnClickListener { planCancel(item.planId) }
            }
        }
    }

    override fun initViews() {
        setContentView(R.layout.activity_zaixian_kaosi)
        findViewById<TextView>(R.id.tvTitle).text = "在线考试"
        findViewById<ListView>(R.id.exam_list).adapter = examAdapter
        findViewById<ListView>(R.id.plan_list).adapter = planAdapter
        val tab = findViewById<TabLayout>(R.id.exam_tab)
        tab.addTab(tab.newTab().setText("正式考试"))
        tab.addTab(tab.newTab().setText("模拟考试"))
        // The listener is attached after both tabs are added, so selecting the first tab sends no
        // callback and the first load is the explicit call below.
        tab.addOnTabSelectedListener(this)
        getExamList()
    }

    override fun clickButton(v: View) {
        when (v.id) {
            R.id.layout_left -> finish()
            R.id.tv_plan_close -> findViewById<View>(R.id.plan_layout).visibility = View.GONE
        }
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        // Position 0 is the formal tab because it was added first.
        formal = tab.position == 0
        // The plan panel belongs to a formal course, so it is hidden on every tab change.
        findViewById<View>(R.id.plan_layout).visibility = View.GONE
        getExamList()
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {}

    override fun onTabReselected(tab: TabLayout.Tab) {}

    /** Loads the list of the tab shown; an answer for a tab left meanwhile is dropped. */
    private fun getExamList() {
        showProgessDialog(true)
        // Example: the formal list is requested, then the user switches to mock before it answers.
        // forFormal is true but formal is false, so that answer is dropped, while the progress
        // dialog is still closed.
        val forFormal = formal
        val show = { list: List<ExamIndexEntity.DataBean> ->
            runOnUiThread {
                dialogCancel()
                if (forFormal == formal) {
                    exams.clear()
                    exams.addAll(list)
                    examAdapter.notifyDataSetChanged()
                    findViewById<View>(R.id.exam_empty).visibility = if (exams.isEmpty()) View.VISIBLE else View.GONE
                }
            }
        }
        if (forFormal) {
            Api.getExamIndex(object : Cback<ExamIndexEntity> {
                // A null data field becomes an empty list, which shows the empty view.
                override fun onSuccess(data: ExamIndexEntity) = show(data.data ?: emptyList())
                override fun onErr(errCode: String, errorDesc: String) = fail(errCode, errorDesc)
            })
        } else {
            Api.getMoNiExamIndex(object : Cback<MoNiExamIndexEntity> {
                override fun onSuccess(data: MoNiExamIndexEntity) = show(data.data ?: emptyList())
                override fun onErr(errCode: String, errorDesc: String) = fail(errCode, errorDesc)
            })
        }
    }

    /** The permission check of a formal exam: its notice comes only when the user may take it now. */
    private fun examNotice(studyId: String) {
        showProgessDialog(true)
        Api.getExamNotice(studyId, object : Cback<ExamNoticeEntity> {
            override fun onSuccess(data: ExamNoticeEntity) {
                runOnUiThread {
                    dialogCancel()
                    // A null notice content shows an empty dialog that still offers the start
                    // button.
                    val dialog = SingleToastDialog.newInstance(data.data?.content ?: "", "开始考试")
                    dialog.setRsp(object : ResponseListener<Boolean> {
                        // The Boolean passed back is not checked, so any response starts the
                        // formal exam with type "1".
                        override fun response(data: Boolean) {
                            startExam(studyId, "1")
                        }
                    })
                    // commitAllowingStateLoss lets the dialog be added even if this answer arrives
                    // after the activity's state was saved.
                    supportFragmentManager.beginTransaction().add(dialog, "tag").commitAllowingStateLoss()
                }
            }

            override fun onErr(errCode: String, errorDesc: String) = fail(errCode, errorDesc)
        })
    }

    private fun startExam(studyId: String, type: String) {
        startActivity(Intent(context, LiveExaminationActivity::class.java)
                .putExtra("studyId", studyId)
                .putExtra("type", type))
    }

    /** Shows the exam plans of [item] under the list. */
    private fun planIndex(item: ExamIndexEntity.DataBean) {
        showProgessDialog(true)
        Api.planIndex(item.studyId, object : Cback<PlanExamEntity> {
            override fun onSuccess(data: PlanExamEntity) {
                runOnUiThread {
                    dialogCancel()
                    // planStudyId changes only on success, so after a failed load the reserve and
                    // cancel buttons still refer to the previous course.
                    planStudyId = item.studyId
                    plans.clear()
                    plans.addAll(data.data ?: emptyList())
                    planAdapter.notifyDataSetChanged()
                    findViewById<TextView>(R.id.plan_title).text = "《" + item.studyName + "》考试计划"
                    findViewById<View>(R.id.plan_layout).visibility = View.VISIBLE
                }
            }

            override fun onErr(errCode: String, errorDesc: String) = fail(errCode, errorDesc)
        })
    }

    private fun planReservation(planId: String) {
        showProgessDialog(true)
        Api.planReservation(planStudyId, planId, planAnswer("预约成功"))
    }

    private fun planCancel(planId: String) {
        showProgessDialog(true)
        Api.planCancel(planStudyId, planId, planAnswer("已取消预约"))
    }

    private fun planAnswer(done: String) = object : Cback<BaseEntity> {
        override fun onSuccess(data: BaseEntity) {
            dialogCancel()
            showMessage(done)
        }

        override fun onErr(errCode: String, errorDesc: String) = fail(errCode, errorDesc)
    }

    /**
     * This is the shared error path for the list, notice, plan and reservation requests; it closes
     * the progress dialog and shows the server's message.
     */
    private fun fail(errCode: String, errorDesc: String) {
        dialogCancel()
        runOnUiThread { showErrMsg(errCode, errorDesc) }
    }
}
