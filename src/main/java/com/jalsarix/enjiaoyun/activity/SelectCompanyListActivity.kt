/*
 * Lists partner companies matching the typed name, filtered by the city passed in, and submits the
 * one tapped. The "add" extra picks the flow. When it is empty, the delivery form is shown,
 * prefilled with the stored mobile, and all three fields are needed before Api.submitUserInfo.
 * When it is set, tapping a company sends Api.getUserApply directly. Both flows finish through
 * Submitted, which notifies the H5 page on the bus and, only in the registration flow, opens
 * MainActivity first.
 */
package com.jalsarix.enjiaoyun.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalsarix.enjiaoyun.MyApplication
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.adapter.CommonAdapter
import com.jalsarix.enjiaoyun.adapter.ViewHolder
import com.jalsarix.enjiaoyun.base.BaseActivity
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.entity.HotCityEntity
import com.jalsarix.enjiaoyun.entity.RegCompanyEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import com.jalsarix.enjiaoyun.net.Api
import com.jalsarix.enjiaoyun.utils.SPUtils
import kotlinx.android.synthetic.main.activity_select_company_list.*

/**
 * 选择企业：按名称搜索合作企业，点选一家提交。
 * "add" 为空时是注册流程（岗位选择之后，带 post_id 和城市 city_id）：连同证书领取信息一起 submitUserInfo，
 * 完成后回到首页；否则（"add" 我的认证添加公司，"openBindingCompany" H5 绑定企业）申请加入该企业（getUserApply）。
 * 成功后都通知 H5 页（LiveEventBus "openBindingCompany"）。
 */
class SelectCompanyListActivity : BaseActivity() {
    private var postId = ""
    private var city: HotCityEntity.DataBean? = null
    private var add = ""
    // This is the adapter's backing list. It is cleared and refilled in place, then notified, so
    // the adapter keeps the same reference.
    private val companies = ArrayList<RegCompanyEntity.DataBean>()
    private lateinit var adapter: CommonAdapter<RegCompanyEntity.DataBean>

    override fun initViews() {
        setContentView(R.layout.activity_select_company_list)
        tvTitle.text = "选择企业"
        postId = intent.getStringExtra("post_id") ?: ""
        // This is null when the extra is absent, and then the search is sent with a null city id.
        city = intent.getSerializableExtra("city_id") as HotCityEntity.DataBean?
        add = intent.getStringExtra("add") ?: ""
        if (add.isEmpty()) {
            layout_company_express.visibility = View.VISIBLE
            // The stored "mobile" value prefills the phone field, or "" when nothing is stored.
            et_user_phone.setText(SPUtils[MyApplication.appContext, "mobile", ""] as String)
        }
        adapter = object : CommonAdapter<RegCompanyEntity.DataBean>(context, companies, R.layout.item_select_company) {
            override fun convert(helper: ViewHolder, item: RegCompanyEntity.DataBean) {
                (helper.convertView as TextView).text = item.companyName
            }
        }
        lv_company.adapter = adapter
        // position indexes companies directly, which holds because the adapter displays this same
        // list.
        lv_company.setOnItemClickListener { _, _, position, _ -> choose(companies[position]) }
        getRegCompany()
    }

    override fun clickButton(v: View) {
        when (v.id) {
            R.id.back -> finish()
            R.id.tv_company_search -> getRegCompany()
        }
    }

    /** 搜索企业：名称为空时列出（该城市的）全部合作企业 */
    private fun getRegCompany() {
        showProgessDialog(true)
        // The name field is sent untrimmed. When there is no city, the city argument is null
        // rather than a string.
        Api.getRegCompany(et_company_name.text.toString(), city?.cityId?.toString(), object : Cback<RegCompanyEntity> {
            override fun onSuccess(data: RegCompanyEntity) {
                runOnUiThread {
                    dialogCancel()
                    companies.clear()
                    // A null data field leaves the list empty, which shows the no-data layout
                    // below.
                    data.data?.let { companies.addAll(it) }
                    adapter.notifyDataSetChanged()
                    layout_no_data.visibility = if (companies.isEmpty()) View.VISIBLE else View.GONE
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

    private fun choose(company: RegCompanyEntity.DataBean) {
        // A non-empty add skips the delivery form checks entirely.
        if (add.isNotEmpty()) {
            showProgessDialog(true)
            Api.getUserApply(company.companyId, Submitted("申请已提交"))
            return
        }
        val recipients = et_user_recipients.text.toString()
        val phone = et_user_phone.text.toString()
        val direction = et_user_direction.text.toString()
        // The fields are checked in order and only the first missing one is reported. Values are
        // not trimmed, so text that is only spaces passes.
        when {
            recipients.isEmpty() -> showMessage("请填写收件人")
            phone.isEmpty() -> showMessage("请填写联系电话")
            direction.isEmpty() -> showMessage("请填写详细地址")
            else -> {
                showProgessDialog(true)
                Api.submitUserInfo(city?.cityId.toString(), postId, company.companyId, recipients, phone, direction,
                    Submitted("提交成功"))
            }
        }
    }

    /** 提交成功：通知 H5 页并关闭；注册流程回到首页 */
    private inner class Submitted(private val message: String) : Cback<BaseEntity> {
        /**
         * As an inner class, it reads add when the answer arrives, so one class serves both flows.
         */
        override fun onSuccess(data: BaseEntity) {
            runOnUiThread {
                dialogCancel()
                showMessage(message)
                // The payload "1" is posted in both flows.
                LiveEventBus.get("openBindingCompany", String::class.java).post("1")
                if (add.isEmpty()) {
                    // In the registration flow, MainActivity opens with page "1" before this
                    // screen closes.
                    startActivity(Intent(context, MainActivity::class.java).putExtra("page", "1"))
                }
                finish()
            }
        }

        override fun onErr(errCode: String, errorDesc: String) {
            runOnUiThread {
                dialogCancel()
                showErrMsg(errCode, errorDesc)
            }
        }
    }
}
