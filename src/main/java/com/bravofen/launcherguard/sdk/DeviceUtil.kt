/*
 * Offers device helpers: a persistent random identifier kept in an external-storage file, the
 * status bar height, and launching or locating other apps. setSerialNumber must run before
 * getSerialNumber, which returns the shared private field and gives null until then.
 */
package com.bravofen.launcherguard.sdk

import android.app.ActivityManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

import com.bravofen.launcherguard.R
import com.bravofen.launcherguard.activity.BaseActivity

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import java.util.UUID

private const val CONFIG_FILE_PATH = "idenfit.bin"

fun setSerialNumber(context: Context) {
    // Without the required permissions the file is not touched, and serialNumber keeps its
    // previous value.
    if (!hasPermissions(context, REQUIRED_PERMISSION_LIST)) {
        e("************ WARNING::: $CONFIG_FILE_PATH (Permission denied) *************")
        return
    }
    val file = File(getExternalFile(), CONFIG_FILE_PATH)
    if (file.exists()) {
        try {
            // Only the first line is read, so an empty file yields null.
            BufferedReader(FileReader(file)).use { br ->
                serialNumber = br.readLine()
            }
        } catch (e: IOException) {
            e(e.message.toString())
        }
    } else {
        // A new random UUID is generated and written, so later runs read the same value back from
        // the file.
        serialNumber = UUID.randomUUID().toString()
        try {
            BufferedWriter(FileWriter(file)).use { bw ->
                bw.write(serialNumber!!)
                bw.flush()
            }
        } catch (e: IOException) {
            e(e.message.toString())
        }
    }
}

private var serialNumber: String? = null

fun getSerialNumber(): String? {
    return serialNumber
}

fun getStatusBarHeight(context: Context): Int {
    val resources = context.resources
    // The platform dimension is looked up by name. getIdentifier returns 0 when the name is
    // absent, so height stays 0.
    val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
    var height = 0
    if (resourceId > 0) {
        height = resources.getDimensionPixelSize(resourceId)
    }
    return height
}

/**
 * 访问Google Play商店
 */
fun openGooglePlayMarket(context: Context, packageName: String) {
    val uri: Uri = Uri.parse("market://details?id=$packageName")
    val goToMarket = Intent(Intent.ACTION_VIEW, uri)
    goToMarket.addFlags(
        Intent.FLAG_ACTIVITY_NO_HISTORY or
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK
    )
    // Tries the market scheme first; if no activity handles it, this falls back to the https store
    // page.
    try {
        context.startActivity(goToMarket)
    } catch (e: ActivityNotFoundException) {
        context.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)
            )
        )
    }
}

fun checkOpenApp(baseActivity: BaseActivity, appPackage: String) {
    // A null launch intent means there is no launchable app, and the dialog's callback then opens
    // the store listing for that package.
    if (baseActivity.packageManager.getLaunchIntentForPackage(appPackage) == null) {
        showLater(
            baseActivity,
            R.mipmap.ic_gw,
            R.string.app_not_installed,
            R.string.install_app,
            baseActivity.getString(R.string.setup)
        ) { dialog, which ->
            openGooglePlayMarket(baseActivity, appPackage)
        }
    } else {
        openApp(baseActivity, appPackage)
    }
}

fun openApp(baseActivity: BaseActivity, appPackage: String) {
    baseActivity.packageManager?.getLaunchIntentForPackage(appPackage)?.let {
        // Assigning flags replaces any flags the launch intent already had, and REORDER_TO_FRONT
        // brings an existing activity forward.
        it.flags = (
            Intent.FLAG_ACTIVITY_NEW_TASK
                    or Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP
                    or Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                    or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                    or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        )
        baseActivity.startActivity(it)
    }
}

fun isAvailableApp(context: Context, packageName: String): Boolean {
    try {
        val packageManager = context.packageManager
        // Only the presence of a launch intent counts, and any exception is printed and treated as
        // unavailable.
        val intent = packageManager.getLaunchIntentForPackage(packageName)
        if (intent == null) {
            return false
        }
        return true
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return false
}

fun isServiceRunning(context: Context, serviceClass: Class<*>): Boolean {
    val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // Compares the class's fully qualified name against each running service's component class
    // name and returns at the first match.
    for (service in manager.getRunningServices(Int.MAX_VALUE)) {
        if (serviceClass.name == service.service.className) {
            return true
        }
    }
    return false
}
