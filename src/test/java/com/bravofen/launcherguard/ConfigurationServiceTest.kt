/*
 * Drives ConfigurationService with configuration and application documents and checks what each
 * one changes. A configuration document for this device id fills applicationConfig and stores the
 * password and kiosk flag in settings. It adds the overlay only when the kiosk flag turns on, and
 * it refreshes the drawer list of the running activity. Application documents keyed launcherGuard
 * and guard set version codes, the release date and the launcher APK file name, and they have no
 * effect once the service is destroyed.
 */
package com.bravofen.launcherguard

import android.app.NotificationManager
import android.widget.ListView
import com.bravofen.launcherguard.config.APP
import com.bravofen.launcherguard.config.settings
import com.bravofen.launcherguard.sdk.getSerialNumber
import com.bravofen.launcherguard.service.ConfigurationService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ConfigurationServiceTest : AppTest() {

    /**
     * Builds a configuration document holding a password, the kiosk flag and a single drawer app
     * with its text colour and background colour.
     */
    private fun configuration(kioskMode: Boolean, password: String = "4321") = mapOf(
        "password" to password, "kioskMode" to kioskMode,
        "apps" to listOf(mapOf("packageName" to "com.example.notes", "text" to "Notes", "textColor" to "#FFFFFF", "backgroundColor" to "#000000")))

    @Test
    fun configurationDocumentFillsTheConfigSavesSettingsAndRebuildsTheAppList() {
        grant()
        val activity = startMain()
        settings!!.setBoolean(APP.SETTING.KIOSK_MODE_ENABLE, false)
        val service = runStartedService(ConfigurationService::class.java)
        // The service must be in the foreground, with a notification on a channel whose importance
        // is not NONE, so the notification can be seen.
        val notification = shadowOf(service.get()).lastForegroundNotification
        assertNotNull(notification)
        val channel = app.getSystemService(NotificationManager::class.java).getNotificationChannel(notification.channelId)
        assertNotEquals(NotificationManager.IMPORTANCE_NONE, channel.importance)

        console("configuration", getSerialNumber()!!, configuration(kioskMode = true))
        val config = ConfigurationService.getInstance().applicationConfig
        // The config takes the id of the document it came from, which is this device's serial
        // number.
        assertEquals(getSerialNumber(), config.id)
        assertEquals("Notes", config.apps!!.single().text)
        assertEquals("4321", settings!!.getString(APP.SETTING.PASSWORD))
        assertTrue(settings!!.getBoolean(APP.SETTING.KIOSK_MODE_ENABLE, false))
        // Kiosk mode was off before, so switching it on adds exactly one overlay.
        assertEquals(1, overlays().size)
        // The drawer list is rebuilt from the new config while the activity keeps running.
        assertEquals(1, activity.findViewById<ListView>(R.id.lv_apps).adapter.count)
        service.destroy()
    }

    @Test
    fun theOverlayIsTouchedOnlyWhenKioskModeChanges() {
        grant()
        settings!!.setBoolean(APP.SETTING.KIOSK_MODE_ENABLE, true)
        startMain()
        val service = runStartedService(ConfigurationService::class.java)
        val id = getSerialNumber()!!

        console("configuration", id, configuration(kioskMode = true, password = "1111"))
        assertEquals("1111", settings!!.getString(APP.SETTING.PASSWORD))
        // Kiosk mode was already on in settings and the document also says on, so no overlay is
        // added, although the password still updates.
        assertEquals(0, overlays().size)

        console("configuration", id, configuration(kioskMode = false))
        console("configuration", id, configuration(kioskMode = true))
        // A change from off back to on ends with exactly one overlay.
        assertEquals(1, overlays().size)
        service.destroy()
    }

    @Test
    fun applicationDocumentsSetVersionsReleaseDateAndApkNameUntilTheServiceStops() {
        grant()
        startMain()
        val service = runStartedService(ConfigurationService::class.java)

        console("application", "launcherGuard", mapOf("fileName" to "launcher-3", "releaseDate" to 1700000000000L, "versionCode" to 3L, "versionName" to "1.3"))
        console("application", "guard", mapOf("versionCode" to 7L, "versionName" to "7.0"))
        // The launcherGuard document sets APP_VERSION_CODE, releaseDate and
        // LAUNCHER_APK_FILE_NAME, while the guard document sets APP_VERSION_CODE_GUARDWARE.
        assertEquals(3L, settings!!.getLong(APP.SETTING.APP_VERSION_CODE))
        assertEquals(1700000000000L, settings!!.getLong("releaseDate"))
        assertEquals("launcher-3", APP.OTHER.LAUNCHER_APK_FILE_NAME)
        assertEquals(7L, settings!!.getLong(APP.SETTING.APP_VERSION_CODE_GUARDWARE))

        service.destroy()
        console("application", "guard", mapOf("versionCode" to 8L))
        // After destroy, documents no longer reach settings, so version 8 leaves the stored 7 in
        // place.
        assertEquals(7L, settings!!.getLong(APP.SETTING.APP_VERSION_CODE_GUARDWARE))
    }
}
