/*
 * Shows the user's authentication items from the server and turns a tap on each item's status
 * button into one of several flows: an H5 page, company selection, a failure dialog, or live face
 * verification. The list only loads on refresh: getRefreshData calls loadDataTask, and its result
 * fills the adapter through updateData. A tap on an enabled non-H5 item whose status is -1 calls
 * getAuthTypeUse. That call picks either RPSDK verification, which goes through getRealPeopleToken
 * and then firstGet, or NewBaiDuAuthActivity. Callbacks that touch dialogs or the list switch back
 * with runOnUiThread first.
 */
package com.jalsarix.enjiaoyun.version.activity

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.alibaba.security.rp.RPSDK
import com.bumptech.glide.Glide
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.activity.AuthenticationUploadActivity
import com.jalsarix.enjiaoyun.activity.PublicH5Activity
import com.jalsarix.enjiaoyun.activity.SelectCompanyListActivity
import com.jalsarix.enjiaoyun.adapter.CommonAdapter
import com.jalsarix.enjiaoyun.adapter.ViewHolder
import com.jalsarix.enjiaoyun.base.BaseSwipeCommonActivity
import com.jalsarix.enjiaoyun.dialog.ComTwoToastDialog
import com.jalsarix.enjiaoyun.dialog.SingleToastDialog
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.entity.RealPeopleToken
import com.jalsarix.enjiaoyun.interfaces.Cback
import com.jalsarix.enjiaoyun.interfaces.ResponseListener
import com.jalsarix.enjiaoyun.net.Api
import com.jalsarix.enjiaoyun.utils.CommonUtils
import com.jalsarix.enjiaoyun.version.SystemType
import com.jalsarix.enjiaoyun.version.entity.AuthTypeUseEntity
import com.jalsarix.enjiaoyun.version.entity.GeneralAuthBean
import com.jalsarix.enjiaoyun.version.entity.GeneralAuthEntity
import com.jalsarix.enjiaoyun.view.SuperSwipeRefreshLayout

/**
 * 我的认证
 */
class MineAuthActivity : BaseSwipeCommonActivity<GeneralAuthBean>() {

    /**
     * The swipe layout must be registered before the base class can drive refreshes. Load-more is
     * turned off here, so getLoadMoreData is left empty.
     */
    override fun setContentView() {
        setContentView(R.layout.activity_mine_auth)
        setSwipeLayout(findViewById<SuperSwipeRefreshLayout>(R.id.comm_refresh))
        setCanLoadMore(false)
        setAlwaysRefresh(true)
        findViewById<TextView>(R.id.tvTitle).text = "个人认证"
    }

