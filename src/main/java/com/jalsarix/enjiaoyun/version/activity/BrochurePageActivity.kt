/*
 * Loads the service range once when the screen is built and shows each service as a row with its
 * title and rounded picture. Tapping a row hands that service to CommonUtils.goToService. The one
 * general index request fills two lists: the services list, which the adapter reads directly, and
 * the tips list, which only the tips button uses to open ServiceDialog.
 */
package com.jalsarix.enjiaoyun.version.activity

import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.adapter.CommonAdapter
import com.jalsarix.enjiaoyun.adapter.ViewHolder
import com.jalsarix.enjiaoyun.base.BaseActivity
import com.jalsarix.enjiaoyun.dialog.ServiceDialog
import com.jalsarix.enjiaoyun.interfaces.Cback
import com.jalsarix.enjiaoyun.net.Api
import com.jalsarix.enjiaoyun.utils.CommonUtils
import com.jalsarix.enjiaoyun.utils.Utils
import com.jalsarix.enjiaoyun.version.entity.GeneralIndexEntity

/**
 * 服务范围：列出可进入的服务，点击进入该服务；服务说明在 ServiceDialog 里。
 */
class BrochurePageActivity : BaseActivity() {
    /**
     * The adapter is built on this same list, so the list is refilled in place and never replaced.
     */
    private val services = ArrayList<GeneralIndexEntity.DataBeanX.RangeOfServicesBean>()
    /**
     * Stays null until the index request succeeds. A failed request leaves it null, and the tips
     * button then does nothing.
     */
    private var tips: List<GeneralIndexEntity.DataBeanX.RangeOfServicesTipBean>? = null
    private lateinit var adapter: CommonAdapter<GeneralIndexEntity.DataBeanX.RangeOfServicesBean>

    override fun initViews() {
        setContentView(R.layout.activity_brochure_page)
        adapter = object : CommonAdapter<GeneralIndexEntity.DataBeanX.RangeOfServicesBean>(context, services, R.layout.item_brochure_service) {
            override fun convert(helper: ViewHolder, item: GeneralIndexEntity.DataBeanX.RangeOfServicesBean) {
                val view = helper.convertView
                view.findViewById<TextView>(R.id.tv_brochure_title).text = item.title
                Utils.loadRoundImage(context, 4, item.img, R.mipmap.home_new_pic, view.findViewById<ImageView>(R.id.iv_brochure_img))
                view.setOnClickListener { CommonUtils.goToService(item, this@BrochurePageActivity) }
            }
        }
        findViewById<ListView>(R.id.brochure_list).adapter = adapter
        getGeneralIndex()
    }

    private fun getGeneralIndex() {
        showProgessDialog(true)
        Api.getGeneralIndex(object : Cback<GeneralIndexEntity> {
            override fun onSuccess(data: GeneralIndexEntity) {
                runOnUiThread {
                    dialogCancel()
                    // Clearing first keeps a second answer from adding duplicate rows to the ones
                    // already shown.
                    services.clear()
                    services.addAll(data.data.rangeOfServices)
                    tips = data.data.rangeOfServicesTip
                    // Needed after changing the shared list; without it the ListView keeps drawing
                    // the old row count.
                    adapter.notifyDataSetChanged()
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

    override fun clickButton(v: View) {
        when (v.id) {
            // The tips arrive with the services; before that there is nothing to show.
            R.id.tv_brochure_tips -> tips?.let {
                // The dialog factory takes an ArrayList, so the received list is copied into one.
                ServiceDialog.newInstance(ArrayList(it)).show(supportFragmentManager, "service")
            }
        }
    }
}
