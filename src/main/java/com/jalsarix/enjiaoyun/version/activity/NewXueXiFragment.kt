/*
 * Shows the user's study courses in a swipe-to-refresh list, filtered by the selected tab. Each
 * row's buttons lead to payment, coupons, deletion, exams, practice or a next step chosen by the
 * row's status. Selecting a tab stores its position in status and calls getRefreshData, which
 * calls getStudyIndex; the result goes to updateData and also decides whether the empty-state
 * layout shows. Row actions call Api methods whose callbacks return to the UI thread through
 * activity?.runOnUiThread, close the progress dialog and often reload the list. Real-person
 * verification runs getAuthTypeUse, then getRealPeopleToken and RPSDK, then firstGet or
 * thanFailure.
 */
package com.jalsarix.enjiaoyun.version.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import com.alibaba.security.rp.RPSDK
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.jalsarix.enjiaoyun.MyApplication
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.activity.AuthenticationUploadActivity
import com.jalsarix.enjiaoyun.activity.CashierActivity
import com.jalsarix.enjiaoyun.activity.CuoTiLianXiActivity
import com.jalsarix.enjiaoyun.activity.OfflineSignActivity
import com.jalsarix.enjiaoyun.activity.PublicH5Activity
import com.jalsarix.enjiaoyun.activity.SignPadActivity
import com.jalsarix.enjiaoyun.activity.VideoXueXiListActivity
import com.jalsarix.enjiaoyun.activity.ZaiXianKaoSiActivity
import com.jalsarix.enjiaoyun.activity.ZhanJieLianXiActivity
import com.jalsarix.enjiaoyun.adapter.CommonAdapter
import com.jalsarix.enjiaoyun.adapter.ViewHolder
import com.jalsarix.enjiaoyun.base.BaseActivity
import com.jalsarix.enjiaoyun.base.BaseSwipeFragment
import com.jalsarix.enjiaoyun.dialog.AttentionDialog
import com.jalsarix.enjiaoyun.dialog.CouponShowDialog
import com.jalsarix.enjiaoyun.dialog.SingleToastDialog
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.entity.CouponIndexEntity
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
import com.jalsarix.enjiaoyun.utils.goneViews
import com.jalsarix.enjiaoyun.utils.showViews
import com.jalsarix.enjiaoyun.version.entity.AuthTypeUseEntity

/**
 * Lists StudyIndexEntity.DataBean rows through the base swipe fragment, which holds dataLists,
 * pageNumber and the adapter. It also handles the title-bar icon click and tab changes.
 */
class NewXueXiFragment : BaseSwipeFragment<StudyIndexEntity.DataBean>(), View.OnClickListener, TabLayout.OnTabSelectedListener {
    /**
     * Tab position as text, sent as the filter to Api.getStudyIndex; it stays empty until a tab is
     * selected, so a load before that sends an empty filter.
     */
    private var status = ""
    /**
     * Inflates the root view v that the other methods use to find the no-data layout and the list.
     * It registers the swipe layout with the base class, sets the title and attaches this fragment
     * as the icon's click listener and the tab listener.
     */
    override fun setContentView() {
        v = inflater.inflate(R.layout.activity_new_xuexi_list, null, false)
        setSwipeLayout(v.findViewById(R.id.comm_refresh))
        v.findViewById<TextView>(R.id.tvTitle).text = "学习中心"
        v.findViewById<View>(R.id.iv_kehu).setOnClickListener(this)
        v.findViewById<TabLayout>(R.id.study_navigation).addOnTabSelectedListener(this)
        alwaysRefresh = true
    }

    override fun initArguments() {}

