/*
 * Shows the user's study enrolments in a pull-to-refresh list and gives each row the buttons that
 * fit its studyStatus: pay, delete, continue, identity checks, a follow prompt, online signing or
 * the exam. A refresh runs getRefreshData, then getStudyIndex, and the result goes to updateData,
 * which fills the dataLists that the adapter binds. Real-person verification runs as a chain: a
 * confirm dialog calls getRealPeopleToken, then RPSDK.start. A pass goes on to firstGet, and any
 * other outcome goes to thanFailure; both routes end by reloading the list. Api callbacks move to
 * the UI thread with runOnUiThread before they touch views or dialogs, except in thanFailure.
 */
package com.jalsarix.enjiaoyun.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import com.alibaba.security.rp.RPSDK
import com.bumptech.glide.Glide
import com.jalsarix.enjiaoyun.MyApplication
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.adapter.CommonAdapter
import com.jalsarix.enjiaoyun.adapter.ViewHolder
import com.jalsarix.enjiaoyun.base.BaseSwipeCommonActivity
import com.jalsarix.enjiaoyun.dialog.AttentionDialog
import com.jalsarix.enjiaoyun.dialog.SingleToastDialog
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.entity.RealPeopleToken
import com.jalsarix.enjiaoyun.entity.StudyAttentionEntity
import com.jalsarix.enjiaoyun.entity.StudyIndexEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import com.jalsarix.enjiaoyun.interfaces.ResponseListener
import com.jalsarix.enjiaoyun.net.Api
import com.jalsarix.enjiaoyun.utils.CommonUtils
import com.jalsarix.enjiaoyun.utils.SPUtils
import com.jalsarix.enjiaoyun.utils.UnicornManager
import com.jalsarix.enjiaoyun.utils.Utils
import com.jalsarix.enjiaoyun.view.SuperSwipeRefreshLayout

/**
 * The type argument is the row bean. The base class supplies dataLists, adapter, pageNumber,
 * context and the refresh and progress helpers used below.
 */
class WoYaoXueXiActivity : BaseSwipeCommonActivity<StudyIndexEntity.DataBean>() {
    /**
     * Registers the swipe layout with the base class so that pull-to-refresh reaches
     * getRefreshData and load-more reaches getLoadMoreData.
     */
    override fun setContentView() {
        setContentView(R.layout.activity_xuexi_list)
        setSwipeLayout(findViewById<SuperSwipeRefreshLayout>(R.id.xx_swipelayout))
        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = "我要学习"
        setAlwaysRefresh(true)
    }

