/*
 * Shows an ad image for a number of seconds and counts down on the skip button. initViews loads
 * the image, sets count from "time" and runs tick once directly. tick then reposts itself on the
 * main-thread handler every second and finishes the activity once count reaches 0. For example,
 * time 3 shows 3, 2, 1 at one-second steps and closes about 3 s after start. A time of 0 or less
 * closes the screen at once. onDestroy removes any pending tick.
 */
package com.jalsarix.enjiaoyun.activity

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.base.BaseActivity

/**
 * 启动广告页：图片显示 time 秒后关闭，可跳过，点击图片打开广告页面
 */
class SplashActivity : BaseActivity() {

    companion object {
        fun start(context: Context, img: String?, title: String?, url: String?, time: Int) {
            context.startActivity(Intent(context, SplashActivity::class.java).putExtra("img", img)
                    .putExtra("title", title).putExtra("url", url).putExtra("time", time))
        }
    }

    private var count = 0
    private val handler = Handler(Looper.getMainLooper())

    /** Shows the seconds left on the skip button once a second, and closes when none are left. */
    private val tick = object : Runnable {
        override fun run() {
            if (count <= 0) {
                finish()
                return
            }
            findViewById<TextView>(R.id.tv_splash_skip).text = getString(R.string.account_skip, count)
            count--
            handler.postDelayed(this, 1000)
        }
    }

    override fun initViews() {
        setContentView(R.layout.activity_splash)
        Glide.with(this).load(intent.getStringExtra("img")).into(findViewById<ImageView>(R.id.iv_splash))
        // The default is 3 seconds when the extra is absent.
        count = intent.getIntExtra("time", 3)
        tick.run()
    }

    override fun clickButton(v: View) {
        when (v.id) {
            R.id.tv_splash_skip -> finish()
            R.id.iv_splash -> {
                val url = intent.getStringExtra("url")
                // Tapping an image that has no url does nothing, and the countdown continues.
                if (!url.isNullOrEmpty()) {
                    startActivity(Intent(context, PublicH5Activity::class.java).putExtra("url", url)
                            .putExtra("title", intent.getStringExtra("title")))
                    finish()
                }
            }
        }
    }

    override fun onDestroy() {
        // Removing the pending tick stops it from updating the view or calling finish after the
        // activity is destroyed.
        handler.removeCallbacks(tick)
        super.onDestroy()
    }
}