    override fun initMyViews() {
        // Each row is bound in convert. Every click listener is set again on each bind, so a
        // reused row view never keeps the handler of the item it showed before.
        setAdapter(object : CommonAdapter<StudyIndexEntity.DataBean>(mContext, dataLists, R.layout.item_new_xuexi_list) {
            @SuppressLint("SetTextI18n")
            override fun convert(helper: ViewHolder, item: StudyIndexEntity.DataBean) {
                val convertView = helper.convertView
                Glide.with(context).load(item.icon).error(R.mipmap.ic_launcher).into(convertView.findViewById<ImageView>(R.id.tv_study_icon))
                convertView.findViewById<TextView>(R.id.tv_studyName).text = item.studyName
                convertView.findViewById<TextView>(R.id.tv_Period).text = String.format(item.effectiveTime)
                // This period summary is overwritten below whenever meetingInfo is non-empty.
                convertView.findViewById<TextView>(R.id.tv_all_period).text = String.format("已完成" + item.completePeriod + "课时/共" + item.totalPeriod + "课时")
                convertView.findViewById<TextView>(R.id.tv_completePercent).text = "完成" + item.completePercent + "%"
                convertView.findViewById<ProgressBar>(R.id.tv_progress).progress = item.completePercent
                convertView.findViewById<TextView>(R.id.tv_fee).text = String.format("¥" + item.fee)
                convertView.findViewById<TextView>(R.id.tv_to_delete).text = item.studyStatusName
                convertView.findViewById<TextView>(R.id.tv_continue_learning).text = item.studyStatusName
                // The pattern is the four literal characters backslash, r, backslash, n, not
                // control characters; each such sequence becomes a real line break.
                if (!item.meetingInfo.isNullOrEmpty()) convertView.findViewById<TextView>(R.id.tv_all_period).text = item.meetingInfo.replace("\\r\\n", "\n")
                // Exactly one of three button layouts is shown. Status -100 or lower shows only
                // delete; 0 shows pay and fee; any other value shows continue. For example, -3
                // falls into the last branch, so its continue button leads to the -3 case below.
                if (item.studyStatus <= -100) {
                    convertView.findViewById<View>(R.id.tv_to_pay).visibility = View.GONE
                    convertView.findViewById<View>(R.id.tv_fee).visibility = View.GONE
                    convertView.findViewById<View>(R.id.tv_continue_learning).visibility = View.GONE
                    convertView.findViewById<View>(R.id.tv_to_delete).visibility = View.VISIBLE
                } else if (item.studyStatus == 0) {
                    convertView.findViewById<View>(R.id.tv_to_pay).visibility = View.VISIBLE
                    convertView.findViewById<View>(R.id.tv_fee).visibility = View.VISIBLE
                    convertView.findViewById<View>(R.id.tv_continue_learning).visibility = View.GONE
                    convertView.findViewById<View>(R.id.tv_to_delete).visibility = View.GONE
                } else {
                    convertView.findViewById<View>(R.id.tv_to_pay).visibility = View.GONE
                    convertView.findViewById<View>(R.id.tv_fee).visibility = View.GONE
                    convertView.findViewById<View>(R.id.tv_continue_learning).visibility = View.VISIBLE
                    convertView.findViewById<View>(R.id.tv_to_delete).visibility = View.GONE
                }
                // The exam, practice and error-practice icons appear only for status above 0.
                if (item.studyStatus <= 0) {
                    goneViews(convertView.findViewById<View>(R.id.iv_to_exam), convertView.findViewById<View>(R.id.iv_to_practice), convertView.findViewById<View>(R.id.iv_to_error))
                } else {
                    showViews(convertView.findViewById<View>(R.id.iv_to_exam), convertView.findViewById<View>(R.id.iv_to_practice), convertView.findViewById<View>(R.id.iv_to_error))
                }
                // The coupon button appears only for an unpaid row (status 0) with isCoupons equal
                // to 1.
                if (item.studyStatus == 0 && item.isCoupons == 1) convertView.findViewById<View>(R.id.tv_to_coupon).visibility = View.VISIBLE else convertView.findViewById<View>(R.id.tv_to_coupon).visibility = View.GONE
                // Passing "0" first queries the coupon; claiming it happens later, from the dialog
                // in couponIndex.
                convertView.findViewById<View>(R.id.tv_to_coupon).setOnClickListener { couponIndex(item.studyId, "0") }
                convertView.findViewById<View>(R.id.tv_to_delete).setOnClickListener { delStudy(item.studyId) }
                convertView.findViewById<View>(R.id.iv_to_exam).setOnClickListener { startActivity(Intent(context, ZaiXianKaoSiActivity::class.java)) }
                convertView.findViewById<View>(R.id.iv_to_practice).setOnClickListener { startActivity(Intent(context, ZhanJieLianXiActivity::class.java)) }
                convertView.findViewById<View>(R.id.iv_to_error).setOnClickListener { startActivity(Intent(context, CuoTiLianXiActivity::class.java)) }
                // payType 0 opens the cashier with the studyId. Any other payType fetches the
                // order detail, which needs mActivity to be a BaseActivity or the cast throws.
                convertView.findViewById<View>(R.id.tv_to_pay).setOnClickListener {
                    if (item.payType == 0) startActivity(Intent(context, CashierActivity::class.java).putExtra("studyId", item.studyId)) else CommonUtils.getOrderDetail(mActivity as BaseActivity, item.studyId)
                }
                convertView.findViewById<View>(R.id.tv_continue_learning).setOnClickListener {
                    // Picks the next step from studyStatus. Values not listed here, such as 2 or
                    // 3, do nothing on tap.
                    when (item.studyStatus) {
                        -6 -> startActivity(Intent(context, PublicH5Activity::class.java).putExtra("url", item.contractUrl).putExtra("title", "学习合同"))
                        -5 -> startActivity(Intent(context, SignPadActivity::class.java).putExtra("method", item.method).putExtra("studyId", item.studyId)
                                .putExtra("studyName", item.studyName))
                        -4 -> if (item.popupMessage.isNullOrEmpty()) {
                            // With no popupMessage the attention request runs at once; otherwise
                            // it runs only after the user confirms the dialog.
                            studyAttention(item)
                        } else {
                            SingleToastDialog.newInstance(item.popupMessage, "我知道了").apply {
                                rsp = object : ResponseListener<Boolean> {
                                    override fun response(data: Boolean) {
                                        studyAttention(item)
                                    }
                                }
                            }.show(childFragmentManager, "")
                        }
                        -3 -> SingleToastDialog.newInstance(item.authRealMsg, "提交比对人工申请").apply {
                            rsp = object : ResponseListener<Boolean> {
                                override fun response(data: Boolean) {
                                    // The -3 case opens the upload screen with typeId "2", while
                                    // the -2 case below opens it with no extra.
                                    this@NewXueXiFragment.startActivity(Intent(this@NewXueXiFragment.context, AuthenticationUploadActivity::class.java).putExtra("typeId", "2"))
                                }
                            }
                        }.show(childFragmentManager, "")
                        -2 -> SingleToastDialog.newInstance(item.authRealMsg, "提交实人人工申请").apply {
                            // Unlike -3, this dialog and the -1 one are added through a
                            // transaction committed with commitAllowingStateLoss. That call does
                            // not throw if the fragment's state has already been saved.
                            rsp = object : ResponseListener<Boolean> {
                                override fun response(data: Boolean) {
                                    this@NewXueXiFragment.startActivity(Intent(this@NewXueXiFragment.context, AuthenticationUploadActivity::class.java))
                                }
                            }
                        }.let { childFragmentManager.beginTransaction().add(it, "tag").commitAllowingStateLoss() }
                        -1 -> SingleToastDialog.newInstance(item.authRealMsg, "进入实人认证").apply {
                            rsp = object : ResponseListener<Boolean> {
                                override fun response(data: Boolean) {
                                    // Starts the verification chain: auth type, then RPSDK or the
                                    // other auth screen.
                                    getAuthTypeUse()
                                }
                            }
                        }.let { childFragmentManager.beginTransaction().add(it, "tag").commitAllowingStateLoss() }
                        // Statuses 4 and 5 both go straight to the online exam screen.
                        4, 5 -> startActivity(Intent(context, ZaiXianKaoSiActivity::class.java))
                        1 -> {
                            // Method "1" opens the video lesson list; any other method opens the
                            // offline sign screen with the method and studyId.
                            if (item.method == "1") {
                                startActivity(Intent(context, VideoXueXiListActivity::class.java).putExtra("studyId", item.studyId))
                            } else {
                                startActivity(Intent(context, OfflineSignActivity::class.java).putExtra("method", item.method).putExtra("studyId", item.studyId))
                            }
                        }
                    }
                }
            }
        })
        // Binds the same adapter that setAdapter stored, so updateData refreshes this ListView.
        v.findViewById<ListView>(R.id.comm_list).adapter = getAdapter()
    }

