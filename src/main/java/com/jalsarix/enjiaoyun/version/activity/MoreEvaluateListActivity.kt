/*
 * Shows every evaluation of the course named by the courseId extra as a list row. Each row has an
 * avatar, mobile, time with IP location, two star ratings and the comment. One request made when
 * the screen is built feeds the adapter, and an empty answer shows the empty label instead.
 */
package com.jalsarix.enjiaoyun.version.activity

import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.adapter.CommonAdapter
import com.jalsarix.enjiaoyun.adapter.ViewHolder
import com.jalsarix.enjiaoyun.base.BaseActivity
import com.jalsarix.enjiaoyun.interfaces.Cback
import com.jalsarix.enjiaoyun.net.Api
import com.jalsarix.enjiaoyun.utils.Utils
import com.jalsarix.enjiaoyun.version.entity.EvaluateBean
import com.jalsarix.enjiaoyun.version.entity.EvaluateEntity

/**
 * 课程的全部评价 [courseId]
 */
class MoreEvaluateListActivity : BaseActivity() {
    private lateinit var adapter: CommonAdapter<EvaluateBean>

    override fun initViews() {
        setContentView(R.layout.activity_more_evaluate_list)
        // Starts with an empty list; rows arrive only through addAll when the request succeeds.
        adapter = object : CommonAdapter<EvaluateBean>(this, ArrayList(), R.layout.item_more_evaluate) {
            override fun convert(helper: ViewHolder, item: EvaluateBean) {
                Utils.loadRoundImage(context, 18, item.avatar, R.mipmap.mine_touxiang_pic, helper.getView(R.id.iv_evaluate_avatar))
                helper.getView<TextView>(R.id.tv_evaluate_mobile).text = item.mobile
                helper.getView<TextView>(R.id.tv_evaluate_time).text = "${item.published}  IP属地：${item.ip}"
                // Scores are on a hundred-point scale. stars divides by 20 with integer division
                // and clamps the result to 0..5, so 73 gives three filled and two hollow stars,
                // 100 gives five, and 130 is also capped at five.
                helper.getView<TextView>(R.id.tv_evaluate_score).text = "课程：${stars(item.courseScore)}  服务：${stars(item.serviceScore)}"
                helper.getView<TextView>(R.id.tv_evaluate_comment).text = item.comment
            }
        }
        findViewById<ListView>(R.id.lv_evaluate).adapter = adapter
        getEvaluateList()
    }

    override fun clickButton(v: View) {
        if (v.id == R.id.ivBack) finish()
    }

    /** 百分制分数显示为五颗星 */
    private fun stars(score: Int) = (score / 20).coerceIn(0, 5).let { "★".repeat(it) + "☆".repeat(5 - it) }

    private fun getEvaluateList() {
        showProgessDialog(true)
        // A missing courseId extra is sent as an empty string instead of failing here.
        Api.getEvaluateList(intent.getStringExtra("courseId") ?: "", object : Cback<EvaluateEntity> {
            override fun onSuccess(data: EvaluateEntity) {
                runOnUiThread {
                    dialogCancel()
                    adapter.addAll(data.data)
                    // The label depends only on this answer; a failed request leaves it as the
                    // layout set it.
                    findViewById<View>(R.id.tv_evaluate_empty).visibility = if (data.data.isEmpty()) View.VISIBLE else View.GONE
                }
            }

            override fun onErr(errCode: String, errorDesc: String) {
                runOnUiThread {
                    dialogCancel()
                    showErrMsg(errCode, errorDesc)
                }
            }
        })
    }
}
