/*
 * Splash screen that waits one second and then opens the main screen when a saved token loads, or
 * the login screen otherwise, finishing itself either way. The delayed step runs through a Handler
 * that onDestroy clears. loadDataTask holds a switch-driven routing path that picks an H5 page or
 * the main screen from a server list.
 */
package com.jalsarix.enjiaoyun.activity

import android.content.Intent
import android.os.Handler
import android.view.View
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.base.BaseActivity
import com.jalsarix.enjiaoyun.interfaces.Cback
import com.jalsarix.enjiaoyun.net.Api
import com.jalsarix.enjiaoyun.utils.CommonUtils
import com.jalsarix.enjiaoyun.version.SystemType
import com.jalsarix.enjiaoyun.version.activity.BrochurePageActivity
import com.jalsarix.enjiaoyun.version.entity.GeneralSwitchEntity

class WelcomeActivity : BaseActivity() {
    /**
     * Created with the activity, so the posted runnable runs on the looper of the thread that
     * built it.
     */
    private val handler = Handler()

    override fun initViews() {
        setContentView(R.layout.activity_welcome)
        // 如果不是第一个activity,而且又是从桌面启动的,关闭自身
        if (!isTaskRoot) {
            // Only a launcher-style relaunch into an existing task is dropped; other non-root
            // starts still go through the splash.
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == intent.action) {
                finish()
                return
            }
        }
            // Returning right after finish() keeps this from being scheduled on an activity that
            // is already closing.
            handler.postDelayed(
                    {
                        if (CommonUtils.loadToken()) {
                            //登录成功
                            startActivity(Intent(context, MainActivity::class.java))
                        } else {
                            //未登录
                            startActivity(Intent(context, LoginActivity::class.java))
                        }
                        // Finishing after the start keeps back navigation from returning to the
                        // splash.
                        finish()
                    }, 1000)


    }

    override fun onDestroy() {
        // Leaving during the splash drops the pending start.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun clickButton(v: View) {
        // No view ids are handled, so clicks do nothing here.
        when (v.id) {
        }
    }

    private fun loadDataTask() {
        Api.getGeneralSwitch(object : Cback<GeneralSwitchEntity> {
            override fun onSuccess(data: GeneralSwitchEntity) {
                // Activity starts and finish() are done on the UI thread.
                runOnUiThread {
                    // A null or empty list starts nothing, so the splash stays open.
                    if (data.data != null && data.data.isNotEmpty()) {
                        for (bean in data.data) {
                            if (bean.appId == CommonUtils.appId) {
                                if (bean.type == SystemType.H5.value) {
                                    // The H5 page is started second, so it sits above the brochure
                                    // page and back from it lands on the brochure.
                                    startActivity(Intent(context, BrochurePageActivity::class.java))
                                    startActivity(Intent(context, PublicH5Activity::class.java).putExtra("url", bean.url).putExtra("title", bean.title))
                                } else {
                                    startActivity(Intent(context, MainActivity::class.java))
                                }
                                finish()
                            }
                        }
                    }
                }
            }

            override fun onErr(errCode: String, errorDesc: String) {
                runOnUiThread { showErrMsg(errCode, errorDesc) }
            }
        })
    }

}
