/*
 * Checks how MainFragment handles the guard app. checkState compares the installed version with
 * APP_VERSION_CODE_GUARDWARE. The open button offers the store page when the app is missing, and
 * launches DEFAULT_APP or else the guard package once installed. The PTT icon shows only when its
 * app is installed and opens that app.
 */
package com.bravofen.launcherguard

import android.app.AlertDialog
import android.view.View
import com.bravofen.launcherguard.config.APP
import com.bravofen.launcherguard.config.settings
import com.bravofen.launcherguard.fragment.MainFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class OpenGuardAppTest : AppTest() {

    @Test
    fun checkStateTellsInstalledOutdatedAndMissingApart() {
        grant()
        val fragment = startMain().fragment as MainFragment
        // The guard package is not installed, so checkState reports NOT_INSTALLED.
        assertEquals(APP.SETTING.NOT_INSTALLED, fragment.checkState())

        install(APP.PACKAGE.GUARD_PACKAGE, versionCode = 5)
        // Version 5 is installed before any guard version is stored in this test, and checkState
        // reports UPDATED.
        assertEquals(APP.SETTING.UPDATED, fragment.checkState())
        settings!!.putLong(APP.SETTING.APP_VERSION_CODE_GUARDWARE, 6)
        // A stored version of 6 above the installed 5 reads as NEW_UPDATE, and an equal 5 reads as
        // UPDATED again.
        assertEquals(APP.SETTING.NEW_UPDATE, fragment.checkState())
        settings!!.putLong(APP.SETTING.APP_VERSION_CODE_GUARDWARE, 5)
        assertEquals(APP.SETTING.UPDATED, fragment.checkState())
    }

    @Test
    fun openButtonOffersTheStorePageWhenTheAppIsMissingAndOpensItOnceInstalled() {
        grant()
        val activity = startMain()
        activity.findViewById<View>(R.id.btn_app_open).performClick()
        // The toast names the missing package before the store dialog is used.
        assertEquals("Not found app package: com.bravofen.guard", ShadowToast.getTextOfLatestToast())
        dialog().click(AlertDialog.BUTTON_POSITIVE)
        assertEquals("market://details?id=com.bravofen.guard", shadowOf(activity).nextStartedActivity.dataString)

        install(APP.PACKAGE.GUARD_PACKAGE)
        activity.findViewById<View>(R.id.btn_app_open).performClick()
        assertEquals(APP.PACKAGE.GUARD_PACKAGE, shadowOf(activity).nextStartedActivity.`package`)

        install("com.example.kiosk")
        // Once DEFAULT_APP is set and installed, the open button launches it instead of the guard
        // package.
        settings!!.putString(APP.SETTING.DEFAULT_APP, "com.example.kiosk")
        activity.findViewById<View>(R.id.btn_app_open).performClick()
        assertEquals("com.example.kiosk", shadowOf(activity).nextStartedActivity.`package`)
    }

    @Test
    fun pttIconShowsOnlyWhenItsAppIsInstalledAndOpensIt() {
        grant()
        // Visibility is decided when the screen is built, so a new activity is started after the
        // install.
        assertEquals(View.GONE, startMain().findViewById<View>(R.id.iv_ptt).visibility)

        install(APP.PACKAGE.TELO_PTT)
        val activity = startMain()
        val ptt = activity.findViewById<View>(R.id.iv_ptt)
        assertEquals(View.VISIBLE, ptt.visibility)
        ptt.performClick()
        assertEquals(APP.PACKAGE.TELO_PTT, shadowOf(activity).nextStartedActivity.`package`)
    }
}