    override fun getRefreshData() {
        // Reset to 1 so the empty-state check in getStudyIndex applies to this load.
        pageNumber = 1
        getStudyIndex()
    }

    /**
     * Api.getStudyIndex takes no page argument, so the whole list comes from one call and
     * load-more only ends the loading indicator.
     */
    override fun getLoadMoreData() {
        stopRefreshAndLoad()
    }

    /**
     * Tapping the current tab again does not reload.
     */
    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    /**
     * The tab index becomes the filter; for example, the third tab sends "2". Each change reloads
     * from page 1.
     */
    override fun onTabSelected(tab: TabLayout.Tab) {
        status = tab.position.toString()
        getRefreshData()
    }

    /**
     * Shows the progress dialog and asks the server about the row's studyId. The AttentionDialog
     * appears only when isAttention is true; otherwise the reply only closes the progress dialog.
     */
    internal fun studyAttention(item: StudyIndexEntity.DataBean) {
        showProgessDialog(true)
        Api.studyAttention(item.studyId, object : Cback<StudyAttentionEntity> {
            override fun onSuccess(data: StudyAttentionEntity) {
                activity?.runOnUiThread {
                    dialogCancel()
                    if (data.data.isAttention) {
                        AttentionDialog.newInstance(data.data.wxAccountName, data.data.wxAccount,
                                data.data.wxAccountImg).apply {
                            resp = object : ResponseListener<Int> {
                                override fun response(action: Int) {
                                    //1复制微信号，2拨打电话
                                    when (action) {
                                        1 -> {
                                            // Copies the account text and confirms with a short
                                            // message; action 2 dials serviceTel instead, and
                                            // other actions do nothing.
                                            Utils.copy(data.data.wxAccount, this@NewXueXiFragment.context)
                                            showMessage("已复制")
                                        }
                                        2 -> Utils.callPhone(data.data.serviceTel, this@NewXueXiFragment.context)
                                    }
                                }
                            }
                        }.show(childFragmentManager, "")
                    }
                }
            }

            override fun onErr(errCode: String, errorDesc: String) {
                activity?.runOnUiThread {
                    dialogCancel()
                    showErrMsg(errCode, errorDesc)
                }
            }
        })
    }

