package com.jalsarix.enjiaoyun.utils

import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager

/**
 * desc : 网络状态
 */
object NetUtil {

  /** 当前是否有可用的网络连接 */
  fun isNetConnected(context: Context): Boolean {
    val info = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
    return info != null && info.isConnected
  }

  /** 网络类型："wifi"、"2G"/"3G"/"4G"/"5G"，无网络为 "none"（随请求头 nettype 上报） */
  fun getNetworkState(context: Context): String {
    val info = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
    if (info == null || !info.isConnected) return "none"
    if (info.type != ConnectivityManager.TYPE_MOBILE) return info.typeName.lowercase()
    return when (info.subtype) {
      TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA,
      TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN -> "2G"
      TelephonyManager.NETWORK_TYPE_LTE -> "4G"
      TelephonyManager.NETWORK_TYPE_NR -> "5G"
      else -> "3G"
    }
  }
}
