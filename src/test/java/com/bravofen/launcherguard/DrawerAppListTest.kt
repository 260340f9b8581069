/*
 * Checks the drawer list that AppsRowAdapter builds from a configuration document. There is one
 * TextView row per configured app, in document order, coloured from its entry. A tap opens an
 * installed package; for a missing one it shows a setup dialog whose positive button opens the
 * store page for that package.
 */
package com.bravofen.launcherguard

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ListView
import android.widget.TextView
import com.bravofen.launcherguard.sdk.getSerialNumber
import com.bravofen.launcherguard.service.ConfigurationService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class DrawerAppListTest : AppTest() {

    @Test
    fun aRowPerConfiguredAppOpensItOrOffersItsStorePage() {
        grant()
        install("com.example.notes")
        val activity = startMain()
        val service = runStartedService(ConfigurationService::class.java)
        // The second entry has no colours, so its row keeps the layout's own colours.
        console("configuration", getSerialNumber()!!, mapOf("apps" to listOf(
            mapOf("packageName" to "com.example.notes", "text" to "Notes", "textColor" to "#FFFFFF", "backgroundColor" to "#2E7D32"),
            mapOf("packageName" to "com.example.missing", "text" to "Missing"))))

        val list = activity.findViewById<ListView>(R.id.lv_apps)
        // Rows are taken straight from the adapter with no convertView; getView inflates a fresh
        // row on every call anyway.
        val rows = (0 until list.adapter.count).map { list.adapter.getView(it, null, list) as TextView }
        assertEquals(listOf("Notes", "Missing"), rows.map { it.text.toString() })
        // The string #FFFFFF parses to Color.WHITE, and the background comes back as a
        // ColorDrawable holding the parsed colour.
        assertEquals(Color.WHITE, rows[0].currentTextColor)
        assertEquals(Color.parseColor("#2E7D32"), (rows[0].background as ColorDrawable).color)

        rows[0].performClick()
        // The notes package was installed, so the tap launches it directly.
        assertEquals("com.example.notes", shadowOf(activity).nextStartedActivity.`package`)

        // The missing package was never installed, so checkOpenApp shows the setup dialog instead
        // of launching anything.
        rows[1].performClick()
        val offer = dialog()
        assertEquals(app.getString(R.string.setup), offer.getButton(AlertDialog.BUTTON_POSITIVE).text)
        offer.click(AlertDialog.BUTTON_POSITIVE)
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=com.example.missing", store.dataString)
        service.destroy()
    }
}