    /**
     * 删除课程，成功后重新加载列表
     */
    internal fun delStudy(study_id: String) {
        // The list reloads only after the server confirms the deletion; on error the list stays as
        // it was and the error is shown.
        showProgessDialog(true)
        Api.getDelStudy(study_id, object : Cback<BaseEntity> {
            override fun onSuccess(data: BaseEntity) {
                activity?.runOnUiThread {
                    dialogCancel()
                    getStudyIndex()
                }
            }

            override fun onErr(errCode: String, errorDesc: String) {
                activity?.runOnUiThread {
                    dialogCancel()
                    showErrMsg(errCode, errorDesc)
                }
            }
        })
    }

    /**
     * Nothing is requested when CommonUtils.loadToken() returns false. Callers include tab
     * changes, refresh, deletion, coupon claims and the verification dialogs.
     */
    internal fun getStudyIndex() {
        if (!CommonUtils.loadToken()) return
        Api.getStudyIndex(status, object : Cback<StudyIndexEntity> {
            override fun onSuccess(data: StudyIndexEntity) {
                activity?.runOnUiThread {
                    // Stops the refresh indicator first. The no-data layout shows only when
                    // pageNumber is 1 and the returned list is null or empty, then updateData
                    // receives the list.
                    stopRefreshAndLoad()
                    v.findViewById<View>(R.id.layout_no_data).visibility =
                            if (pageNumber == 1 && data.data.isNullOrEmpty()) View.VISIBLE else View.GONE
                    updateData(data.data)
                }
            }

            override fun onErr(errCode: String, errorDesc: String) {
                activity?.runOnUiThread {
                    stopRefreshAndLoad()
                    // On error the no-data layout is shown even if rows from an earlier load are
                    // still in the list.
                    v.findViewById<View>(R.id.layout_no_data).visibility = View.VISIBLE
                    showErrMsg(errCode, errorDesc)
                }
            }
        })
    }

