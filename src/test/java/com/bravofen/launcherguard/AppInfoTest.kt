package com.bravofen.launcherguard

import android.app.AlertDialog
import android.view.View
import com.bravofen.launcherguard.config.APP
import com.bravofen.launcherguard.config.settings
import com.bravofen.launcherguard.sdk.getSerialNumber
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

class AppInfoTest : AppTest() {

    private fun releaseDate() = Calendar.getInstance().apply { set(2024, Calendar.MARCH, 5, 12, 0) }.timeInMillis

    @Test
    fun infoShowsDeviceIdVersionAndReleaseDate() {
        grant()
        val activity = startMain()
        settings!!.putLong("releaseDate", releaseDate())
        settings!!.putLong(APP.SETTING.APP_VERSION_CODE, 2)
        activity.findViewById<View>(R.id.btn_info).performClick()

        val info = dialog()
        assertEquals("Device ID: ${getSerialNumber()}\nVersion: 1.1\nRelease date: 05.03.2024", shadowOf(info).message.toString())
        assertFalse(info.getButton(AlertDialog.BUTTON_NEUTRAL).isShown)
    }

    @Test
    fun aboveVersionTwoTheUpdateButtonLeadsToTheStorePage() {
        grant()
        val activity = startMain()
        settings!!.putLong("releaseDate", releaseDate())
        settings!!.putLong(APP.SETTING.APP_VERSION_CODE, 3)
        activity.findViewById<View>(R.id.btn_info).performClick()

        dialog().click(AlertDialog.BUTTON_NEUTRAL)
        assertEquals(app.getString(R.string.new_version), shadowOf(dialog()).title)
        dialog().click(AlertDialog.BUTTON_POSITIVE)
        assertEquals("market://details?id=com.bravofen.launcherguard", shadowOf(activity).nextStartedActivity.dataString)
    }
}
