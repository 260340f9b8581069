/*
 * Checks the permission screen that shows while a permission is missing. It has four rows, for
 * overlay, usage access, storage and a fourth that opens the general settings. Each row has a
 * switch showing its state, and a tap opens that permission's screen or request. Resuming after
 * everything is granted swaps in MainFragment and starts a service. getAllPermission fails when
 * any single permission is missing or MainActivity is disabled.
 */
package com.bravofen.launcherguard

import android.Manifest
import android.content.ComponentName
import android.content.pm.PackageManager
import android.graphics.Rect
import android.provider.Settings
import android.view.View
import android.widget.ListView
import android.widget.Switch
import com.bravofen.launcherguard.activity.MainActivity
import com.bravofen.launcherguard.fragment.MainFragment
import com.bravofen.launcherguard.fragment.PermissionFragment
import com.bravofen.launcherguard.sdk.getAllPermission
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PermissionScreenTest : AppTest() {

    @Test
    fun listShowsARowPerPermissionWithItsStateAndATapOpensItsScreen() {
        grant(overlay = false, usage = false, storage = true)
        val activity = startMain()
        assertTrue(activity.fragment is PermissionFragment)

        val list = activity.findViewById<ListView>(R.id.lst_m_permission)
        val rows = (0 until 4).map { list.adapter.getView(it, null, list) }
        assertEquals(4, list.adapter.count)
        // With only storage granted, the overlay and usage switches are off, while the storage
        // switch and the fourth switch are on.
        assertEquals(listOf(false, false, true, true), rows.map { it.findViewById<Switch>(R.id.sw_enable).isChecked })
        val menu = Rect().also { activity.findViewById<View>(R.id.ib_menu).getGlobalVisibleRect(it) }
        // The list must not lie under the menu button.
        assertFalse(Rect.intersects(menu, Rect().also { list.getGlobalVisibleRect(it) }))

        list.performItemClick(rows[0], 0, 0)
        val overlay = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.action)
        // The overlay screen is started for a result with request code 3000.
        assertEquals(3000, overlay.requestCode)
        shadowOf(activity).clearNextStartedActivities()

        list.performItemClick(rows[1], 1, 1)
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).nextStartedActivity.action)

        // Storage is revoked before its row is tapped, so the tap asks for WRITE_EXTERNAL_STORAGE
        // at runtime.
        grant(overlay = false, usage = false, storage = false)
        list.performItemClick(rows[2], 2, 2)
        assertTrue(Manifest.permission.WRITE_EXTERNAL_STORAGE in shadowOf(activity).lastRequestedPermission.requestedPermissions)

        list.performItemClick(rows[3], 3, 3)
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun resumingWithAllGrantedSignsInAndShowsTheMainScreen() {
        // The activity is built without grant(), so the permission screen shows first.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        assertTrue(controller.get().fragment is PermissionFragment)

        grant()
        // Pausing and resuming makes the activity check the permissions again.
        controller.pause().resume()
        idle()
        assertTrue(controller.get().fragment is MainFragment)
        assertTrue(shadowOf(app).peekNextStartedService() != null)
    }

    @Test
    fun anyOneMissingPermissionFailsGetAllPermission() {
        grant()
        assertTrue(getAllPermission(app))
        grant(overlay = false)
        assertFalse(getAllPermission(app))
        grant(usage = false)
        assertFalse(getAllPermission(app))
        grant(storage = false)
        assertFalse(getAllPermission(app))
        grant()
        // Even with every permission granted, a disabled MainActivity component still fails the
        // check.
        app.packageManager.setComponentEnabledSetting(ComponentName(app, MainActivity::class.java),
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP)
        assertFalse(getAllPermission(app))
    }
}
