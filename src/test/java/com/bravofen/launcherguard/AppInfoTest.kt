/*
 * Checks the info dialog opened by btn_info. Its message joins the device id, the version and the
 * release date. Its neutral update button only appears for a stored version code above two, and it
 * leads to a new-version dialog whose positive button opens this app's store page.
 */
package com.bravofen.launcherguard

import android.app.AlertDialog
import android.view.View
import com.bravofen.launcherguard.activity.MainActivity
import com.bravofen.launcherguard.config.APP
import com.bravofen.launcherguard.config.settings
import com.bravofen.launcherguard.sdk.getSerialNumber
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

class AppInfoTest : AppTest() {

    private fun openInfo(versionCode: Long): MainActivity {
        grant()
        val activity = startMain()
        // Calendar months count from zero, so the MARCH constant is used; the message shows this
        // time as day.month.year with two-digit day and month.
        settings!!.putLong("releaseDate", Calendar.getInstance().apply { set(2024, Calendar.MARCH, 5, 12, 0) }.timeInMillis)
        settings!!.putLong(APP.SETTING.APP_VERSION_CODE, versionCode)
        activity.findViewById<View>(R.id.btn_info).performClick()
        return activity
    }

    @Test
    fun infoShowsDeviceIdVersionAndReleaseDate() {
        openInfo(versionCode = 2)

        val info = dialog()
        assertEquals("Device ID: ${getSerialNumber()}\nVersion: 1.1\nRelease date: 05.03.2024", shadowOf(info).message.toString())
        // With version code 2 the neutral button exists but is hidden, so the update path stays
        // closed.
        assertFalse(info.getButton(AlertDialog.BUTTON_NEUTRAL).isShown)
    }

    @Test
    fun aboveVersionTwoTheUpdateButtonLeadsToTheStorePage() {
        val activity = openInfo(versionCode = 3)
        // A neutral click replaces the info dialog, so each later dialog() call sees the
        // new-version dialog.
        dialog().click(AlertDialog.BUTTON_NEUTRAL)
        assertEquals(app.getString(R.string.new_version), shadowOf(dialog()).title)
        assertEquals(app.getString(R.string.later), dialog().getButton(AlertDialog.BUTTON_NEGATIVE).text)
        dialog().click(AlertDialog.BUTTON_POSITIVE)
        assertEquals("market://details?id=com.bravofen.launcherguard", shadowOf(activity).nextStartedActivity.dataString)
    }
}
