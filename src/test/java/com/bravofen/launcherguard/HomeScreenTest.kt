/*
 * Checks the main screen once all permissions are granted. The screen is portrait, keeps the
 * screen on and shows MainFragment with the logo, open and info buttons. The menu button opens the
 * drawer at the end edge, and back does not finish the activity. With no active network, a warning
 * dialog's neutral button opens wifi settings.
 */
package com.bravofen.launcherguard

import android.app.AlertDialog
import android.content.pm.ActivityInfo
import android.net.ConnectivityManager
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.drawerlayout.widget.DrawerLayout
import com.bravofen.launcherguard.fragment.MainFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class HomeScreenTest : AppTest() {

    @Test
    fun homeScreenShowsMainFragmentAndTheMenuOpensTheEndDrawer() {
        grant()
        val activity = startMain()

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        assertTrue(activity.fragment is MainFragment)
        for (id in listOf(R.id.iv_logo, R.id.btn_app_open, R.id.btn_info)) {
            assertEquals(View.VISIBLE, activity.findViewById<View>(id).visibility)
        }

        activity.findViewById<View>(R.id.ib_menu).performClick()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        // The drawer slides open over time, so the clock is stepped 50 ms at a time for twenty
        // rounds, with computeScroll after each, before isDrawerOpen is checked.
        repeat(20) { idleFor(50); drawer.computeScroll() }
        assertTrue(drawer.isDrawerOpen(Gravity.END))

        activity.onBackPressed()
        // As the home screen, the activity stays alive after back.
        assertFalse(activity.isFinishing)
    }

    @Test
    fun offlineWarningsSecondButtonOpensWifiSettings() {
        grant()
        // A null active network makes isNetworkConnected return false through its ?. and == true
        // check, so startMain shows the network warning.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val activity = startMain()

        val warning = dialog()
        assertEquals(app.getString(R.string.network_error), shadowOf(warning).message)
        warning.click(AlertDialog.BUTTON_NEUTRAL)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_WIFI_SETTINGS, started.intent.action)
        // Wifi settings are started for a result with request code 1001.
        assertEquals(1001, started.requestCode)
    }
}
