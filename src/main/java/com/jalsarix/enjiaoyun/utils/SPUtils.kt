package com.jalsarix.enjiaoyun.utils

import android.content.Context

/**
 * desc : SharedPreferences 工具类，按默认值的类型存取
 */
class SPUtils private constructor() {

  companion object {
    /** 保存在手机里面的文件名 */
    private const val FILE_NAME = "share_data"

    private fun sp(context: Context) = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    /**
     * 保存数据，按 value 的类型选择写法；null 删除该键，读取时回到默认值
     */
    fun put(context: Context, key: String, value: Any?) {
      val editor = sp(context).edit()
      when (value) {
        null -> editor.remove(key)
        is String -> editor.putString(key, value)
        is Int -> editor.putInt(key, value)
        is Boolean -> editor.putBoolean(key, value)
        is Float -> editor.putFloat(key, value)
        is Long -> editor.putLong(key, value)
        else -> editor.putString(key, value.toString())
      }
      editor.apply()
    }

    /**
     * 读取数据，返回与默认值同类型的值（调用处转换类型）
     */
    operator fun get(context: Context, key: String, defaultObject: Any): Any {
      val sp = sp(context)
      return when (defaultObject) {
        is String -> sp.getString(key, defaultObject) ?: defaultObject
        is Int -> sp.getInt(key, defaultObject)
        is Boolean -> sp.getBoolean(key, defaultObject)
        is Float -> sp.getFloat(key, defaultObject)
        is Long -> sp.getLong(key, defaultObject)
        else -> sp.getString(key, null) ?: defaultObject
      }
    }
  }
}
