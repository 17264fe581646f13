/*
 * Runs the course rating screen. Two rating bars set the course and service scores, a text field
 * holds the comment, and the submit button sends all three with the courseId taken from the
 * launching intent. On start, the screen fetches the course's review count, stores it and shows it
 * on the review-list link, which stays blocked while the count is "0". Both network calls show a
 * progress dialog first, then switch back to the UI thread in their callbacks to dismiss it and
 * touch views.
 */
package com.jalsarix.enjiaoyun.version.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.base.BaseActivity
import com.jalsarix.enjiaoyun.dialog.SingleToastDialog
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import com.jalsarix.enjiaoyun.interfaces.ResponseListener
import com.jalsarix.enjiaoyun.net.Api
import com.jalsarix.enjiaoyun.version.entity.EvaluateCountEntity
import kotlin.math.roundToInt

/**
 * 课程评价页
 */
class EvaluateActivity : BaseActivity() {

    /**
     * Starts at 100, the value sent if the bar is never touched; the listener replaces it with the
     * rounded star count times 20, e.g. 3.6 stars rounds to 4 and gives 80.
     */
    private var courseScore = 100
    private var serviceScore = 100
    /**
     * Holds the server's raw string, or "0" until getEvaluateCount answers, so the list link is
     * blocked until then.
     */
    private var evaluateCount = "0"

    @SuppressLint("SetTextI18n")
    override fun initViews() {
        setContentView(R.layout.activity_evaluate)

        val courseName = intent.getStringExtra("courseName")
        findViewById<TextView>(R.id.tvCourseName).text = "评价课程：$courseName"

        // The stored score and the label both come from the rounded rating, so they always agree.
        findViewById<RatingBar>(R.id.rbCourseScore).setOnRatingBarChangeListener { _, rating, _ ->
            courseScore = (rating.roundToInt() * 10) * 2
            setScoreText(findViewById(R.id.tvCourseScore), rating)
        }

        findViewById<RatingBar>(R.id.rbServiceScore).setOnRatingBarChangeListener { _, rating, _ ->
            serviceScore = (rating.roundToInt() * 10) * 2
            setScoreText(findViewById(R.id.tvServiceScore), rating)
        }

        // Called after the listeners are set, so the fetch runs once per screen creation.
        getEvaluateCount()
    }

    /**
     * 点击事件统一处理
     * @param v View
     */
    override fun clickButton(v: View) {
        when (v.id) {
            R.id.ivBack -> finish()
            R.id.tvEvaluateList -> {
                // Only the exact string "0" blocks opening the list.
                if (evaluateCount == "0") {
                    showMessage("暂无相关评价")
                    return
                }
                startActivity(
                    Intent(context, MoreEvaluateListActivity::class.java)
                        .putExtra("courseId", intent.getStringExtra("courseId"))
                )
            }
            R.id.tvSubmit -> {
                val etText = findViewById<EditText>(R.id.etInputEvaluate).text
                // Only an empty field is rejected; whitespace-only text passes and is submitted.
                if (etText.isNullOrEmpty()) {
                    showMessage("请输入评价内容")
                    return
                }
                commentSubmit()
            }
        }
    }

    /**
     * 评价提交
     */
    private fun commentSubmit() {
        showProgessDialog(true)
        // Nothing is sent when the intent carries no courseId.
        intent.getStringExtra("courseId")?.let {
            // Scores go as decimal strings, and the comment is read from the field again at send
            // time rather than reused from clickButton.
            Api.commentSubmit(
                it,
                courseScore.toString(),
                serviceScore.toString(),
                findViewById<EditText>(R.id.etInputEvaluate).text.toString(),
                object: Cback<BaseEntity> {
                    override fun onSuccess(data: BaseEntity) {
                        runOnUiThread {
                            dialogCancel()
                            val singleToastDialog = SingleToastDialog.newInstance(
                                "课程评价提交成功，感谢您的评价!",
                                "继续学习"
                            )
                            // Any response from the dialog closes the screen, whatever Boolean it
                            // passes.
                            singleToastDialog.setRsp(object : ResponseListener<Boolean> {
                                override fun response(data: Boolean) {
                                    finish()
                                }
                            })
                            // Allowing state loss lets the dialog be added even if the callback
                            // arrives after the activity has saved its state.
                            supportFragmentManager.beginTransaction().add(singleToastDialog, "tag").commitAllowingStateLoss()
                        }
                    }

                    override fun onErr(errCode: String, errorDesc: String) {
                        runOnUiThread {
                            dialogCancel()
                            showErrMsg(errCode, errorDesc)
                        }
                    }
                }
            )
        }
    }

    /**
     * 获取评价条数
     */
    private fun getEvaluateCount() {
        showProgessDialog(true)
        intent.getStringExtra("courseId")?.let {
            Api.getEvaluateCount(
                it,
                object: Cback<EvaluateCountEntity> {
                    @SuppressLint("SetTextI18n")
                    override fun onSuccess(data: EvaluateCountEntity) {
                        runOnUiThread {
                            dialogCancel()
                            // Updates the value that clickButton checks before opening the list.
                            evaluateCount = data.data
                            findViewById<TextView>(R.id.tvEvaluateList).text = "查看所有评价(${data.data}条)"
                        }
                    }

                    override fun onErr(errCode: String, errorDesc: String) {
                        runOnUiThread {
                            dialogCancel()
                            showErrMsg(errCode, errorDesc)
                        }
                    }
                }
            )
        }
    }

    /**
     * 设置评价分数显示
     * @param textView TextView
     * @param rating Float
     */
    private fun setScoreText(textView: TextView, rating: Float) {
        // Maps the rounded rating to a label: 5 gives 极好, 4 较好, 3 一般, 2 较差, and anything else,
        // including 0 and 1, 极差; e.g. 3.5 rounds up to 4, giving 较好.
        textView.text =
            if (rating.roundToInt() == 5)
                "极好"
            else if (rating.roundToInt() == 4)
                "较好"
            else if (rating.roundToInt() == 3)
                "一般"
            else if (rating.roundToInt() == 2)
                "较差"
            else
                "极差"
    }
}