    /**
     * Gets a verify token and ticketId, then starts RPSDK with that token. A pass result goes to
     * firstGet with the ticket; any other result, including a null audit, reports the code and
     * calls thanFailure.
     */
    internal fun getRealPeopleToken() {
        Api.getRealPeopleToken(object : Cback<RealPeopleToken> {
            override fun onSuccess(data: RealPeopleToken) {
                activity?.runOnUiThread {
                    RPSDK.start(data.data.verifyToken.token, context, object : RPSDK.RPCompletedListener {
                        override fun onAuditResult(audit: RPSDK.AUDIT?, code: String) {
                            showProgessDialog(false)
                            when (audit) {
                                RPSDK.AUDIT.AUDIT_PASS -> firstGet(data.data.ticketId)
                                else -> {
                                    // If the fragment is no longer attached, activity is null and
                                    // the listener returns here, so thanFailure is not called
                                    // either.
                                    CommonUtils.getAuthMistake(0, code, activity ?: return)
                                    thanFailure(ticket_id = data.data.ticketId, code = code)
                                }
                            }
                        }
                    })
                }
            }

            override fun onErr(errCode: String, errorDesc: String) {
                activity?.runOnUiThread {
                    showErrMsg(errCode, errorDesc)
                }
            }
        })
    }

    /**
     * study_id and course_id default to "0" when only the ticket and code are given. Success
     * reloads the list and closes the progress dialog; failure only closes the dialog.
     */
    fun thanFailure(study_id: String = "0", course_id: String = "0", ticket_id: String, code: String) {
        Api.thanFailure(study_id, course_id, ticket_id, code, object : Cback<BaseEntity> {
            override fun onSuccess(data: BaseEntity) {
                getStudyIndex()
                activity?.runOnUiThread {
                    dialogCancel()
                }
            }

            override fun onErr(errCode: String, errorDesc: String) {
                activity?.runOnUiThread {
                    dialogCancel()
                }
            }
        })
    }

