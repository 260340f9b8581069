/*
 * Abstract base for the app's Robolectric tests. Before each test it resets process-wide statics
 * that would otherwise carry over between tests in the same JVM: the APP settings and package
 * list, the kiosk counter and view, and the ConfigurationService singleton. Its helpers then set
 * permissions, start MainActivity, run services the app started, write to the Firestore stub,
 * install fake launchable apps, and inspect overlays and dialogs. The helpers that trigger posted
 * work (startMain, console, click) idle the main looper, so queued callbacks have run before a
 * test asserts.
 */
package com.bravofen.launcherguard

import android.Manifest
import android.app.AlertDialog
import android.app.AppOpsManager
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.os.Process
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.bravofen.launcherguard.activity.MainActivity
import com.bravofen.launcherguard.config.APP
import com.bravofen.launcherguard.model.entity.ApplicationConfig
import com.bravofen.launcherguard.sdk.CustomViewGroup
import com.bravofen.launcherguard.sdk.enableCounter
import com.bravofen.launcherguard.service.ConfigurationService
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.util.concurrent.TimeUnit

/** The app as Robolectric starts it, with the process-wide state of the previous test cleared. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun clearProcessState() {
        APP.SETTING.APP_VERSION_SERVICE_RUNNING = false
        // A copy is assigned so that a test editing the array cannot alter defaultPackages. That
        // snapshot is taken when AppTest is first loaded, before any test has run.
        APP.PACKAGE.APP_PACKAGES = defaultPackages.copyOf()
        enableCounter = 0
        // The top-level private `view` in KioskUtil.kt compiles to a static field of KioskUtilKt,
        // so reflection sets it with a null receiver. Without this, a view from the previous test
        // would still be held.
        Class.forName("com.bravofen.launcherguard.sdk.KioskUtilKt").getDeclaredField("view")
            .apply { isAccessible = true }.set(null, null)
        ConfigurationService.getInstance().applicationConfig = ApplicationConfig()
        ConfigurationService.getInstance().listener = null
    }

    fun grant(overlay: Boolean = true, usage: Boolean = true, storage: Boolean = true) {
        ShadowSettings.setCanDrawOverlays(overlay)
        // Usage access comes from AppOps, not from a runtime permission, so it is granted or
        // denied per uid and package here.
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
            Process.myUid(), app.packageName, if (usage) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_ERRORED)
        val storagePermissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        if (storage) shadowOf(app).grantPermissions(*storagePermissions) else shadowOf(app).denyPermissions(*storagePermissions)
    }

    fun startMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS)

    /** Builds and runs a service from the next intent that the app started. */
    fun <T : Service> runStartedService(type: Class<T>): ServiceController<T> {
        // The sequence ends at the first null, so each started intent is consumed in order.
        // Intents before the match are lost, and first() throws NoSuchElementException if none
        // names the type.
        val intent = generateSequence { shadowOf(app).nextStartedService }.first { it.component?.className == type.name }
        // Passes flags 0 and startId 1.
        return Robolectric.buildService(type, intent).create().startCommand(0, 1)
    }

    /** Plays the part of whoever edits the Firebase console. */
    fun console(collection: String, document: String, data: Map<String, Any>) {
        // The stub store calls snapshot listeners synchronously. The idle then runs anything those
        // listeners posted to the main looper.
        FirebaseFirestore.getInstance().collection(collection).document(document).set(data)
        idle()
    }

    /**
     * Only CustomViewGroup instances count; other views added to the window manager are filtered
     * out.
     */
    fun overlays() = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java))
        .views.filterIsInstance<CustomViewGroup>()

    fun install(pkg: String, versionCode: Long = 1) {
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = pkg
            longVersionCode = versionCode
            applicationInfo = ApplicationInfo().apply { packageName = pkg }
        })
        // A MAIN/LAUNCHER filter on a made-up activity makes the package show up in
        // launcher-intent queries.
        val component = ComponentName(pkg, "$pkg.Main")
        pm.addActivityIfNotPresent(component)
        pm.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    fun dialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog()

    fun AlertDialog.click(button: Int) {
        getButton(button).performClick()
        idle()
    }

    /**
     * Depth-first search in pre-order that checks the view itself first. Returns the first match,
     * or null when no view in the tree is of the type.
     */
    fun <T : View> find(view: View, type: Class<T>): T? = if (type.isInstance(view)) type.cast(view)
        else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it), type) } }

    companion object {
        private val defaultPackages = APP.PACKAGE.APP_PACKAGES.copyOf()
    }
}
