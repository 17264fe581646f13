package com.jalsarix.enjiaoyun.utils

import android.app.Activity
import android.content.Context
import android.os.Process
import java.util.Stack

/**
 * desc : Activity 管理，用于一次结束所有页面、退出应用
 */
class AppManager private constructor() {

  /** 已创建且未销毁的 Activity（BaseActivity 加入和移除） */
  private val activityStack = Stack<Activity>()

  fun addActivity(activity: Activity) {
    activityStack.add(activity)
  }

  fun removeActivity(activity: Activity) {
    activityStack.remove(activity)
  }

  /** 结束所有 Activity */
  fun finishAllActivity() {
    // A copy, because finishing may remove entries from the stack.
    for (activity in ArrayList(activityStack)) {
      if (!activity.isFinishing) activity.finish()
    }
    activityStack.clear()
  }

  /**
   * 退出应用：结束所有 Activity；isBackground 为 false 时同时结束进程
   */
  fun AppExit(context: Context?, isBackground: Boolean) {
    finishAllActivity()
    if (!isBackground) {
      Process.killProcess(Process.myPid())
    }
  }

  companion object {
    private val instance = AppManager()

    fun getAppManager(): AppManager = instance
  }
}