    /**
     * On success it saves "authReal" as "1" in SPUtils and shows a confirmation whose button
     * reloads the list. On error it reports the ticket to CommonUtils.thanFailure with code "1"
     * (not this fragment's thanFailure), shows errorDesc, and reloads the list once that dialog is
     * confirmed.
     */
    internal fun firstGet(ticket_id: String) {
        Api.firstGet(ticket_id, object : Cback<BaseEntity> {
            override fun onSuccess(data: BaseEntity) {
                activity?.runOnUiThread {
                    dialogCancel()
                    SPUtils.put(MyApplication.appContext, "authReal", "1")
                    SingleToastDialog.newInstance("实人认证通过", "我知道了").apply {
                        rsp = object : ResponseListener<Boolean> {
                            override fun response(data: Boolean) {
                                getStudyIndex()
                            }
                        }
                    }.let {
                        childFragmentManager.beginTransaction().add(it, "tag").commitAllowingStateLoss()
                    }
                }
            }

            override fun onErr(errCode: String, errorDesc: String) {
                activity?.runOnUiThread {
                    dialogCancel()
                    CommonUtils.thanFailure(ticket_id = ticket_id, code = "1")
                    SingleToastDialog.newInstance(errorDesc, "我知道了").apply {
                        rsp = object : ResponseListener<Boolean> {
                            override fun response(data: Boolean) {
                                getStudyIndex()
                            }
                        }
                    }.let {
                        childFragmentManager.beginTransaction().add(it, "tag").commitAllowingStateLoss()
                    }
                }
            }
        })
    }

    /**
     * Type 1 runs the RPSDK flow through getRealPeopleToken. Any other type opens
     * NewBaiDuAuthActivity with that type as the "type" extra.
     */
    internal fun getAuthTypeUse() {
        showProgessDialog(true)
        Api.getAuthTypeUse(object : Cback<AuthTypeUseEntity> {
            override fun onSuccess(data: AuthTypeUseEntity) {
                activity?.runOnUiThread {
                    dialogCancel()
                    if (data.data.type == 1) getRealPeopleToken() else startActivity(Intent(context, NewBaiDuAuthActivity::class.java).putExtra("type", data.data.type))
                }
            }

            override fun onErr(errCode: String, errorDesc: String) {
                activity?.runOnUiThread {
                    dialogCancel()
                    SingleToastDialog.newInstance(errorDesc, "我知道了").let { childFragmentManager.beginTransaction().add(it, "tag").commitAllowingStateLoss() }
                }
            }
        })
    }

    /**
     * use: 1已领取，0可领取
     */
    internal fun couponIndex(study_id: String, use: String) {
        // The first call uses "0" to show the offer. Confirming the dialog with true calls this
        // method again with "1"; a false response does nothing.
        showProgessDialog(true)
        Api.couponIndex(study_id, use, object : Cback<CouponIndexEntity> {
            override fun onSuccess(data: CouponIndexEntity) {
                activity?.runOnUiThread {
                    dialogCancel()
                    if (use == "0") {
                        // A null fee or img becomes an empty string before it reaches the dialog.
                        val fee = data.data.fee ?: ""
                        val img = data.data.img ?: ""
                        // The dialog is added first and its rsp is set right after.
                        // commitAllowingStateLoss only schedules the add, so the listener is in
                        // place before the user can tap.
                        CouponShowDialog.newInstance(fee, img, use).also { childFragmentManager.beginTransaction().add(it, "tag").commitAllowingStateLoss() }.apply {
                            rsp = object : ResponseListener<Boolean> {
                                override fun response(data: Boolean) {
                                    if (data) couponIndex(study_id, "1")
                                }
                            }
                        }
                    } else {//领取刷新数据，并弹窗
                        // After a claim, the list reloads so the row's coupon state updates, and
                        // the dialog shows the claimed result without a listener.
                        getStudyIndex()
                        val fee = data.data.fee ?: ""
                        val img = data.data.img ?: ""
                        val couponDialog = CouponShowDialog.newInstance(fee, img, use)
                        childFragmentManager.beginTransaction().add(couponDialog, "tag").commitAllowingStateLoss()
                    }
                }
            }

            override fun onErr(errCode: String, errorDesc: String) {
                activity?.runOnUiThread {
                    dialogCancel()
                    showErrMsg(errCode, errorDesc)
                }
            }
        })
    }

    /**
     * Only iv_kehu was given this listener in setContentView. It passes the context to
     * UnicornManager.setOpenUnicorn, and any other id is ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_kehu -> UnicornManager.setOpenUnicorn(context)
        }
    }
}
