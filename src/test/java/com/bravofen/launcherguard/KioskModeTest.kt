package com.bravofen.launcherguard

import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import com.bravofen.launcherguard.activity.MainActivity
import com.bravofen.launcherguard.config.APP
import com.bravofen.launcherguard.config.settings
import com.bravofen.launcherguard.sdk.getSerialNumber
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/**
 * Checks turning kiosk mode on with quick logo taps and off with a password. Five taps in a row
 * set the kiosk flag and add the overlay, and a pause of over a second between taps restarts the
 * count. Five more taps open a password dialog. The right password clears the flag, removes the
 * overlay and writes a passwordVerified document with the device id and a date. The password
 * checked is KIOSK_MODE_PASSWORD if set, else PASSWORD, else 0000, as the tests show.
 */
class KioskModeTest : AppTest() {

    private fun kiosk() = settings!!.getBoolean(APP.SETTING.KIOSK_MODE_ENABLE, false)

    private fun tapLogo(activity: MainActivity, times: Int) = repeat(times) { activity.findViewById<View>(R.id.iv_logo).performClick() }

    /** Types the password after five taps and returns the passwordVerified reports written meanwhile. */
    private fun unlock(activity: MainActivity, password: String): List<Map<String, Any>> {
        val from = System.currentTimeMillis()
        tapLogo(activity, 5)
        val dialog = dialog()
        find(dialog.window!!.decorView, EditText::class.java)!!.setText(password)
        dialog.click(AlertDialog.BUTTON_POSITIVE)
        // Reports are keyed by the millisecond, so every millisecond in the window is probed with
        // a listener that is removed at once; an id only yields data if its snapshot was delivered
        // before remove() ran.
        return (from..System.currentTimeMillis()).mapNotNull { time ->
            var data: Map<String, Any>? = null
            FirebaseFirestore.getInstance().collection("passwordVerified").document("$time")
                .addSnapshotListener { snapshot, _ -> data = snapshot?.data }.remove()
            data
        }
    }

    @Test
    fun fiveQuickTapsTurnKioskModeOnWithTheOverlay() {
        grant()
        settings!!.setBoolean(APP.SETTING.KIOSK_MODE_ENABLE, false)
        val activity = startMain()

        tapLogo(activity, 4)
        idleFor(1100)
        tapLogo(activity, 1)
        // Four taps, a pause of 1.1 s, then one more tap: the count restarts, so five taps in
        // total do not enable kiosk mode.
        assertFalse(kiosk())

        tapLogo(activity, 4)
        // The earlier single tap plus these four make five in a row.
        assertTrue(kiosk())
        assertEquals(1, overlays().size)
        assertEquals(app.getString(R.string.kiosk_mode_enabled), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theRightPasswordTurnsKioskModeOffAndReportsIt() {
        grant()
        settings!!.setBoolean(APP.SETTING.KIOSK_MODE_ENABLE, true)
        (app as com.bravofen.launcherguard.config.AppConfiguration).onCreate()
        val activity = startMain()
        assertEquals(1, overlays().size)

        // A wrong password shows a toast, leaves kiosk mode on and writes no report.
        assertTrue(unlock(activity, "1234").isEmpty())
        assertEquals(app.getString(R.string.password_is_wrong), ShadowToast.getTextOfLatestToast())
        assertTrue(kiosk())

        val report = unlock(activity, "0000").single()
        assertFalse(kiosk())
        assertEquals(0, overlays().size)
        assertEquals(getSerialNumber(), report["deviceId"])
        assertTrue(report["date"] is java.util.Date)
    }

    /**
     * Turns kiosk mode back on, then checks that the wrong password keeps it on and the right one
     * clears it.
     */
    private fun assertUnlocksOnlyWith(activity: MainActivity, right: String, wrong: String) {
        settings!!.setBoolean(APP.SETTING.KIOSK_MODE_ENABLE, true)
        unlock(activity, wrong)
        assertTrue(kiosk())
        unlock(activity, right)
        assertFalse(kiosk())
    }

    @Test
    fun kioskPasswordComesBeforeThePasswordWhichComesBeforeTheDefault() {
        grant()
        val activity = startMain()
        settings!!.putString(APP.SETTING.PASSWORD, "4321")
        assertUnlocksOnlyWith(activity, right = "4321", wrong = "0000")
        settings!!.putString(APP.SETTING.KIOSK_MODE_PASSWORD, "9999")
        // Once KIOSK_MODE_PASSWORD is set, the stored PASSWORD no longer unlocks.
        assertUnlocksOnlyWith(activity, right = "9999", wrong = "4321")
    }
}
