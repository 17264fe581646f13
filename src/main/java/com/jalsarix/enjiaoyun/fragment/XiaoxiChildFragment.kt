/*
 * Shows a paged, pull-to-refresh list of messages of one type, which comes from the "type"
 * argument. Type "1" loads through Api.getSystemMessage, and any other type loads through
 * Api.getEnterpriseMessage, but only while CommonUtils.loadToken() is true. Each resume clears the
 * list and fetches from page 1. Callbacks switch to the UI thread, append results with updateData,
 * stop the refresh and load indicators, and show the empty-state layout whenever dataLists is
 * empty. Tapping a row opens InvitationDetailActivity with the type and the message.
 */
package com.jalsarix.enjiaoyun.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.activity.InvitationDetailActivity
import com.jalsarix.enjiaoyun.adapter.BaseRecyclerAdapter
import com.jalsarix.enjiaoyun.adapter.SuperHolder
import com.jalsarix.enjiaoyun.base.BaseSwipeRecyclerFragment
import com.jalsarix.enjiaoyun.entity.SystemMessageEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import com.jalsarix.enjiaoyun.net.Api
import com.jalsarix.enjiaoyun.utils.CommonUtils

import kotlinx.android.synthetic.main.fragment_child_xiaoxi.view.*
import kotlinx.android.synthetic.main.item_xiaoxi.view.*

import java.io.Serializable

class XiaoxiChildFragment : BaseSwipeRecyclerFragment<SystemMessageEntity.DataBean.ListBean>() {
    /**
     * Selects the API, the row icon and the extra passed to the detail screen. Its default "1"
     * applies only until initArguments runs.
     */
    var type: String = "1"

    companion object {
        fun newInstance(type: String): XiaoxiChildFragment {
            val fragment = XiaoxiChildFragment()
            val bundle = Bundle()
            bundle.putString("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initArguments() {
        // A missing argument becomes "", which is not "1" or "2". Such a fragment takes the
        // enterprise endpoint and shows the default icon.
        type = arguments?.getString("type") ?: ""
    }

    override fun setContentView() {
        v = inflater.inflate(R.layout.fragment_child_xiaoxi, null, false)
        swipeLayout = v.swipelayout
    }

    /**
     * Refreshes on every resume, so returning from the detail screen refetches page 1 and discards
     * any pages loaded past it.
     */
    override fun onResume() {
        super.onResume()
        getRefreshData()
    }

    override fun initMyViews() {
        recyclerView = v.recyc_v
        recyclerView?.layoutManager = LinearLayoutManager(context)
        adapter = object : BaseRecyclerAdapter<SystemMessageEntity.DataBean.ListBean>(
            mContext, R.layout.item_xiaoxi, dataLists
        ) {
            override fun bindData(
                holder: SuperHolder,
                position: Int,
                bean: SystemMessageEntity.DataBean.ListBean?
            ) {
                val convertView = holder.convertView
                convertView.tv_message_name.text = bean?.title
                convertView.tv_message_content.text = bean?.content
                convertView.tv_message_time.text = bean?.create_at
                // A null bean or null isRead counts as unread, so the unread flag stays visible.
                if (bean?.isRead ?: false) {
                    convertView.tv_message_flag.visibility = View.GONE
                } else {
                    convertView.tv_message_flag.visibility = View.VISIBLE
                }
                when (type) {
                    "1" -> convertView.iv_message_icon.setImageResource(R.mipmap.new_system_icon)//系统消息
                    "2" -> convertView.iv_message_icon.setImageResource(R.mipmap.new_invite_icon)//招聘消息
                    else -> convertView.iv_message_icon.setImageResource(R.mipmap.new_com_icon)//企业通知
                }
                // The click listener captures this row's bean. The detail screen receives it as
                // the "detail" Serializable extra, along with this fragment's type.
                convertView.setOnClickListener {
                    startActivity(
                        Intent(
                            this@XiaoxiChildFragment.context, InvitationDetailActivity::class.java
                        ).putExtra("type", type).putExtra("detail", bean as Serializable?)
                    )
                }
            }
        }
        recyclerView?.adapter = adapter
    }

    /**
     * Clears the list, sets pageNumber to 1 and redraws before requesting, so the old rows vanish
     * while the first page loads.
     */
    override fun getRefreshData() {
        dataLists.clear()
        pageNumber = 1
        adapter?.notifyDataSetChanged()
        loadDataTask()
    }

    /**
     * Requests whatever page pageNumber currently holds. This method itself does not change
     * pageNumber.
     */
    override fun getLoadMoreData() {
        loadDataTask()
    }


    /**
     * If activity is null when a callback arrives, runOnUiThread is skipped and the result is
     * dropped. For types other than "1" with no token, no request is sent at all.
     */
    private fun loadDataTask() {
        if (type == "1") {
            Api.getSystemMessage(pageNumber.toString(), type, object : Cback<SystemMessageEntity> {
                override fun onSuccess(data: SystemMessageEntity) {
                    activity?.runOnUiThread {
                        stopRefreshAndLoad()
                        // A null or empty page adds nothing. The empty-state view depends on the
                        // total in dataLists, so an empty later page keeps the earlier rows
                        // showing.
                        if (data.data.list != null) {
                            if (data.data.list.size > 0) {
                                updateData(data.data.list)
                            }
                        }
                        if (dataLists.size > 0) {
                            v.layout_no_data.visibility = View.GONE
                        } else {
                            v.layout_no_data.visibility = View.VISIBLE
                        }
                        adapter?.notifyDataSetChanged()
                    }
                }

                override fun onErr(errCode: String, errorDesc: String) {
                    activity?.runOnUiThread {
                        stopRefreshAndLoad()
                        showErrMsg(errCode, errorDesc)
                        // After any error the empty-state layout is shown, even if rows from
                        // earlier pages are still in the list.
                        v.layout_no_data.visibility = View.VISIBLE
                    }
                }
            })
        } else {
            // Only non-"1" types are gated on the token. System messages (type "1") are requested
            // without this check.
            if (CommonUtils.loadToken()) {
                Api.getEnterpriseMessage(pageNumber.toString(), type, object : Cback<SystemMessageEntity> {
                    override fun onSuccess(data: SystemMessageEntity) {
                        activity?.runOnUiThread {
                            stopRefreshAndLoad()
                            if (data.data.list != null) {
                                if (data.data.list.size > 0) {
                                    updateData(data.data.list)
                                }
                            }
                            if (dataLists.size > 0) {
                                v.layout_no_data.visibility = View.GONE
                            } else {
                                v.layout_no_data.visibility = View.VISIBLE
                            }

                            adapter?.notifyDataSetChanged()
                        }
                    }

                    override fun onErr(errCode: String, errorDesc: String) {
                        activity?.runOnUiThread {
                            stopRefreshAndLoad()
                            showErrMsg(errCode, errorDesc)
                            v.layout_no_data.visibility = View.VISIBLE
                        }
                    }
                })
            }
        }
    }
}
