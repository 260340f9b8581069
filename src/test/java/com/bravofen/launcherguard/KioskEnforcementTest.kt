package com.bravofen.launcherguard

import android.app.ActivityManager
import android.app.usage.UsageStatsManager
import com.bravofen.launcherguard.config.APP
import com.bravofen.launcherguard.config.settings
import com.bravofen.launcherguard.model.entity.OtherApp
import com.bravofen.launcherguard.service.ConfigurationService
import com.bravofen.launcherguard.service.KioskIntentService
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowUsageStatsManager
import java.util.concurrent.atomic.AtomicInteger

/**
 * Checks the KioskIntentService loop. While kiosk mode is on, a foreground app seen through usage
 * stats makes the service reach for this app's task unless it is in the allowed packages or among
 * the configured drawer apps. Each reach goes through a fake AppTask and is counted, and the count
 * is sampled over half a second of the service's ticks.
 */
class KioskEnforcementTest : AppTest() {

    /** How often the service looked for this app's task to bring to the front. */
    private val moves = AtomicInteger()

    /**
     * Resets usage stats and, for a non-null package, records it as last used now so that it reads
     * as the foreground app; null leaves no stats at all.
     */
    private fun foreground(pkg: String?) {
        ShadowUsageStatsManager.reset()
        val now = System.currentTimeMillis()
        if (pkg != null) shadowOf(app.getSystemService(UsageStatsManager::class.java)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
            ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(pkg)
                .setFirstTimeStamp(now - 1000).setLastTimeStamp(now).setLastTimeUsed(now).build())
    }

    /**
     * Waits 150 ms so a tick already under way can finish, clears the count, then counts moves
     * over the next 500 ms.
     */
    private fun movesDuringTicks(): Int {
        Thread.sleep(150)
        moves.set(0)
        Thread.sleep(500)
        return moves.get()
    }

    @Test
    fun aDisallowedForegroundAppBringsThisAppBackOnlyInKioskMode() {
        grant()
        startMain()
        // Each getTaskInfo call counts as one attempt to bring this app's task forward.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setAppTasks(listOf(object : ActivityManager.AppTask(null) {
            override fun getTaskInfo(): ActivityManager.RecentTaskInfo? { moves.incrementAndGet(); return null }
        }))
        settings!!.setBoolean(APP.SETTING.KIOSK_MODE_ENABLE, true)
        foreground("com.example.game")
        // The allowedApps document for guard fills APP.PACKAGE.APP_PACKAGES, as asserted below.
        console("allowedApps", "guard", mapOf("packages" to listOf("com.example.browser")))
        val service = runStartedService(KioskIntentService::class.java)
        assertNotNull(shadowOf(service.get()).lastForegroundNotification)
        assertArrayEquals(arrayOf("com.example.browser"), APP.PACKAGE.APP_PACKAGES)
        // The game is neither allowed nor configured, so at least one move happens during the
        // window.
        assertEquals(true, movesDuringTicks() > 0)

        foreground("com.example.browser")
        assertEquals(0, movesDuringTicks())
        foreground("com.example.notes")
        // A package in the drawer config counts as allowed even though it is missing from
        // APP_PACKAGES.
        ConfigurationService.getInstance().applicationConfig.apps = listOf(OtherApp().apply { packageName = "com.example.notes" })
        assertEquals(0, movesDuringTicks())
        foreground(null)
        // When no app shows in usage stats, nothing is moved.
        assertEquals(0, movesDuringTicks())
        foreground("com.example.game")
        settings!!.remove(APP.SETTING.KIOSK_MODE_ENABLE)
        // With the flag removed, even a disallowed app causes no moves.
        assertEquals(0, movesDuringTicks())
        service.destroy()
    }
}
