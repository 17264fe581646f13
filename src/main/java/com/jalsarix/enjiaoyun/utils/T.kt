/*
 * Shows Android toasts through static calls on the companion object, with short, long or
 * caller-given duration, from either text or a string resource id. Each method checks the isShow
 * switch first and does nothing when it is false.
 */
package com.jalsarix.enjiaoyun.utils

import android.content.Context
import android.widget.Toast

/**
 * desc : Toast 工具类
 */

class T private constructor() {

  /**
   * Thrown even though the constructor is private, so an instance made by reflection also fails.
   */
  init {
    throw UnsupportedOperationException("cannot be instantiated")
  }

  companion object {

    /**
     * Private and assigned nowhere in this class, so every call here shows its toast.
     */
    private var isShow = true

    /** Short duration  */
    fun showShort(context: Context, message: CharSequence) {
      if (isShow) Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /** Short duration  */
    fun showShort(context: Context, message: Int) {
      if (isShow) Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /** Long duration  */
    fun showLong(context: Context, message: CharSequence) {
      if (isShow) Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    /** Long duration  */
    fun showLong(context: Context, message: Int) {
      if (isShow) Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    /** custom duration  */
    fun show(context: Context, message: CharSequence, duration: Int) {
      if (isShow) Toast.makeText(context, message, duration).show()
    }

    /** custom duration  */
    fun show(context: Context, message: Int, duration: Int) {
      if (isShow) Toast.makeText(context, message, duration).show()
    }
  }
}
