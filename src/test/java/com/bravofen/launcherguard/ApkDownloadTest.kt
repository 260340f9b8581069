/*
 * Checks APK download. A file written into a temporary folder, named by the firebase.storage.dir
 * property, is copied into the app's external files folder while a percent dialog is shown, then
 * handed to the package installer through the FileProvider authority. A file already saved locally
 * skips the download and opens the installer at once. A missing remote file ends in an error
 * toast, and nothing is started.
 */
package com.bravofen.launcherguard

import android.widget.TextView
import androidx.core.content.FileProvider
import com.bravofen.launcherguard.sdk.FirebaseDownloadApkUtil
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.file.Files

class ApkDownloadTest : AppTest() {

    private val storage = Files.createTempDirectory("storage").toFile()

    /**
     * This is where the util keeps a downloaded APK, under the external files dir; the tests write
     * to and read from this path directly.
     */
    private fun local(name: String) = File(app.getExternalFilesDir(null), "idenfit/setupFile/$name.apk")

    @Before
    fun pointStorageAtAFolder() {
        // The property is set before each test so the download reads from this test's own
        // temporary folder.
        System.setProperty("firebase.storage.dir", storage.path)
        // FileProvider keeps the roots of the first test's folders for the whole process
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    @Test
    fun downloadShowsItsProgressThenOpensTheInstaller() {
        grant()
        val activity = startMain()
        // The array holds 20000 bytes whose values cycle through the byte range, so a truncated or
        // reordered copy fails assertArrayEquals.
        val apk = ByteArray(20000) { it.toByte() }
        File(storage, "launcher.apk").writeBytes(apk)

        FirebaseDownloadApkUtil(activity).startDownloadingApkFirebase("launcher")
        val progress = dialog()
        val percent = progress.findViewById<TextView>(R.id.tv_percent)
        // The dialog reads 0% before the looper runs; idle() then lets the download finish, after
        // which the dialog reads 100% and has been dismissed.
        assertEquals("0%", percent.text.toString())
        idle()

        assertEquals("100%", percent.text.toString())
        assertFalse(progress.isShowing)
        assertArrayEquals(apk, local("launcher").readBytes())
        val installer = shadowOf(activity).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", installer.type)
        // The installer gets a content URI from the app's FileProvider rather than a file path.
        assertEquals("com.bravofen.launcherguard.provider", installer.data!!.authority)
        assertEquals(app.getString(R.string.download_finished), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anExistingFileOpensAtOnceAMissingOneFailsAndDelFileDeletes() {
        grant()
        val activity = startMain()
        val util = FirebaseDownloadApkUtil(activity)
        // Because the local file already exists, startDownloadingApkFirebase opens the installer
        // straight away, with no idle() needed, and shows the file_exists toast.
        local("gw3").apply { parentFile!!.mkdirs() }.writeText("apk")

        util.startDownloadingApkFirebase("gw3")
        assertEquals("application/vnd.android.package-archive", shadowOf(activity).nextStartedActivity.type)
        assertEquals(app.getString(R.string.file_exists), ShadowToast.getTextOfLatestToast())
        util.delFile("gw3")
        assertFalse(local("gw3").exists())

        util.startDownloadingApkFirebase("nothing")
        idle()
        // No file named nothing was written to the storage folder, so the failed download starts
        // no installer.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(app.getString(R.string.download_error), ShadowToast.getTextOfLatestToast())
    }
}