    override fun initMyViews() {
        // The adapter is built over getDataLists(), the same list that updateData fills, so
        // refreshed results show through this adapter.
        setAdapter(object :CommonAdapter<GeneralAuthBean>(getContext(), getDataLists(),R.layout.item_mine_auth){
            override fun convert(helper: ViewHolder, item: GeneralAuthBean) {
                val convertView = helper.convertView
                // If the icon URL fails to load, Glide shows the default avatar instead.
                Glide.with(getContext()).load(item.icon).error(R.mipmap.mine_touxiang_pic).into(convertView.findViewById<ImageView>(R.id.ivIcon))
                convertView.findViewById<TextView>(R.id.tvStatus).text = item.buttonName
                convertView.findViewById<TextView>(R.id.tvName).text = item.name
                convertView.findViewById<TextView>(R.id.tvExplain).text = item.explain
                // Only statuses -1, -2 and -3 enable the button. A disabled view does not deliver
                // clicks, so items with status 0, 1 or any other value cannot start a flow.
                convertView.findViewById<TextView>(R.id.tvStatus).isEnabled = item.status == -1 || item.status == -2 ||item.status == -3
                // Enabled statuses share one style, and 0 and 1 each get their own. Any other
                // status leaves the button's colours as the view already had them.
                when(item.status){
                    -1,-2,-3 -> {
                        convertView.findViewById<TextView>(R.id.tvStatus).setTextColor(Color.parseColor("#FFFFFF"))
                        convertView.findViewById<TextView>(R.id.tvStatus).setBackgroundResource(R.drawable.stroke_account_login)
                    }
                    0 -> {
                        convertView.findViewById<TextView>(R.id.tvStatus).setTextColor(Color.parseColor("#FFFFFF"))
                        convertView.findViewById<TextView>(R.id.tvStatus).setBackgroundResource(R.drawable.stroke_bg_803296fa)
                    }
                    1 -> {
                        convertView.findViewById<TextView>(R.id.tvStatus).setTextColor(Color.parseColor("#3296FA"))
                        convertView.findViewById<TextView>(R.id.tvStatus).setBackgroundColor(Color.parseColor("#FFFFFF"))
                    }
                }
                // The listener is set again on every bind, so it always holds the item now shown.
                // The H5 type is checked first, so an H5 item with status -3 opens its page
                // instead of company selection.
                convertView.findViewById<TextView>(R.id.tvStatus).setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        if (item.type == SystemType.H5.value){ //H5
                            // An H5 item with status -1 or -3 opens its URL at once.
                            if (item.status != -2){
                                startActivity(Intent(getContext(), PublicH5Activity::class.java).putExtra("url", item.url).putExtra("title", item.name))
                            }else{ //失败，显示原因
                                // A null authRealMsg falls back to default text. The second and
                                // third arguments are the dialog's two button labels.
                                val dialog = ComTwoToastDialog.newInstance(
                                        if (item.authRealMsg == null)
                                            "提交重新认证申请"
                                        else
                                            item.authRealMsg,
                                        "重新认证",
                                        "确定")
                                dialog.setRsp(object :
                                    ResponseListener<Boolean> {
                                    override fun response(data: Boolean) {
                                        // Only a true answer reopens the H5 page. Any other answer
                                        // just closes the dialog.
                                        if (data){
                                            startActivity(Intent(getContext(), PublicH5Activity::class.java).putExtra("url", item.url).putExtra("title", item.name))
                                        }
                                    }
                                })
                                // commitAllowingStateLoss lets the dialog be added even after the
                                // activity has saved its state. Every dialog on this screen uses
                                // the tag "tag".
                                getSupportFragmentManager().beginTransaction().add(dialog, "tag").commitAllowingStateLoss()
                            }
                        }else if (item.status == -3){ // 添加公司
                            // The "add" extra is passed to SelectCompanyListActivity as both key
                            // and value.
                            startActivity(Intent(getContext(), SelectCompanyListActivity::class.java).putExtra("add","add"))
                        }else if (item.status == -2){ //失败，显示原因
                            val dialog = SingleToastDialog.newInstance(
                                if (item.authRealMsg == null)
                                    "提交实人认证人工申请"
                                else
                                    item.authRealMsg,
                                "提交实人人工申请")
                            dialog.setRsp(object :
                                ResponseListener<Boolean> {
                                override fun response(data: Boolean) {
                                    // The data value is ignored, so any response from this dialog
                                    // opens the upload screen.
                                    startActivity(
                                        Intent(
                                            getContext(),
                                            AuthenticationUploadActivity::class.java
                                        )
                                    )
                                }
                            })
                            getSupportFragmentManager().beginTransaction().add(dialog, "tag").commitAllowingStateLoss()
                        }else{
                            // By elimination this only runs for a non-H5 item with status -1: -2
                            // and -3 are handled above, and other statuses are disabled. For
                            // example, a type that is not H5 with status -1 lands here.
                            getAuthTypeUse()
                        }
                    }

                })
            }

        })
        findViewById<ListView>(R.id.comm_list).adapter = getAdapter()
    }

    override fun getRefreshData() {
        // Each swipe refresh refetches the whole list. There is no paging.
        loadDataTask()
    }

    override fun getLoadMoreData() {
    }

    override fun clickButton(v: View) {
        when(v.id){
            R.id.ivLeft -> {
                finish()
            }
        }
    }

    private fun loadDataTask(){
        // On success the dialog is cancelled, the refresh indicator stops, and the server's list
        // replaces the current one. On error the indicator stops and the message is shown.
        Api.getGeneralAuth(object :Cback<GeneralAuthEntity>{
            override fun onSuccess(data: GeneralAuthEntity) {
                runOnUiThread {
                    dialogCancel()
                    stopRefreshAndLoad()
                    updateData(data.data)
                }
            }
            override fun onErr(errCode: String, errorDesc: String) {
                runOnUiThread {
                    stopRefreshAndLoad()
                    showErrMsg(errCode, errorDesc)
                }
            }
        })
    }

    /**
     * 获取认证方式
     */
    fun getAuthTypeUse() {
        // The progress dialog shown here is cancelled by both callbacks before anything else runs.
        showProgessDialog(true)
        Api.getAuthTypeUse(object :Cback<AuthTypeUseEntity>{
            override fun onSuccess(data: AuthTypeUseEntity) {
                runOnUiThread {
                    dialogCancel()
                    // Any type other than 1 goes to NewBaiDuAuthActivity, with the server's type
                    // value passed as the "type" extra.
                    if (data.data.type == 1){ //实人认证
                        getRealPeopleToken()
                    }else{ // 百度人脸识别认证
                        startActivity(Intent(getContext(),NewBaiDuAuthActivity::class.java).putExtra("type", data.data.type))
                    }
                }
            }
            override fun onErr(errCode: String, errorDesc: String) {
                runOnUiThread {
                    dialogCancel()
                    // A "401" code goes through the shared showErrMsg handling. Every other error
                    // shows the server's description in a one-button dialog.
                    if (errCode=="401"){
                        showErrMsg(errCode, errorDesc)
                    }else {
                        val dialog = SingleToastDialog.newInstance(errorDesc, "我知道了")
                        getSupportFragmentManager().beginTransaction().add(dialog, "tag").commitAllowingStateLoss()
                    }
                }
            }
        })
    }

    fun getRealPeopleToken(){
        // This call shows no progress dialog of its own. getAuthTypeUse has already cancelled its
        // dialog before calling here.
        Api.getRealPeopleToken(object :Cback<RealPeopleToken>{
            override fun onSuccess(data: RealPeopleToken) {
                runOnUiThread {
                    // Only the verify token goes to RPSDK. The ticketId from the same response
                    // stays captured in the listener, so it can be handed to firstGet once the
                    // audit passes.
                    RPSDK.start(
                        data.data.verifyToken.token,
                        getContext(),
                        object : RPSDK.RPCompletedListener {
                            override fun onAuditResult(
                                audit: RPSDK.AUDIT?,
                                code: String
                            ) {
                                // Only `AUDIT_PASS` submits the ticket. Every other result,
                                // including a null audit, goes to `getAuthMistake` with authType 0
                                // and the returned code.
                                when (audit) {
                                    RPSDK.AUDIT.AUDIT_PASS -> {
                                        firstGet(data.data.ticketId)
                                    }
                                    else -> {
                                        CommonUtils.getAuthMistake(0, code, this@MineAuthActivity)
                                    }
                                }
                            }
                        }
                    )
                }
            }
            override fun onErr(errCode: String, errorDesc: String) {
                runOnUiThread {
                    showErrMsg(errCode, errorDesc)
                }
            }
        })
    }

    /**
     * 实人认证通过后提交 ticket_id
     */
    fun firstGet(ticket_id :String) {
        // A progress dialog covers the submission. On success the activity finishes straight away.
        showProgessDialog(true)
        Api.firstGet(ticket_id,object :Cback<BaseEntity>{
            override fun onSuccess(data: BaseEntity) {
                finish()
            }

            // On failure the dialog is cancelled and the error is shown, and the user stays on the
            // list.
            override fun onErr(errCode: String, errorDesc: String) {
                runOnUiThread {
                    dialogCancel()
                    showErrMsg(errCode, errorDesc)
                }
            }
        })
    }
}
