/*
 * Wraps a title in a SpannableStringBuilder with one black foreground span from index 0 to its
 * length. An empty title gets a zero-length span.
 */
package com.bravofen.launcherguard.sdk

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan

fun getTitleColor(title: String): SpannableStringBuilder {
    val blackSpan = ForegroundColorSpan(Color.BLACK)
    val builder = SpannableStringBuilder(title)
    builder.setSpan(
        blackSpan,
        0,
        title.length,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    return builder
}
