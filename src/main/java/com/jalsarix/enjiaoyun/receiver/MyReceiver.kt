/*
 * Handles JPush broadcasts by their action string. It logs registration IDs, custom messages,
 * notification arrivals, rich-push callbacks and connection changes. An opened notification starts
 * MainActivity with the broadcast's extras, and any other action is logged as unhandled.
 */
package com.jalsarix.enjiaoyun.receiver

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.jalsarix.enjiaoyun.activity.MainActivity

/**
 * 自定义接收器
 */
class MyReceiver : BroadcastReceiver() {
    val TAG = "JPUSH"

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent is ignored.
        if (intent == null) return
        val bundle = intent.extras
        if ("cn.jpush.android.intent.REGISTRATION" == intent.action) {
            // The handled JPush actions expect extras; if the bundle is missing, the !! throws.
            val regId = bundle!!.getString("cn.jpush.android.REGISTRATION_ID")
            Log.d(TAG, "[MyReceiver] 接收Registration Id : $regId")

        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED" == intent.action) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: ${bundle!!.getString("cn.jpush.android.EXTRA")}")

        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED" == intent.action) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知")

            val notificationId = bundle!!.getInt("cn.jpush.android.NOTIFICATION_ID")
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: $notificationId")

        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED" == intent.action) {
            bundle!!.getString("cn.jpush.android.ALERT")
            // 打开自定义的Activity 设置的哪一个类
            val openIntent = Intent(context, MainActivity::class.java)
            // Passes all extras from the push on, so MainActivity can read the notification data.
            openIntent.putExtras(bundle)
            // A receiver context is not an activity, so NEW_TASK is needed to start one; CLEAR_TOP
            // brings a running MainActivity to the top by closing the activities above it.
            openIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            context?.startActivity(openIntent)
        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK" == intent.action) {
            Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: ${bundle!!.getString("cn.jpush.android.EXTRA")}")

        } else if ("cn.jpush.android.intent.CONNECTION" == intent.action) {
            // Defaults to false when the extra is absent.
            val connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false)
            Log.w(TAG, "[MyReceiver]" + intent.action + " connected state change to " + connected)
        } else {
            Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.action)
        }

    }

    //判断应用是否已经启动
    private fun isRunningForeground(context: Context): Boolean {
        // Compares the package of the top activity in the most recent task with this app's
        // package, and returns true only when they match; an empty task list makes taskInfo[0]
        // throw.
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val taskInfo = activityManager.getRunningTasks(1)
        val topActivity = taskInfo[0].topActivity
        val currentPackageName = topActivity!!.getPackageName()
        return !(currentPackageName == null || currentPackageName != context.getPackageName())
    }
}
