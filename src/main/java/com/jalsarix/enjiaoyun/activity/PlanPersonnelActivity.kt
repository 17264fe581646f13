/*
 * Shows the people planned to attend a meeting, with the count the caller passes shown in the
 * title. On creation it requests the personnel for the meeting id from the intent. It then turns
 * the grouped response into one flat list, where each group becomes a header row of type 1
 * followed by its members as rows of type 2. The adapter and a sticky header decoration are
 * attached only once data arrives, and the progress dialog is closed on both success and error.
 */
package com.jalsarix.enjiaoyun.activity

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.adapter.PlanPersonnelAdapter
import com.jalsarix.enjiaoyun.base.BaseActivity
import com.jalsarix.enjiaoyun.entity.BeforePersonnel
import com.jalsarix.enjiaoyun.interfaces.Cback
import com.jalsarix.enjiaoyun.net.Api
import com.jalsarix.enjiaoyun.utils.decoration.StickyItemDecoration

class PlanPersonnelActivity : BaseActivity() {
    /**
     * Created on first use, which happens in the success callback when the adapter is attached to
     * the list.
     */
    private val adapter: PlanPersonnelAdapter by lazy { PlanPersonnelAdapter(this) }
    override fun initViews() {
        setContentView(R.layout.activity_plan_personnel)
        // The count comes from the "amount" extra and shows as 0 when the caller passes none.
        findViewById<TextView>(R.id.tvTitle).text = String.format("计划参会人员(${intent.getIntExtra("amount", 0)})")
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        beforePersonnel()
    }

    override fun clickButton(v: View) {
        when (v.id) {
            R.id.back -> {
                finish()
            }
        }
    }

    private fun beforePersonnel() {
        showProgessDialog(true)

        // No request is made without an "id" extra, because the meeting id is required.
        val meetingId = intent.getStringExtra("id") ?: return
        // The second argument is always an empty string. Both callbacks switch to the UI thread
        // before touching views or the dialog.
        Api.beforePersonnel(meetingId,"", object : Cback<BeforePersonnel> {
            override fun onSuccess(data: BeforePersonnel) {
                runOnUiThread {
                    // Flatten groups into a header row followed by its child rows
                    val list = arrayListOf<BeforePersonnel.DataBean.ListBean>()
                    data.data?.forEach { it ->
                        val group = it.group
                        // The header row holds only the group name with item type 1. For example,
                        // two groups of 3 and 2 members give 7 rows: 2 headers and 5 members.
                        list.add(BeforePersonnel.DataBean.ListBean(group, 1))
                        it.list.forEach { item: BeforePersonnel.DataBean.ListBean ->
                            item.itemType = 2
                            list.add(item)
                        }
                    }

                    findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
                    // A decoration is added on each successful load; initViews calls this method
                    // only once.
                    findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(StickyItemDecoration())
                    adapter.setData(list)
                    dialogCancel()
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
