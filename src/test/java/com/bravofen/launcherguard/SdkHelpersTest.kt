/*
 * Checks two sdk helpers. makeDefaultHome starts the home chooser intent and leaves MainActivity
 * enabled. getTitleColor returns the text with one black span covering all of it.
 */
package com.bravofen.launcherguard

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.text.style.ForegroundColorSpan
import com.bravofen.launcherguard.activity.MainActivity
import com.bravofen.launcherguard.sdk.getTitleColor
import com.bravofen.launcherguard.sdk.makeDefaultHome
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SdkHelpersTest : AppTest() {

    @Test
    fun makeDefaultHomeOpensTheHomeChooser() {
        grant()
        val activity = startMain()
        makeDefaultHome(activity)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_MAIN, chooser.action)
        assertTrue(chooser.hasCategory(Intent.CATEGORY_HOME))
        // The activity component must stay enabled after the chooser is opened, since a disabled
        // one fails getAllPermission.
        assertNotEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            app.packageManager.getComponentEnabledSetting(ComponentName(app, MainActivity::class.java)))
    }

    @Test
    fun getTitleColorColoursTheWholeTitle() {
        val title = getTitleColor("Guard")
        val span = title.getSpans(0, title.length, ForegroundColorSpan::class.java).single()
        assertEquals(Color.BLACK, span.foregroundColor)
        assertEquals(0, title.getSpanStart(span))
        // Guard has five characters, so the single span covers 0 to 5.
        assertEquals(5, title.getSpanEnd(span))
    }
}
