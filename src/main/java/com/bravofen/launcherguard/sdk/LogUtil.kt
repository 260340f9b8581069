package com.bravofen.launcherguard.sdk

// Logging hooks; they write nothing.
fun d(text: String) {
}

fun e(text: String) {
}
