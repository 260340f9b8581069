package com.bravofen.launcherguard

import android.app.AlertDialog
import com.bravofen.launcherguard.sdk.getSerialNumber
import com.bravofen.launcherguard.service.ConfigurationService
import com.bravofen.launcherguard.service.KioskIntentService
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Checks sign-in at start. With all permissions and a readable device id, the app signs in to
 * Firebase and starts ConfigurationService, then KioskIntentService. A second firebaseLogin starts
 * nothing more. An empty id file leaves the id null and shows an error dialog, and nothing is
 * started.
 */
class SignInTest : AppTest() {

    @Test
    fun withAllPermissionsTheAppSignsInOnceAndStartsBothServices() {
        grant()
        val activity = startMain()

        assertNotNull(getSerialNumber())
        assertNotNull(FirebaseAuth.getInstance().currentUser)
        // Every started service is drained in order, and the list must hold exactly these two.
        val started = generateSequence { shadowOf(app).nextStartedService }.map { it.component!!.className }.toList()
        assertEquals(listOf(ConfigurationService::class.java.name, KioskIntentService::class.java.name), started)

        activity.firebaseLogin()
        idle()
        // The app is already signed in, so calling firebaseLogin again starts no service.
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun aDeviceIdThatCannotBeReadShowsAnErrorAndNoSignIn() {
        grant()
        // The existing empty file is read as it is, so no new id is made and getSerialNumber
        // returns null.
        File(app.getExternalFilesDir(null), "idenfit.bin").writeText("")
        startMain()

        assertNull(getSerialNumber())
        assertEquals(app.getString(R.string.serial_number_null), shadowOf(dialog()).message)
        assertTrue(dialog().getButton(AlertDialog.BUTTON_NEGATIVE).isShown)
        // Without a device id, sign-in never happens, so neither service is started.
        assertNull(shadowOf(app).nextStartedService)
    }
}
