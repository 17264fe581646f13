/*
 * Fills a failed-exam screen from string extras. A type of "1" titles it a formal exam, and any
 * other value, null included, titles it a mock exam. A missing score extra shows "null分", because
 * Kotlin's String?.plus turns null into "null".
 */
package com.jalsarix.enjiaoyun.activity

import android.view.View
import android.widget.TextView
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.base.BaseActivity

/**
 * 考试未通过：课程名、分数与用时。Extras: type, score, time, name。
 */
class KaoSiResultActivity : BaseActivity() {
    override fun initViews() {
        setContentView(R.layout.activity_kaosi_result)
        findViewById<TextView>(R.id.tvTitle).text = if (intent.getStringExtra("type") == "1") "正式考试结果" else "模拟考试结果"
        findViewById<TextView>(R.id.tv_result_name).text = intent.getStringExtra("name")
        findViewById<TextView>(R.id.tv_result_score).text = intent.getStringExtra("score") + "分"
        findViewById<TextView>(R.id.tv_result_time).text = "考试用时：" + intent.getStringExtra("time")
    }

    override fun clickButton(v: View) {
        when (v.id) {
            // Both the header back and the bottom button close the screen.
            R.id.layout_left, R.id.tv_result_back -> finish()
        }
    }
}
