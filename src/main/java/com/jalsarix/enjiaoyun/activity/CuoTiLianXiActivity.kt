/*
 * Fetches the courses that have wrong questions and lists them in a ListView. studies is the
 * adapter's backing list; it is cleared and refilled on each load. The empty view is shown when
 * the list ends up empty. Because loading happens in onResume, it runs on first display and again
 * after each return from practice.
 */
package com.jalsarix.enjiaoyun.activity

import android.content.Intent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.adapter.CommonAdapter
import com.jalsarix.enjiaoyun.adapter.ViewHolder
import com.jalsarix.enjiaoyun.base.BaseActivity
import com.jalsarix.enjiaoyun.entity.CuoTiLianxiEntity
import com.jalsarix.enjiaoyun.entity.ExercisesIndexEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import com.jalsarix.enjiaoyun.net.Api

/**
 * 错题练习：列出有错题的课程，点课程进入 ModuleExamActivity [studyId, type "1"]。错题不分章节，
 * courseId 传空串，题库按空章节给出该课程的错题。
 */
class CuoTiLianXiActivity : BaseActivity() {
    private val studies = ArrayList<ExercisesIndexEntity.DataBean>()

    /**
     * Built lazily over studies. convert sets each row's click listener, capturing that row's
     * item.
     */
    private val adapter by lazy {
        object : CommonAdapter<ExercisesIndexEntity.DataBean>(context, studies, R.layout.item_exam_list) {
            override fun convert(helper: ViewHolder, item: ExercisesIndexEntity.DataBean) {
                helper.getView<TextView>(R.id.tv_exam_name).text = item.studyName
                helper.getView<TextView>(R.id.tv_exam_enter).text = "开始练习"
                helper.getView<TextView>(R.id.tv_exam_enter).setOnClickListener {
                    startActivity(Intent(context, ModuleExamActivity::class.java)
                            .putExtra("studyId", item.studyId)
                            .putExtra("courseId", "")
                            .putExtra("type", "1"))
                }
            }
        }
    }

    override fun initViews() {
        setContentView(R.layout.activity_cuoti_lianxi)
        findViewById<TextView>(R.id.tvTitle).text = "错题练习"
        findViewById<ListView>(R.id.exam_list).adapter = adapter
    }

    /** Reloaded on every return, since a practice round changes the wrong-question book. */
    override fun onResume() {
        super.onResume()
        getExercisesWrong()
    }

    override fun clickButton(v: View) {
        when (v.id) {
            R.id.layout_left -> finish()
        }
    }

    private fun getExercisesWrong() {
        showProgessDialog(true)
        Api.getExercisesWrong(object : Cback<CuoTiLianxiEntity> {
            override fun onSuccess(data: CuoTiLianxiEntity) {
                runOnUiThread {
                    dialogCancel()
                    studies.clear()
                    // A null data field counts as an empty list, so the empty view appears.
                    studies.addAll(data.data ?: emptyList())
                    adapter.notifyDataSetChanged()
                    findViewById<View>(R.id.exam_empty).visibility = if (studies.isEmpty()) View.VISIBLE else View.GONE
                }
            }

            override fun onErr(errCode: String, errorDesc: String) {
                // On error, the previous list stays as it was.
                dialogCancel()
                runOnUiThread { showErrMsg(errCode, errorDesc) }
            }
        })
    }
}
