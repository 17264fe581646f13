/*
 * Fills a passed-exam screen from extras in the same way as the failed one, plus a description.
 * The sign button shows only when the Int extra "sign" equals 1; a sign passed as the String "1"
 * reads as the default 0 and hides it.
 */
package com.jalsarix.enjiaoyun.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.base.BaseActivity

/**
 * 考试通过：课程名、分数、用时与说明。Extras: type, score, time, studyId, sign, description, name；
 * sign 为 1 时须在线签名，显示“去签名”进入 SignPadActivity。
 */
class KaoSiResultPassActivity : BaseActivity() {
    override fun initViews() {
        setContentView(R.layout.activity_kaosi_result_pass)
        findViewById<TextView>(R.id.tvTitle).text = if (intent.getStringExtra("type") == "1") "正式考试结果" else "模拟考试结果"
        findViewById<TextView>(R.id.tv_result_name).text = intent.getStringExtra("name")
        findViewById<TextView>(R.id.tv_result_score).text = intent.getStringExtra("score") + "分"
        findViewById<TextView>(R.id.tv_result_time).text = "考试用时：" + intent.getStringExtra("time")
        findViewById<TextView>(R.id.tv_result_description).text = intent.getStringExtra("description")
        findViewById<View>(R.id.tv_result_sign).visibility = if (intent.getIntExtra("sign", 0) == 1) View.VISIBLE else View.GONE
    }

    override fun clickButton(v: View) {
        when (v.id) {
            R.id.layout_left, R.id.tv_result_back -> finish()
            // Opens SignPadActivity with studyId and the "name" extra as studyName.
            R.id.tv_result_sign -> {
                startActivity(Intent(context, SignPadActivity::class.java)
                        .putExtra("studyId", intent.getStringExtra("studyId"))
                        .putExtra("studyName", intent.getStringExtra("name")))
                // Closing here means returning from the signature pad skips this result screen.
                finish()
            }
        }
    }
}
