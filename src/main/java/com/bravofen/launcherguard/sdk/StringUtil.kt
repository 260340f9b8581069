/*
 * Turns HTML into plain text, choosing the API by platform version.
 */
package com.bravofen.launcherguard.sdk

import android.os.Build
import android.text.Html

fun getSpannedText(text: String): String {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT).toString()
    } else {
        @Suppress("DEPRECATION")
        Html.fromHtml(text).toString()
    }
}
