/*
 * Shows the user's work experience entries in a pull-to-refresh list. A refresh resets pageNumber
 * to 1 and fetches the whole list. Load-more only stops the indicator. A non-empty result goes to
 * updateData for the adapter built over dataLists. An empty result or an error shows the no-data
 * layout instead.
 */
package com.jalsarix.enjiaoyun.activity

import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.adapter.CommonAdapter
import com.jalsarix.enjiaoyun.adapter.ViewHolder
import com.jalsarix.enjiaoyun.base.BaseSwipeCommonActivity
import com.jalsarix.enjiaoyun.entity.WorkExperienceEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import com.jalsarix.enjiaoyun.net.Api
import com.jalsarix.enjiaoyun.view.SuperSwipeRefreshLayout

class WorkExperienceActivity : BaseSwipeCommonActivity<WorkExperienceEntity.DataBean>() {

    override fun setContentView() {
        setContentView(R.layout.activity_work_exp)
        // Hands the swipe layout to the base class, which drives the refresh and load-more
        // callbacks.
        setSwipeLayout(findViewById<SuperSwipeRefreshLayout>(R.id.myacount_swipelayout))
        findViewById<TextView>(R.id.tvTitle).text = "工作经历"
    }

    override fun initMyViews() {
        // The adapter reads dataLists from the base class, so entries added through updateData
        // appear in this list.
        adapter = object : CommonAdapter<WorkExperienceEntity.DataBean>(context, dataLists,
                R.layout.item_work_exp) {
            override fun convert(helper: ViewHolder, item: WorkExperienceEntity.DataBean) {
                val root = helper.convertView
                root.findViewById<TextView>(R.id.tv_begin_finish).text = item.date.toString()
                root.findViewById<TextView>(R.id.tv_exp_companyName).text = item.name
                // The position is shown after a fixed "职务: " label.
                root.findViewById<TextView>(R.id.tv_exp_day).text = "职务: " + item.position
            }
        }
        findViewById<ListView>(R.id.myacount_detail).adapter = adapter
    }

    override fun getRefreshData() {
        // pageNumber is reset for the base class, though the request below takes no page argument.
        pageNumber = 1
        getWorkExperience()
    }

    override fun getLoadMoreData() {
        // No further page is requested; this only ends the spinner.
        stopRefreshAndLoad()
    }

    private fun getWorkExperience() {
        showProgessDialog(false)
        Api.getWorkExperience(object : Cback<WorkExperienceEntity> {
            override fun onSuccess(data: WorkExperienceEntity) {
                runOnUiThread {
                    dialogCancel()
                    stopRefreshAndLoad()
                    // Both a missing list and a zero-size list count as empty.
                    if (data?.data != null && data.data!!.size > 0) {
                        findViewById<LinearLayout>(R.id.layout_no_data).visibility = View.GONE
                        // An empty response skips this call, leaving dataLists as it was behind
                        // the no-data layout.
                        updateData(data.data!!)
                    } else {
                        findViewById<LinearLayout>(R.id.layout_no_data).visibility = View.VISIBLE
                    }
                }
            }

            override fun onErr(errCode: String, errorDesc: String) {
                runOnUiThread {
                    dialogCancel()
                    stopRefreshAndLoad()
                    // On failure the no-data layout is shown as well as the error message.
                    findViewById<LinearLayout>(R.id.layout_no_data).visibility = View.VISIBLE
                    showErrMsg(errCode, errorDesc)
                }
            }
        })
    }

    override fun clickButton(v: View) {
        when (v.id) {
            R.id.back -> finish()
        }
    }
}