    override fun initMyViews() {
        // The adapter reads from the base class's dataLists, so any update made through updateData
        // is what convert draws, one call per visible row.
        setAdapter(object : CommonAdapter<StudyIndexEntity.DataBean>(context, dataLists, R.layout.item_xuexi_list) {
            override fun convert(helper: ViewHolder, item: StudyIndexEntity.DataBean) {
                val convertView = helper.convertView
                // If the icon URL fails to load, Glide shows the launcher icon instead.
                Glide.with(context).load(item.icon).error(R.mipmap.ic_launcher).into(convertView.findViewById<ImageView>(R.id.tv_study_icon))
                convertView.findViewById<TextView>(R.id.tv_studyName).text = item.studyName
                convertView.findViewById<TextView>(R.id.tv_Period).text = String.format(item.effectiveTime)
                // Built by string concatenation: completePeriod 3 and totalPeriod 10 give
                // "已完成3课时/共10课时".
                convertView.findViewById<TextView>(R.id.tv_all_period).text = String
                        .format("已完成" + item.completePeriod + "课时/共" + item.totalPeriod + "课时")
                convertView.findViewById<TextView>(R.id.tv_completePercent).text = "完成" + item.completePercent + "%"
                // The bar uses the same number as the label above it, so completePercent 40 shows
                // "完成40%" and sets progress to 40.
                convertView.findViewById<ProgressBar>(R.id.tv_progress).progress = item.completePercent
                convertView.findViewById<TextView>(R.id.tv_fee).text = String.format("￥" + item.fee)
                // The delete and continue views both show studyStatusName. The branches below make
                // at most one of them visible.
                val tv_to_delete = convertView.findViewById<TextView>(R.id.tv_to_delete)
                tv_to_delete.text = item.studyStatusName
                val tv_continue_learning = convertView.findViewById<TextView>(R.id.tv_continue_learning)
                tv_continue_learning.text = item.studyStatusName
                val meetingInfo = item.meetingInfo
                // A non-empty meetingInfo replaces the period text set above. Escape text written
                // as a backslash-r-backslash-n sequence becomes a real line break.
                if (null != meetingInfo && meetingInfo.isNotEmpty()) {
                    convertView.findViewById<TextView>(R.id.tv_all_period).text = meetingInfo.replace("\\r\\n", "\n")
                }

                // 不显示操作选项
                if (item.studyStatus <= -100) {
                    // Any status of -100 or lower, for example -100 or -200, shows only the delete
                    // button with the status name. Pay, fee and continue are hidden.
                    convertView.findViewById<TextView>(R.id.tv_to_pay).visibility = View.GONE
                    convertView.findViewById<TextView>(R.id.tv_fee).visibility = View.GONE
                    convertView.findViewById<TextView>(R.id.tv_continue_learning).visibility = View.GONE
                    tv_to_delete.visibility = View.VISIBLE
                } else if (item.studyStatus == 0) {
                    // 去支付
                    convertView.findViewById<TextView>(R.id.tv_to_pay).visibility = View.VISIBLE
                    // Status 0 is the only value that shows the pay button and the fee; for
                    // example, fee 99 shows "￥99".
                    convertView.findViewById<TextView>(R.id.tv_fee).visibility = View.VISIBLE
                    tv_continue_learning.visibility = View.GONE
                    tv_to_delete.visibility = View.GONE
                } else {
                    // 进入下步
                    convertView.findViewById<TextView>(R.id.tv_to_pay).visibility = View.GONE
                    // Every other status shows the continue button. This covers 1, 4, 5 and -1 to
                    // -5, and also values such as 2 or -50, which the click handler below ignores.
                    convertView.findViewById<TextView>(R.id.tv_fee).visibility = View.GONE
                    tv_continue_learning.visibility = View.VISIBLE
                    tv_to_delete.visibility = View.GONE
                }

                // Delete sends this row's studyId to delStudy, which reloads the list after the
                // server confirms.
                tv_to_delete.setOnClickListener { delStudy(item.studyId) }

                // 跳转支付页面
                convertView.findViewById<TextView>(R.id.tv_to_pay).setOnClickListener {
                    // CashierActivity gets only the studyId; payment details are left to that
                    // screen.
                    startActivity(Intent(context, CashierActivity::class.java)
                            .putExtra("studyId", item.studyId))
                }

                // 继续学习
                tv_continue_learning.setOnClickListener {
                    // Status 1 opens the video lesson list when method is "1", and otherwise opens
                    // the offline sign page with the method. Statuses 4 and 5 open the exam screen
                    // with no extras, and any other value does nothing.
                    when (item.studyStatus) {
                        1 -> if (item.method == "1") {
                            startActivity(Intent(context, VideoXueXiListActivity::class.java)
                                    .putExtra("studyId", item.studyId))
                        } else {
                            startActivity(Intent(context, OfflineSignActivity::class.java)
                                    .putExtra("method", item.method)
                                    .putExtra("studyId", item.studyId))
                        }
                        -1 -> {                                   //学员身份信息认证
                            // The confirm button only starts getRealPeopleToken.
                            // commitAllowingStateLoss lets the dialog be added even after the
                            // activity has saved its state, where a plain commit would throw.
                            val dialog = SingleToastDialog.newInstance(item.authRealMsg, "进入实人认证")
                                    .apply {
                                        setRsp(object : ResponseListener<Boolean> {
                                            override fun response(data: Boolean) {
                                                getRealPeopleToken()
                                            }
                                        })
                                    }
                            supportFragmentManager.beginTransaction().add(dialog, "tag").commitAllowingStateLoss()
                        }

                        -2 -> {                                   // 提交实人人工申请
                            // The manual-application page opens without a typeId here, while the
                            // -3 branch passes typeId "2" to the same page.
                            val dialog = SingleToastDialog.newInstance(item.authRealMsg, "提交实人人工申请")
                                    .apply {
                                        setRsp(object : ResponseListener<Boolean> {
                                            override fun response(data: Boolean) {
                                                startActivity(Intent(context, AuthenticationUploadActivity::class.java))
                                            }
                                        })
                                    }
                            supportFragmentManager.beginTransaction().add(dialog, "tag").commitAllowingStateLoss()
                        }
                        -3 ->                                     // 提交比对人工申请
                            SingleToastDialog.newInstance(item.authRealMsg, "提交比对人工申请")
                                    .apply {
                                        setRsp(object : ResponseListener<Boolean> {
                                            override fun response(data: Boolean) {
                                                // typeId "2" is the only thing that tells this
                                                // comparison application apart from the -2 path on
                                                // the shared upload page.
                                                startActivity(Intent(context, AuthenticationUploadActivity::class.java).putExtra("typeId", "2"))
                                            }
                                        })
                                    }.show(supportFragmentManager, "")
                        -4 ->                                     // 提交学习关注
                            if (item.popupMessage == null || item.popupMessage!!.isEmpty()) {
                                // A null or empty popupMessage sends the attention request at
                                // once. Otherwise the user must acknowledge the message first.
                                studyAttention(item)
                            } else {
                                SingleToastDialog.newInstance(item.popupMessage, "我知道了")
                                        .apply {
                                            setRsp(object : ResponseListener<Boolean> {
                                                override fun response(data: Boolean) {
                                                    studyAttention(item)
                                                }
                                            })
                                        }.show(supportFragmentManager, "")
                            }
                        -5 ->
                            //调用在线签名页面
                            startActivity(Intent(context, SignPadActivity::class.java)
                                    .putExtra("method", item.method)
                                    .putExtra("studyId", item.studyId)
                                    .putExtra("studyName", item.studyName))
                        // Both exam statuses open the same screen, which gets no studyId.
                        4, 5 -> startActivity(Intent(context, ZaiXianKaoSiActivity::class.java))
                        else -> {
                        }
                    }
                }
            }
        })
        // The list view is given the adapter that setAdapter stored in the base class.
        val lv_xx_detail = findViewById<ListView>(R.id.xx_detail)
        lv_xx_detail.adapter = adapter
    }

