package com.jalsarix.enjiaoyun.utils

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan

/**
 * desc : 拼接带样式的文字，样式作用于最近一次 append 的文字
 */
class SpanUtils {
  private val builder = SpannableStringBuilder()
  private var start = 0

  fun append(text: CharSequence): SpanUtils {
    start = builder.length
    builder.append(text)
    return this
  }

  /** 设置前景色 */
  fun setForegroundColor(color: Int): SpanUtils {
    builder.setSpan(ForegroundColorSpan(color), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    return this
  }

  fun create(): SpannableStringBuilder = builder
}
