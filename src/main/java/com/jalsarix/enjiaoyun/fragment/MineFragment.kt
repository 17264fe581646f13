/*
 * Shows the user's profile on the Mine tab and opens the personal screens and logout from it.
 * initViews first fills in the name, mobile and avatar from stored preferences. Then onResume,
 * when a token is loaded, fetches the profile from the server and overwrites them. It also keeps
 * the company name and status in fields that the company row passes on. Both server callbacks
 * switch to the UI thread before touching views, and local user data is cleared only after the
 * server's logout call succeeds.
 */
package com.jalsarix.enjiaoyun.fragment

import android.content.Intent
import com.jalsarix.enjiaoyun.MyApplication
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.activity.AddJobActivity
import com.jalsarix.enjiaoyun.activity.CityPickerActivity
import com.jalsarix.enjiaoyun.activity.LoginActivity
import com.jalsarix.enjiaoyun.activity.MyOrderListActivity
import com.jalsarix.enjiaoyun.activity.SetAddressActivity
import com.jalsarix.enjiaoyun.activity.SetCompanyActivity
import com.jalsarix.enjiaoyun.activity.WoYaoXueXiActivity
import com.jalsarix.enjiaoyun.activity.WorkExperienceActivity
import com.jalsarix.enjiaoyun.base.BaseFragment
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.entity.UserInfoEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import com.jalsarix.enjiaoyun.net.Api
import com.jalsarix.enjiaoyun.utils.CommonUtils
import com.jalsarix.enjiaoyun.utils.SPUtils
import com.jalsarix.enjiaoyun.utils.Utils
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.fragment_mine.view.*

/**
 * 我的：用户信息、个人入口、退出登录
 */
class MineFragment : BaseFragment() {
    // Empty until getUserInfo succeeds, so a click on the company row before then sends empty
    // extras.
    private var companyName = ""
    private var companyStatus = ""

    override fun initViews() {
        v = inflater.inflate(R.layout.fragment_mine, null, false)
        // the profile the login stored shows at once; the server's copy replaces it in onResume
        showUser(SPUtils.get(MyApplication.appContext, "userName", "") as String,
                SPUtils.get(MyApplication.appContext, "mobile", "") as String,
                SPUtils.get(MyApplication.appContext, "headPic", "") as String)
        v.ll_mine_study.setOnClickListener { open(WoYaoXueXiActivity::class.java) }
        v.ll_mine_order.setOnClickListener { open(MyOrderListActivity::class.java) }
        v.ll_mine_work.setOnClickListener { open(WorkExperienceActivity::class.java) }
        v.ll_mine_job.setOnClickListener { open(AddJobActivity::class.java) }
        v.ll_mine_post.setOnClickListener { startActivity(Intent(mContext, CityPickerActivity::class.java).putExtra("add", "add")) }
        v.ll_mine_address.setOnClickListener { open(SetAddressActivity::class.java) }
        v.ll_mine_company.setOnClickListener {
            // companyStatus goes out under the "type" extra, the key the company screen reads for
            // the binding's state.
            startActivity(Intent(mContext, SetCompanyActivity::class.java)
                    .putExtra("companyStr", companyName).putExtra("type", companyStatus))
        }
        v.tv_mine_logout.setOnClickListener { logout() }
    }

    override fun onResume() {
        super.onResume()
        // Runs each time the fragment comes back into view, so the profile is fetched again each
        // time; with no token nothing is fetched and the stored values stay shown.
        if (CommonUtils.loadToken()) getUserInfo()
    }

    private fun open(cls: Class<*>) {
        startActivity(Intent(mContext, cls))
    }

    private fun showUser(name: String, mobile: String, headPic: String) {
        v.tv_mine_name.text = name
        v.tv_mine_mobile.text = mobile
        Utils.loadRoundImage(mContext, 32, headPic, R.mipmap.mine_touxiang_pic, v.iv_mine_head)
    }

    private fun getUserInfo() {
        Api.userInfo(object : Cback<UserInfoEntity> {
            override fun onSuccess(data: UserInfoEntity) {
                // The callback changes views, so all of its work is posted to the UI thread.
                mActivity.runOnUiThread {
                    val user = data.data
                    // Null company fields become "" so the text view and the intent extras never
                    // receive null.
                    companyName = user.companyName ?: ""
                    companyStatus = user.companyStatus ?: ""
                    v.tv_mine_company.text = companyName
                    showUser(user.userName, user.mobile, user.headPic)
                }
            }

            override fun onErr(errCode: String, errorDesc: String) {
                mActivity.runOnUiThread { showErrMsg(errCode, errorDesc) }
            }
        })
    }

    /** The server drops the token first; then the local token and the push alias go, and the login screen opens. */
    private fun logout() {
        Api.logout(object : Cback<BaseEntity> {
            override fun onSuccess(data: BaseEntity) {
                mActivity.runOnUiThread {
                    CommonUtils.uninstallUser()
                    CommonUtils.deleteJpushAlias(mContext)
                    MobclickAgent.onProfileSignOff()
                    // NEW_TASK together with CLEAR_TASK empties the back stack, so Back from the
                    // login screen cannot return to this logged-out screen.
                    startActivity(Intent(mContext, LoginActivity::class.java)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                }
            }

            override fun onErr(errCode: String, errorDesc: String) {
                // On failure nothing local is cleared and the user stays logged in.
                mActivity.runOnUiThread { showErrMsg(errCode, errorDesc) }
            }
        })
    }
}
