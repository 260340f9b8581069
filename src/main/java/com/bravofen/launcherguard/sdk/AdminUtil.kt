/*
 * Checks access the app holds and can prompt the user to pick a home app. getAllPermission folds
 * several checks into one Boolean: overlay permission on M and later, usage-stats access, whether
 * this package resolves as the default home, and the permissions in REQUIRED_PERMISSION_LIST.
 */
package com.bravofen.launcherguard.sdk

import android.app.AppOpsManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings

import com.bravofen.launcherguard.activity.MainActivity

fun isUsageAccessGranted(context: Context): Boolean {
    try {
        val packageManager = context.packageManager
        val applicationInfo =
            packageManager.getApplicationInfo(context.packageName, 0)
        val appOpsManager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        // On KitKat and older the check always reports access as granted.
        val mode = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            appOpsManager.checkOpNoThrow(
                AppOpsManager.OPSTR_GET_USAGE_STATS,
                applicationInfo.uid, applicationInfo.packageName
            )
        } else {
            AppOpsManager.MODE_ALLOWED
        }
        return mode == AppOpsManager.MODE_ALLOWED
    } catch (e: PackageManager.NameNotFoundException) {
        return false
    }
}

/**
 * Briefly enables MainActivity and fires a HOME intent so the system can offer the home choice. It
 * then returns the component to its manifest default state without killing the app.
 */
fun makeDefaultHome(c: Context) {
    val pckManager = c.packageManager
    val componentName = ComponentName(c, MainActivity::class.java)
    pckManager.setComponentEnabledSetting(
        componentName,
        PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP
    )
    val selector = Intent(Intent.ACTION_MAIN)
    selector.addCategory(Intent.CATEGORY_HOME)
    c.startActivity(selector)
    pckManager.setComponentEnabledSetting(
        componentName,
        PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP
    )
}

fun isDefaultLauncherDefault(context: Context): Boolean {
    val intent = Intent(Intent.ACTION_MAIN)
    intent.addCategory(Intent.CATEGORY_HOME)
    // MATCH_DEFAULT_ONLY resolves to the home activity currently set. A null result becomes an
    // empty string, which yields false.
    val res = context.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
    val currentHomePackage = res?.activityInfo?.packageName ?: ""
    return currentHomePackage == context.packageName
}

fun getAllPermission(context: Context): Boolean {
    var isPermissionEnabled = true
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) isPermissionEnabled =
        Settings.canDrawOverlays(context) && isPermissionEnabled
    // Each check is called before the && with the running result, so every check runs even after
    // an earlier one has failed.
    isPermissionEnabled = isUsageAccessGranted(context) && isPermissionEnabled
    isPermissionEnabled = isDefaultLauncherDefault(context) && isPermissionEnabled
    isPermissionEnabled = hasPermissions(context, REQUIRED_PERMISSION_LIST) && isPermissionEnabled
    return isPermissionEnabled
}