    override fun getRefreshData() {
        // pageNumber is reset for the base class, but getStudyIndex always sends the same empty
        // argument and gets the whole list.
        pageNumber = 1
        getStudyIndex()
    }

    override fun getLoadMoreData() {
        // There is no paging: load-more only stops the spinner, because the single index request
        // already returned every row.
        stopRefreshAndLoad()
    }

    /**
     * 微信关注
     */
    private fun studyAttention(item: StudyIndexEntity.DataBean) {
        // item.studyId is asserted non-null here, so a row without an id throws before the request
        // is sent.
        showProgessDialog(true)
        Api.studyAttention(item.studyId!!, object : Cback<StudyAttentionEntity> {
            override fun onSuccess(data: StudyAttentionEntity) {
                runOnUiThread(object : Runnable {
                    override fun run() {
                        dialogCancel()
                        // The dialog appears only when isAttention is true; otherwise the progress
                        // dialog just closes. The account name, account and image are all asserted
                        // non-null.
                        if (data.data.isAttention) {
                            AttentionDialog.newInstance(data.data.wxAccountName!!, data.data.wxAccount!!, data.data.wxAccountImg!!)
                                    .apply {
                                        setResp(object : ResponseListener<Int> {
                                            override fun response(choice: Int) {
                                                // Choice 1 copies the WeChat account (wxAccount) to the clipboard,
                                                // and choice 2 dials the service number.
                                                when (choice) {
                                                    1 -> {
                                                        Utils.copy(data.data.wxAccount, context)
                                                        showMessage("已复制")
                                                    }
                                                    2 -> Utils.callPhone(data.data.serviceTel, context)
                                                }
                                            }
                                        })
                                    }.show(supportFragmentManager, "")
                        }
                    }
                })
            }

            override fun onErr(errCode: String, errorDesc: String) {
                // On failure the progress dialog closes and the server's code and message are
                // shown.
                runOnUiThread { ->
                    dialogCancel()
                    showErrMsg(errCode, errorDesc)
                }
            }
        })
    }

