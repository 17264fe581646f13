/*
 * Builds the management tab from one request: a top picture, then under each group name a row per
 * item with icon, title and explanation. The request runs when the tab becomes visible while
 * resumed and logged in, and every answer rebuilds the group views from scratch. Tapping an app
 * item swaps the scroll view for a child fragment in the module frame and shows a back button;
 * closeModule reverses those steps.
 */
package com.jalsarix.enjiaoyun.version.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.activity.PublicH5Activity
import com.jalsarix.enjiaoyun.base.BaseFragment
import com.jalsarix.enjiaoyun.fragment.ManageChildClassFragment
import com.jalsarix.enjiaoyun.fragmentt.JobWantedFragment
import com.jalsarix.enjiaoyun.interfaces.Cback
import com.jalsarix.enjiaoyun.net.Api
import com.jalsarix.enjiaoyun.utils.CommonUtils
import com.jalsarix.enjiaoyun.utils.goneViews
import com.jalsarix.enjiaoyun.utils.showViews
import com.jalsarix.enjiaoyun.version.SystemType
import com.jalsarix.enjiaoyun.version.entity.GeneralManage
import com.jalsarix.enjiaoyun.version.entity.GeneralManageEntity
import com.jalsarix.enjiaoyun.version.entity.ManageItemBean

/**
 * Management tab: the top picture and the groups of items from one general management request.
 * An h5 item opens its page; an app item shows the native module its model names in place of the
 * items, until the title bar's back closes it.
 */
class NewManageFragment : BaseFragment() {

    override fun initViews() {
        // Every later findViewById in this fragment searches the layout inflated here, so it must
        // exist before bindData or openItem run.
        v = inflater.inflate(R.layout.fragment_new_manage, null, false)
        // Wired once here; the back button is only visible while a module is open.
        v.findViewById<TextView>(R.id.tv_manage_back).setOnClickListener { closeModule() }
    }

    /**
     * The tab loads each time it comes into view, and only with a token: the pages are created
     * together at start, before anyone has logged in.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // isResumed keeps the request from starting when the hint changes before the fragment is
        // running; onResume covers that case.
        if (isVisibleToUser && isResumed && CommonUtils.loadToken()) {
            getGeneralManage()
        }
    }

    override fun onResume() {
        super.onResume()
        // Covers returning to a tab that was already visible, such as coming back from an item's
        // H5 page.
        if (userVisibleHint && CommonUtils.loadToken()) {
            getGeneralManage()
        }
    }

    private fun getGeneralManage() {
        Api.getGeneralManage(object : Cback<GeneralManageEntity> {
            override fun onSuccess(data: GeneralManageEntity) {
                // activity is null once the fragment is detached, and the answer is then dropped.
                activity?.runOnUiThread {
                    bindData(data.data)
                }
            }

            override fun onErr(errCode: String, errorDesc: String) {
                activity?.runOnUiThread {
                    showErrMsg(errCode, errorDesc)
                }
            }
        })
    }

    /** Replaces the groups with the answer's, each item a row under its group's name. */
    private fun bindData(manage: GeneralManage) {
        Glide.with(mContext).load(manage.topPic).error(R.mipmap.home_new_pic).into(v.findViewById(R.id.iv_manage_top))
        val groups = v.findViewById<LinearLayout>(R.id.layout_manage_groups)
        // Removing the old groups first lets repeated loads replace them instead of stacking
        // copies.
        groups.removeAllViews()
        for (group in manage.display) {
            val groupView = inflater.inflate(R.layout.item_manage_group, groups, false)
            groupView.findViewById<TextView>(R.id.tv_manage_group).text = group.group
            val items = groupView.findViewById<LinearLayout>(R.id.layout_manage_items)
            for (item in group.item) {
                val itemView = inflater.inflate(R.layout.item_manage_item, items, false)
                itemView.findViewById<TextView>(R.id.tv_manage_item).text = item.title
                itemView.findViewById<TextView>(R.id.tv_manage_explain).text = item.explain
                Glide.with(mContext).load(item.icon).error(R.mipmap.ic_launcher).into(itemView.findViewById<ImageView>(R.id.iv_manage_icon))
                itemView.setOnClickListener { openItem(item) }
                items.addView(itemView)
            }
            groups.addView(groupView)
        }
    }

    private fun openItem(item: ManageItemBean) {
        // An H5 item never reaches the module switch below; it only opens PublicH5Activity with
        // its url and title.
        if (item.type == SystemType.H5.value) {
            startActivity(Intent(context, PublicH5Activity::class.java).putExtra("url", item.url).putExtra("title", item.title))
            return
        }
        // model "before" is the pre-shift meetings, "jobs" the job list
        val module: Fragment = when (item.model) {
            "before" -> ManageChildClassFragment.newInstance()
            "jobs" -> JobWantedFragment()
            else -> {
                showMessage("该功能暂未开放")
                // Returning here leaves the list showing and the title unchanged.
                return
            }
        }
        // commitNow attaches the module at once, before its frame is made visible; replace drops
        // any module already in the frame.
        childFragmentManager.beginTransaction().replace(R.id.fl_manage_module, module).commitNow()
        v.findViewById<TextView>(R.id.tv_manage_title).text = item.title
        goneViews(v.findViewById(R.id.sv_manage))
        showViews(v.findViewById(R.id.fl_manage_module), v.findViewById(R.id.tv_manage_back))
    }

    private fun closeModule() {
        // Only a present module is removed; the view switching below runs either way.
        childFragmentManager.findFragmentById(R.id.fl_manage_module)?.let {
            childFragmentManager.beginTransaction().remove(it).commitNow()
        }
        v.findViewById<TextView>(R.id.tv_manage_title).text = getString(R.string.manage_tab_title)
        goneViews(v.findViewById(R.id.fl_manage_module), v.findViewById(R.id.tv_manage_back))
        showViews(v.findViewById(R.id.sv_manage))
    }
}
