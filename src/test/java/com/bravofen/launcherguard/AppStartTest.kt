/*
 * Runs AppConfiguration.onCreate directly and checks its start-up work. It sets the global context
 * and settings, initialises a Firebase app and creates the device id file. It restores the status
 * bar overlay only when kiosk mode is on.
 */
package com.bravofen.launcherguard

import com.bravofen.launcherguard.config.APP
import com.bravofen.launcherguard.config.AppConfiguration
import com.bravofen.launcherguard.config.context
import com.bravofen.launcherguard.config.settings
import com.bravofen.launcherguard.sdk.getSerialNumber
import com.bravofen.launcherguard.sdk.setSerialNumber
import com.google.firebase.FirebaseApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

class AppStartTest : AppTest() {

    /**
     * The device id is kept in this file, and setSerialNumber reads it from here when it is
     * present.
     */
    private fun idFile() = File(app.getExternalFilesDir(null), "idenfit.bin")

    @Test
    fun startSetsGlobalsInitialisesFirebaseAndCreatesTheDeviceId() {
        grant()
        (app as AppConfiguration).onCreate()

        assertSame(app, context)
        assertNotNull(settings)
        assertTrue(FirebaseApp.getApps(app).isNotEmpty())
        assertEquals(getSerialNumber(), idFile().readText())
        // A newly made id is 36 characters long.
        assertEquals(36, getSerialNumber()!!.length)
    }

    @Test
    fun startRestoresTheOverlayOnlyWhenKioskModeIsOn() {
        grant()
        settings!!.setBoolean(APP.SETTING.KIOSK_MODE_ENABLE, false)
        (app as AppConfiguration).onCreate()
        // With the flag off, onCreate adds no overlay.
        assertEquals(0, overlays().size)

        settings!!.setBoolean(APP.SETTING.KIOSK_MODE_ENABLE, true)
        (app as AppConfiguration).onCreate()
        // onCreate runs twice in one process, and the count goes from 0 to 1, so only the run with
        // the flag on adds the overlay.
        assertEquals(1, overlays().size)
    }

    @Test
    fun setSerialNumberReadsAnExistingIdRatherThanMakingOne() {
        grant()
        // An existing file wins: its text becomes the id unchanged, and the file is left as it
        // was.
        idFile().writeText("device-1")
        setSerialNumber(app)
        assertEquals("device-1", getSerialNumber())
        assertEquals("device-1", idFile().readText())
    }
}
