package com.bravofen.launcherguard.sdk

import android.content.Context
import android.net.ConnectivityManager

/**
 * True when the device has a connected network.
 */
fun isNetworkConnected(context: Context): Boolean {
    val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    @Suppress("DEPRECATION")
    return manager.activeNetworkInfo?.isConnected == true
}
