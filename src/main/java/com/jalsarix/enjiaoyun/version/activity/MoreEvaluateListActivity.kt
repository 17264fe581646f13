package com.jalsarix.enjiaoyun.version.activity

import android.view.View
import com.jalsarix.enjiaoyun.base.BaseActivity

// LEAD-SKELETON: so that the tree compiles; the video helper writes the real screen.
class MoreEvaluateListActivity : BaseActivity() {
    override fun initViews() {
    }

    override fun clickButton(v: View) {
    }
}
