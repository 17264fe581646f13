package com.jalsarix.enjiaoyun.utils

import android.content.Context
import android.content.res.Resources

/**
 * desc : 屏幕尺寸与单位换算
 */
object ScreenUtil {

  /** dp 转 px（四舍五入）；没有 Context 时按系统密度算 */
  fun dp2px(context: Context?, dpValue: Float): Int {
    val scale = (context?.resources ?: Resources.getSystem()).displayMetrics.density
    return (dpValue * scale + 0.5f).toInt()
  }

  fun dp2px(context: Context?, dpValue: Int): Int = dp2px(context, dpValue.toFloat())

  /** 屏幕宽度（px） */
  fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}
