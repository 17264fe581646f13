/*
 * Starts the app as a device would, with Robolectric as the host: the backend stand-in (stubs/backend) comes up,
 * then the launcher activity (WelcomeActivity); after the splash it prints the screen the app went to and the
 * texts it shows. Run by the README's start command (mvn -B test -Dtest=AppLauncher ...).
 */
package com.jalsarix.enjiaoyun.launcher

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalsarix.enjiaoyun.activity.WelcomeActivity
import com.jalsarix.enjiaoyun.backend.BackendServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    @Test
    fun start() {
        BackendServer().use {
            val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
            println("started: ${welcome.javaClass.simpleName}")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
            val next = shadowOf(welcome).nextStartedActivity ?: error("the splash went nowhere")
            val screen = Class.forName(next.component!!.className).asSubclass(android.app.Activity::class.java)
            val activity = Robolectric.buildActivity(screen, next).setup().get()
            repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
            println("screen: ${activity.javaClass.simpleName}")
            texts(activity.window.decorView).forEach { println("  $it") }
        }
    }

    private fun texts(view: View): List<String> {
        if (view.visibility != View.VISIBLE) return emptyList()
        val out = ArrayList<String>()
        if (view is TextView && view.text.isNotEmpty()) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) out.addAll(texts(view.getChildAt(i)))
        return out
    }
}
