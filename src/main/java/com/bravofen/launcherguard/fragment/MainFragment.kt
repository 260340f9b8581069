/*
 * Acts as the launcher's home screen: it takes a target package from settings, checks whether that
 * package is installed and how its version code compares with a stored required code, then opens
 * it or offers its store page. setupViews hands the permission check to the host activity and, for
 * the guard package, relabels the open button and locks portrait. registerEvents wires the logo
 * tap first, then stops unless getAllPermission reports every permission granted, so the open
 * button, PTT icon and info button get listeners only in that case. The target package is read
 * from settings again on each call, so a changed DEFAULT_APP setting takes effect on the next tap.
 */
package com.bravofen.launcherguard.fragment

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Toast

import com.bravofen.launcherguard.R
import com.bravofen.launcherguard.config.APP
import com.bravofen.launcherguard.config.settings
import com.bravofen.launcherguard.sdk.e
import com.bravofen.launcherguard.sdk.getAllPermission
import com.bravofen.launcherguard.sdk.isAvailableApp
import com.bravofen.launcherguard.sdk.isNetworkConnected
import com.bravofen.launcherguard.sdk.openApp
import com.bravofen.launcherguard.sdk.openGooglePlayMarket
import com.bravofen.launcherguard.sdk.getSerialNumber
import com.bravofen.launcherguard.sdk.showLater
import com.bravofen.launcherguard.sdk.showWarning
import com.bravofen.launcherguard.sdk.startEnableCounter

class MainFragment : BaseFragment() {
    override fun setFragmentLayout(): Int {
        return R.layout.fragment_main
    }

    override fun setBackButton(): Boolean {
        return false
    }

    override fun setupViews() {
        mainActivity.checkAllPermission()

        // Only the guard package, whether set explicitly or reached through the fallback, relabels
        // the button and forces portrait; any other package keeps the layout's text and the
        // current orientation.
        if (appPackage() == APP.PACKAGE.GUARD_PACKAGE) {
            val button = requireView().findViewById<Button>(R.id.btn_app_open)
            button.text = "guard"
            mainActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun registerEvents() {
        clickListener()
    }

    private fun clickListener() {
        // Attached before the permission gate below, so logo taps are counted even while
        // permissions are missing.
        requireView().findViewById<ImageView>(R.id.iv_logo).setOnClickListener {
            startEnableCounter(mainActivity)
        }

        // Early return: without every permission, the open button, the PTT icon and the info
        // button are left with no listeners.
        if (getAllPermission(mainActivity).not()) {
            return
        }

        requireView().findViewById<Button>(R.id.btn_app_open).setOnClickListener {
            /** network check */
            if (isNetworkConnected(mainActivity).not()) {
                // The second callback opens Wi-Fi settings; the first does nothing.
                showWarning(mainActivity,
                    getString(R.string.warning),
                    getString(R.string.network_error),
                    { _, _ -> },
                    { _, _ -> mainActivity.startActivityForResult(Intent(Settings.ACTION_WIFI_SETTINGS), APP.REQUEST_CODE.OPEN_WIFI_REQUEST_CODE) }
                )

            } else {
                // UPDATED (current or unknown version) and NEW_UPDATE (older than required) both
                // open the app; only NOT_INSTALLED (no launch intent) offers the store page.
                when (checkState()) {
                    APP.SETTING.UPDATED -> {
                        e("openAPP")
                        openApp(mainActivity, appPackage())
                    }
                    APP.SETTING.NEW_UPDATE -> {
                        e("NEW_UPDATE APP")
                        openApp(mainActivity, appPackage())
                    }
                    APP.SETTING.NOT_INSTALLED -> {
                        e("NOT_INSTALLED APP")
                        showLater(mainActivity, R.mipmap.ic_gw, R.string.app_not_installed, R.string.install_app
                        ) { _, _ -> openGooglePlayMarket(mainActivity, appPackage()) }
                        Toast.makeText(mainActivity, "Not found app package: ${appPackage()}", Toast.LENGTH_LONG).show()
                    }
                }
            }

        }

        // Returning false leaves the long press unconsumed, so the ordinary click handler above
        // can still run when the finger lifts.
        requireView().findViewById<Button>(R.id.btn_app_open).setOnLongClickListener {
            e("Device ID:: ${getSerialNumber()}")
            false
        }

        // Shown only when isAvailableApp finds the TELO_PTT package; this is recomputed each time
        // clickListener runs.
        if (requireView().findViewById<ImageView>(R.id.iv_ptt) != null) {
            requireView().findViewById<ImageView>(R.id.iv_ptt).visibility =
                if (isAvailableApp(mainActivity, APP.PACKAGE.TELO_PTT)) View.VISIBLE
                else View.GONE
        }

        requireView().findViewById<ImageView>(R.id.iv_ptt).setOnClickListener {
            openApp(mainActivity, APP.PACKAGE.TELO_PTT)
        }

        requireView().findViewById<ImageButton>(R.id.btn_info).setOnClickListener {
            mainActivity.dialogInfo()
        }

    }

    /**
     * Queries settings again on every call, so checkState, openApp and the store link each read
     * the current value within a single tap.
     */
    internal fun appPackage(): String {
        // Falls back to "com.bravofen.guard" when DEFAULT_APP is missing or settings is null.
        return if (settings?.getString(APP.SETTING.DEFAULT_APP) != null) {
            settings?.getString(APP.SETTING.DEFAULT_APP)!!
        } else {
            APP.PACKAGE.GUARD_PACKAGE
        }
    }

    /**
     * Returns one of three APP.SETTING codes. For example, installed version code 12 with a stored
     * required code of 15 gives NEW_UPDATE, while 15 or more gives UPDATED. With no stored
     * required code, the null check fails and the result is also NEW_UPDATE. A package with no
     * launch intent gives NOT_INSTALLED.
     */
    internal fun checkState(): Int {
        val launchIntent = mainActivity.packageManager.getLaunchIntentForPackage(appPackage())
        var ret = APP.SETTING.UPDATED
        if (launchIntent != null) {
            val pInfo = mainActivity.packageManager.getPackageInfo(appPackage(), 0)
            // Uses longVersionCode on Android P and later; older releases widen the int
            // versionCode to Long, so the comparison below is always made between Long values.
            val verCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) pInfo?.longVersionCode
            else pInfo?.versionCode?.toLong()
            val verName = pInfo?.versionName

            // The value logged as gwVerName is the stored required version code, not a version
            // name.
            e("verName: $verName, verCode: $verCode, gwVerName: ${settings?.getLong(APP.SETTING.APP_VERSION_CODE_GUARDWARE)}")

            // installed version is at least the required one
            ret = if (verCode == null) {
                APP.SETTING.UPDATED
            } else if (settings?.getLong(APP.SETTING.APP_VERSION_CODE_GUARDWARE) != null
                && verCode >= settings?.getLong(APP.SETTING.APP_VERSION_CODE_GUARDWARE)!!) {
                APP.SETTING.UPDATED
            } else {
                APP.SETTING.NEW_UPDATE
            }

        } else {
            // This branch is reached only when launchIntent is null, so the log always prints
            // null.
            e("null : $launchIntent")
            // 외부 앱 설치 없음
            ret = APP.SETTING.NOT_INSTALLED
        }
        return ret
    }
}
