package com.bravofen.launcherguard

import android.Manifest
import android.app.AppOpsManager
import android.os.Looper
import android.os.Process
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView

import com.bravofen.launcherguard.activity.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowSettings

/**
 * Starts the app under Robolectric as Android does: Robolectric creates the manifest's
 * AppConfiguration, then MainActivity; the main looper runs and the screen is printed. No test: it
 * asserts nothing. A fresh device by default; -Dgrant=true first grants the four permissions, as a
 * user does in the system settings (the only home app here, this app is already the default home).
 */
@RunWith(RobolectricTestRunner::class)
class Start {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val grant = System.getProperty("grant") == "true"
        // Robolectric allows usage access by default; a fresh device does not.
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
            Process.myUid(), app.packageName, if (grant) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_DEFAULT)
        if (grant) {
            ShadowSettings.setCanDrawOverlays(true)
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        println("Screen: " + activity.fragment?.javaClass?.simpleName)
        printTexts(activity.window.decorView)
        generateSequence { shadowOf(app).nextStartedService }.forEach { println("Service started: " + it.component?.shortClassName) }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        if (dialog != null && dialog.isShowing) {
            println("Dialog: " + shadowOf(dialog).title + " / " + shadowOf(dialog).message)
        }
    }

    private fun printTexts(view: View) {
        if (!view.isShown) return
        val label = if (view is TextView && view.text.isNotEmpty()) view.text
            else if (view !is ViewGroup && view.id != View.NO_ID) view.resources.getResourceEntryName(view.id) else null
        val state = if (view is CompoundButton) (if (view.isChecked) " [on]" else " [off]") else ""
        if (label != null) println("  " + view.javaClass.simpleName + ": " + label + state)
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
