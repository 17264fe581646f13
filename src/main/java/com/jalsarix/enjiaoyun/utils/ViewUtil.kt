/*
 * Small UI helpers: a 60-second lock-out timer for a verification-code button, bulk visibility and
 * enabled setters for any number of views, and a bottom-anchored year-to-minute date-time picker
 * preset to the current moment.
 */
package com.jalsarix.enjiaoyun.utils

import android.app.Activity
import android.os.CountDownTimer
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.addapp.pickers.common.LineConfig
import cn.addapp.pickers.picker.DateTimePicker
import com.jalsarix.enjiaoyun.R
import java.util.Calendar

/**
 * 验证码按钮倒计时：60 秒内不可再点，结束后恢复"获取验证码"
 */
fun codeCountDown(button: TextView): CountDownTimer {
  button.isEnabled = false
  // Returned already started so the caller can cancel it, for instance when the screen closes; the
  // button stays disabled until onFinish runs.
  return object : CountDownTimer(60000, 1000) {
    override fun onTick(millisUntilFinished: Long) {
      // Integer division drops the fraction, so 59,400 ms left shows 59.
      button.text = "请稍后(" + millisUntilFinished / 1000 + ")"
    }

    override fun onFinish() {
      button.isEnabled = true
      button.text = "获取验证码"
    }
  }.start()
}

/**
 * 关闭全部view
 * @param views views
 */
fun goneViews(vararg views: View) {
  // Called with no views, this loop and the ones below change nothing.
  for (view in views) {
    view.visibility = View.GONE
  }
}

/**
 * 打开全部view
 * @param views views
 */
fun showViews(vararg views: View) {
  for (view in views) {
    view.visibility = View.VISIBLE
  }
}

/**
 * 设置view是否可以点击
 */
fun enabledViews(enable: Boolean, vararg views: View) {
  for (view in views) {
    view.isEnabled = enable
  }
}

/**
 * 设置views不可见
 */
fun invisibleViews(vararg views: View) {
  // Unlike GONE in goneViews, INVISIBLE keeps the view's space in the layout.
  for (view in views) {
    view.visibility = View.INVISIBLE
  }
}
/**
 * 日期时间选择器(年月日时分）
 * @param activity Activity
 * @param listener  OnYearMonthDayTimePickListener
 */
fun onYearMonthDayTimePicker(activity: Activity, listener: DateTimePicker.OnYearMonthDayTimePickListener) {
  val picker = DateTimePicker(activity, 3)
  picker.setActionButtonTop(true)
  picker.setDateRangeStart(2010, 12, 31)
  picker.setDateRangeEnd(2035, 12, 31)
  // Calendar.MONTH counts from 0, so the +1 turns January into 1 for the picker.
  picker.setSelectedItem(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH) + 1,
      Calendar.getInstance().get(Calendar.DAY_OF_MONTH), Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE))
  picker.setCanLinkage(false)
  picker.setTitleText("请选择")
  picker.setWeightEnable(true)
  picker.setGravity(Gravity.BOTTOM)
  val lineConfig = LineConfig()
  lineConfig.color = ContextCompat.getColor(activity, R.color.home)
  lineConfig.alpha = 120
  picker.setLineConfig(lineConfig)
  picker.setOnDateTimePickListener(listener)
  picker.show()
}