    /**
     * 删除课程
     */
    private fun delStudy(study_id: String) {
        // The progress dialog stays open until one of the two callbacks closes it.
        showProgessDialog(true)
        Api.getDelStudy(study_id, object : Cback<BaseEntity> {
            override fun onSuccess(data: BaseEntity) {
                runOnUiThread {
                    dialogCancel()
                    // After a successful delete the whole list is fetched again rather than the
                    // row being removed locally.
                    getStudyIndex()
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

    /**
     * 查询学习首页
     */
    private fun getStudyIndex() {
        // The empty string is the only argument this screen ever sends.
        Api.getStudyIndex("", object : Cback<StudyIndexEntity> {
            override fun onSuccess(data: StudyIndexEntity) {
                runOnUiThread { ->
                    stopRefreshAndLoad()
                    // updateData runs only on a non-empty list; for example, 3 rows show
                    // "我的岗位（3）". A null or empty result only shows the no-data layout and leaves
                    // dataLists as it was.
                    if (data.data != null && data.data.size > 0) {
                        updateData(data.data)
                        findViewById<TextView>(R.id.tv_xx_count).text = String.format("我的岗位（" + data.data.size + "）")
                        findViewById<View>(R.id.layout_no_data).visibility = View.GONE
                    } else {
                        findViewById<View>(R.id.layout_no_data).visibility = View.VISIBLE
                    }
                }
            }

            override fun onErr(errCode: String, errorDesc: String) {
                runOnUiThread { ->
                    stopRefreshAndLoad()
                    // An error also shows the no-data layout, whatever rows were loaded before.
                    findViewById<View>(R.id.layout_no_data).visibility = View.VISIBLE
                    showErrMsg(errCode, errorDesc)
                }
            }
        })
    }

    /**
     * 获取阿里实人token
     */
    private fun getRealPeopleToken() {
        // The token and the ticketId come back in one response. The ticketId is kept in the
        // closure so that later steps can use it.
        Api.getRealPeopleToken(object : Cback<RealPeopleToken> {
            override fun onSuccess(data: RealPeopleToken) {
                runOnUiThread { ->
                    val verifyToken = data.data.verifyToken
                    // verifyToken is asserted non-null before the SDK starts; the SDK reports back
                    // through the listener below.
                    RPSDK.start(verifyToken!!.token, context,
                        RPSDK.RPCompletedListener { audit, code ->
                            showProgessDialog(false)
                            // Only AUDIT_PASS goes on to fetch the ticket result and returns
                            // early. Any other outcome, including a null audit, falls through and
                            // is reported as a failure with the SDK's code.
                            if (audit != null) {
                                when (audit) {
                                    RPSDK.AUDIT.AUDIT_PASS -> {
                                        // A pass hands the ticketId to firstGet, which confirms
                                        // the result with the server before the list reloads.
                                        firstGet(data.data.ticketId)
                                        return@RPCompletedListener
                                    }
                                    else -> {}
                                }
                            }
                            // The SDK code is passed first to CommonUtils.getAuthMistake and then
                            // reported with the same ticketId.
                            CommonUtils.getAuthMistake(0, code, this@WoYaoXueXiActivity)
                            thanFailure(ticket_id = data.data.ticketId, code = code)
                        })
                }
            }

            override fun onErr(errCode: String, errorDesc: String) {
                runOnUiThread { ->
                    showErrMsg(errCode, errorDesc)
                }
            }
        })
    }

    /**
     * 上报认证失败
     */
    fun thanFailure(study_id: String = "0", course_id: String = "0", ticket_id: String, code: String) {
        // study_id and course_id default to "0"; this screen passes only the ticket and code.
        Api.thanFailure(study_id, course_id, ticket_id, code, object : Cback<BaseEntity> {
            override fun onSuccess(data: BaseEntity) {
                // This callback is not wrapped in runOnUiThread. getStudyIndex posts its own
                // view work, and dialogCancelOnThread is used for the dialog. The list is reloaded
                // only when the report succeeds.
                getStudyIndex()
                // A failed report only closes the dialog and does not refresh the list.
                dialogCancelOnThread()
            }

            override fun onErr(errCode: String, errorDesc: String) {
                dialogCancelOnThread()
            }
        })
    }

    /**
     * 获取阿里实人TicketId结果
     */
    private fun firstGet(ticket_id: String) {
        // Confirms the passed verification ticket with the server. Only the success callback marks
        // the user as verified.
        Api.firstGet(ticket_id, object : Cback<BaseEntity> {
            override fun onSuccess(data: BaseEntity) {
                runOnUiThread { ->
                    dialogCancel()
                    // Saves "authReal" as "1" in shared preferences once the server accepts the
                    // ticket.
                    SPUtils.put(MyApplication.getAppContext(), "authReal", "1")
                    val dialog = SingleToastDialog.newInstance("实人认证通过", "我知道了")
                            .apply {
                                setRsp(object : ResponseListener<Boolean> {
                                    override fun response(data: Boolean) {
                                        getStudyIndex()
                                    }
                                })
                            }
                    supportFragmentManager.beginTransaction().add(dialog, "tag").commitAllowingStateLoss()
                }
            }

            override fun onErr(errCode: String, errorDesc: String) {
                runOnUiThread { ->
                    dialogCancel()
                    // This is CommonUtils.thanFailure, not this class's method, called with the
                    // fixed code "1". The server's error text is then shown, and the list reloads
                    // when the user acknowledges it.
                    CommonUtils.thanFailure(ticket_id = ticket_id, code = "1")
                    val dialog = SingleToastDialog.newInstance(errorDesc, "我知道了")
                            .apply {
                                setRsp(object : ResponseListener<Boolean> {
                                    override fun response(data: Boolean) {
                                        getStudyIndex()
                                    }
                                })
                            }
                    supportFragmentManager.beginTransaction().add(dialog, "tag").commitAllowingStateLoss()
                }
            }
        })
    }

    /**
     * Back closes the screen. The right-hand icon hands the context to
     * UnicornManager.setOpenUnicorn.
     */
    override fun clickButton(v: View) {
        when (v.id) {
            R.id.ivBack -> finish()
            R.id.ivRight -> UnicornManager.setOpenUnicorn(context)
        }
    }
}
