package com.jalsarix.enjiaoyun.version.activity

import android.view.View
import com.jalsarix.enjiaoyun.base.BaseActivity

// LEAD-SKELETON: so that the tree compiles; the home helper writes the real screen.
class BrochurePageActivity : BaseActivity() {
    override fun initViews() {
    }

    override fun clickButton(v: View) {
    }
}
