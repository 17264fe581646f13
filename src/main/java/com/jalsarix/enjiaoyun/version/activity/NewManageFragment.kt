package com.jalsarix.enjiaoyun.version.activity

import android.view.View
import com.jalsarix.enjiaoyun.base.BaseFragment

// LEAD-SKELETON: so that the tree compiles; the manage helper writes the real tab.
class NewManageFragment : BaseFragment() {
    override fun initViews() {
        v = View(mContext)
    }
}
