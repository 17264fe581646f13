package com.jalsarix.enjiaoyun.activity

import android.view.View
import com.jalsarix.enjiaoyun.base.BaseActivity

// LEAD-SKELETON: so that the tree compiles; the manage helper writes the real screen.
class AttendeesActivity : BaseActivity() {
    override fun initViews() {
    }

    override fun clickButton(v: View) {
    }
}
