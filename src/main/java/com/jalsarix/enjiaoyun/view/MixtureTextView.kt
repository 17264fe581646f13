package com.jalsarix.enjiaoyun.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * The question text of an exam or practice page (setText with the question's subject); the
 * question picture shows below it in its own view.
 */
class MixtureTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs)
