/*
 * Lists the people from Api.beforePersonnel in an ExpandableListView with every group expanded. It
 * keeps the group and person check boxes in step through the AttendeesAdapter.CheckInterface
 * callbacks. The adapter's groupData and childrenData are parallel lists indexed by group
 * position. Confirming refuses an empty choice.
 */
package com.jalsarix.enjiaoyun.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ExpandableListView
import android.widget.TextView
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.adapter.AttendeesAdapter
import com.jalsarix.enjiaoyun.base.BaseActivity
import com.jalsarix.enjiaoyun.entity.BeforePersonnel
import com.jalsarix.enjiaoyun.interfaces.Cback
import com.jalsarix.enjiaoyun.net.Api

/**
 * Choosing a meeting's people [title, meetingId]: the people the meeting may take, in groups, with
 * those already chosen ticked. A group's box ticks all its people; "确定" returns the ticked people,
 * comma separated, as the result's "id".
 */
class AttendeesActivity : BaseActivity(), AttendeesAdapter.CheckInterface {
    private val adapter: AttendeesAdapter by lazy {
        AttendeesAdapter(this, R.layout.item_attendees_child, R.layout.item_attendees_group)
    }

    override fun initViews() {
        setContentView(R.layout.activity_attendees)
        findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra("title")
        adapter.checkInterface = this
        findViewById<ExpandableListView>(R.id.elv_attendees).setAdapter(adapter)
        beforePersonnel()
    }

    override fun clickButton(v: View) {
        when (v.id) {
            R.id.tv_attendees_back -> finish()
            R.id.tv_attendees_confirm -> {
                val checked = checkedPeople()
                if (checked.isEmpty()) {
                    showToast("请选择人员")
                    return
                }
                // A null id becomes an empty piece, so ids 3, null and 5 give "3,,5".
                setResult(Activity.RESULT_OK, Intent().putExtra("id", checked.joinToString(",") { it.id ?: "" }))
                finish()
            }
        }
    }

    override fun checkChild(groupPosition: Int, childPosition: Int, isChecked: Boolean) {
        // the group stays ticked only while all its people are
        adapter.groupData[groupPosition].isGroupCheck = adapter.childrenData[groupPosition].all { it.isChildCheck }
        adapter.notifyDataSetChanged()
        showCount()
    }

    override fun checkGroup(groupPosition: Int, isChecked: Boolean) {
        // Ticking or clearing a group sets every person in it to the same state.
        adapter.childrenData[groupPosition].forEach { it.isChildCheck = isChecked }
        adapter.notifyDataSetChanged()
        showCount()
    }

    /**
     * Flattens all groups, so the count and the result cover every group at once.
     */
    private fun checkedPeople() = adapter.childrenData.flatten().filter { it.isChildCheck }

    private fun showCount() {
        findViewById<TextView>(R.id.tv_attendees_count).text = "已选择${checkedPeople().size}人"
    }

    private fun beforePersonnel() {
        showProgessDialog(true)
        // A missing "meetingId" extra is sent as "".
        Api.beforePersonnel(intent.getStringExtra("meetingId") ?: "", "1", object : Cback<BeforePersonnel> {
            override fun onSuccess(data: BeforePersonnel) {
                runOnUiThread {
                    dialogCancel()
                    // Both lists are cleared and then filled pairwise, which keeps group i aligned
                    // with its people at index i.
                    adapter.groupData.clear()
                    adapter.childrenData.clear()
                    data.data?.forEach {
                        adapter.groupData.add(it)
                        adapter.childrenData.add(it.list)
                    }
                    adapter.notifyDataSetChanged()
                    val listView = findViewById<ExpandableListView>(R.id.elv_attendees)
                    // Expansion runs after notifyDataSetChanged so that groupCount reflects the
                    // new data.
                    for (i in 0 until adapter.groupCount) listView.expandGroup(i)
                    showCount()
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
