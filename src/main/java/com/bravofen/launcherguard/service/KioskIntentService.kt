/*
 * Keeps the device on approved apps in a foreground service, using a timer that runs every 150 ms.
 * Each tick finds the foreground package from usage stats. It then checks that package against
 * three sources: video-capture apps, the package array that a Firestore listener keeps replacing,
 * and the apps in ConfigurationService's config. If nothing matches and the kiosk setting is on,
 * this app's own tasks are brought to the front. onStartCommand registers the listener and starts
 * the timer, and onDestroy cancels the timer, removes the notification and detaches the listener.
 */
package com.bravofen.launcherguard.service

import android.app.ActivityManager
import android.app.IntentService
import android.app.usage.UsageStats
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Build
import android.provider.MediaStore
import android.widget.Toast

import com.bravofen.launcherguard.config.APP
import com.bravofen.launcherguard.config.FIREBASE
import com.bravofen.launcherguard.config.kioskMode
import com.bravofen.launcherguard.config.settings
import com.bravofen.launcherguard.model.dao.addAllowedAppsEventListener
import com.bravofen.launcherguard.sdk.createAndShowForegroundNotification
import com.bravofen.launcherguard.sdk.e
import com.bravofen.launcherguard.sdk.stopForegroundNotification
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.SortedMap
import java.util.Timer
import java.util.TimerTask
import java.util.TreeMap

class KioskIntentService : IntentService("KioskIntentService") {

    /**
     * Written only by the timer thread. Each tick resets it to false, any match sets it to true,
     * and it is read at the end of that same tick.
     */
    private var onAvailableApp = false

    /**
     * One timer thread runs every scheduled tick. Once onDestroy cancels it, this Timer cannot
     * schedule tasks again.
     */
    private val timer = Timer()

    /**
     * Tick period in milliseconds. getAppForeground also uses it to size its lookback window: 1000
     * * 2 * 150 = 300000 ms, which is five minutes.
     */
    private val timerPeriod = 150

    /**
     * Kept so that onDestroy can detach the Firestore listener.
     */
    private var allowedAppsRegistration: ListenerRegistration? = null

    private var allowedAppsEventListener: EventListener<DocumentSnapshot> = object : EventListener<DocumentSnapshot> {
        override fun onEvent(snapshot: DocumentSnapshot?, e: FirebaseFirestoreException?) {
            // On a listen error the method returns early, so the previous package array stays in
            // effect.
            if (e != null) {
                e("listen:error $e")
                return
            }

            if (snapshot != null && snapshot.exists()) {
                val data = snapshot.data

                if (data != null) {
                    e("allowedAppsEventListener data : ${data[FIREBASE.KEY.PACKAGES]}")
                    val listType = object : TypeToken<List<String?>?>() {}.type
                    // Round-trips the raw Firestore field through JSON so that whatever collection
                    // type Firestore returned is parsed as a list of strings.
                    val values: List<String> = Gson().fromJson(Gson().toJson(data[FIREBASE.KEY.PACKAGES]), listType)
                    // Swaps in a whole new array, so the next timer tick compares against the
                    // updated list.
                    APP.PACKAGE.APP_PACKAGES = values.toTypedArray()
                }
            } else {
                e("ApplicationConfig NULL")
            }
        }
    }

    override fun onHandleIntent(intent: Intent?) {
        if (intent != null) {
            val action = intent.action

            e("intent action : $action")
        }
    }

    override fun onCreate() {
        super.onCreate()

        e("${this::class.java.simpleName} onCreate")

        // Notification id 1. stopForegroundNotification removes it in onDestroy.
        createAndShowForegroundNotification(this, 1)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Toast.makeText(this, "PackageIntentService starting", Toast.LENGTH_SHORT).show()

        // Every onStartCommand call runs this line and also schedules another repeating task on
        // the same timer.
        allowedAppsRegistration = addAllowedAppsEventListener(allowedAppsEventListener)

        // Starts with no delay and then repeats at a fixed rate of timerPeriod.
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                onAvailableApp = false

                // Any activity that can handle a video-capture intent counts as allowed.
                val i = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                val pm: PackageManager = packageManager
                val resolveInfos: List<ResolveInfo> = pm.queryIntentActivities(i, 0)

                for (resolveInfo in resolveInfos) {
                    // getAppForeground is called again for every comparison, and each call queries
                    // usage stats anew.
                    if (getAppForeground() == resolveInfo.activityInfo.packageName) {
                        onAvailableApp = true
                    }
                }

                for (appPackage in APP.PACKAGE.APP_PACKAGES) {
                    if (getAppForeground() == appPackage) {
                        onAvailableApp = true
                    }
                }

                if (ConfigurationService.getInstance().applicationConfig.apps != null) {
                    for (app in ConfigurationService.getInstance().applicationConfig.apps!!) {
                        val packageName = app.packageName
                        if (getAppForeground() == packageName) {
                            onAvailableApp = true
                        }
                    }
                }

                // An empty result means no usage stats were found in the window. That case counts
                // as allowed, so nothing is forced to the front.
                if (getAppForeground().length == 0) {
                    onAvailableApp = true
                }

                // Collapses the shade on every tick while kioskMode is set, whether or not the
                // foreground app matched.
                if (kioskMode) {
                    closeStatusBar()
                }

                if (!onAvailableApp) {
                    // settings must be non-null here. If the key is absent, the default is false
                    // and no task is moved.
                    if (settings!!.getBoolean(APP.SETTING.KIOSK_MODE_ENABLE, false)) {
                        moveTaskToFront()
                    }
                }
            }
        }, 0, timerPeriod.toLong())

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY
    }

    override fun onDestroy() {
        // Cancelled first so that no new tick is scheduled while the notification and the listener
        // are being removed.
        timer.cancel()

        e("##### KioskIntentService stopped #####")

        stopForegroundNotification(this)

        allowedAppsRegistration?.remove()

        super.onDestroy()
    }

    /**
     * Moves only tasks whose base activity name contains this package.
     */
    internal fun moveTaskToFront() {
        val am = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        val appTasks = am.appTasks

        // From M on, appTasks lists only this app's own tasks. The task id field changed name at
        // Q, which is why the id is read two ways.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (task in appTasks) {
                if (task != null && task.taskInfo != null) {
                    val componentName = task.taskInfo.baseActivity
                    val shortName = componentName?.toShortString()

                    if (shortName != null) {
                        if (shortName.contains(packageName)) {
                            // MOVE_TASK_WITH_HOME also moves the home task just behind the moved
                            // task.
                            am.moveTaskToFront(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                task.taskInfo.taskId
                            } else {
                                @Suppress("DEPRECATION")
                                task.taskInfo.id
                            }, ActivityManager.MOVE_TASK_WITH_HOME)
                        }
                    }
                }
            }
        } else {
            // Before M, the method walks every running task and filters them by the base
            // activity's short name.
            val executions: List<ActivityManager.RunningTaskInfo> = am.getRunningTasks(Int.MAX_VALUE)

            for (i in executions.indices) {
                val componentName = executions[i].baseActivity
                val shortName = componentName?.toShortString()

                if (componentName != null) {
                    if (shortName != null) {
                        if (shortName.contains(packageName)) {
                            am.moveTaskToFront(executions[i].id, ActivityManager.MOVE_TASK_WITH_HOME)
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the package with the latest lastTimeUsed in the last five minutes. It returns "" if
     * no stats are found.
     */
    fun getAppForeground(): String {
        var currentApp = ""

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val usm = this.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
            val time = System.currentTimeMillis()
            val appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,
                time - 1000 * 2 * timerPeriod,
                time)

            if (appList != null && appList.isNotEmpty()) {
                // Sorted by lastTimeUsed, so lastKey is the most recent entry. For example, with A
                // at 100 and B at 250 the result is B. If two entries share a timestamp, the later
                // one in the list wins.
                val mySortedMap: SortedMap<Long, UsageStats> = TreeMap()

                for (usageStats in appList) {
                    mySortedMap[usageStats.lastTimeUsed] = usageStats
                }
                if (mySortedMap.isNotEmpty()) {
                    currentApp = mySortedMap[mySortedMap.lastKey()]!!.packageName
                }
            }
        } else {
            // Before Lollipop, the method takes the top activity of the most recent running task.
            val am = baseContext.getSystemService(ACTIVITY_SERVICE) as ActivityManager
            val tasks = am.getRunningTasks(1)

            @Suppress("DEPRECATION")
            val currentAppInfo = tasks[0].topActivity
            if (currentAppInfo != null) currentApp = currentAppInfo.packageName
        }

        return currentApp
    }

    // Collapses the notification shade through the hidden StatusBarManager API
    fun closeStatusBar() {
        try {
            val statusbarService = getSystemService("statusbar")
            val statusBarManager = Class.forName("android.app.StatusBarManager")
            val collapsePanels = statusBarManager.getMethod("collapsePanels")
            // Any failure here is caught and logged, such as a missing class or method or a denied
            // call, and the timer tick carries on.
            collapsePanels.isAccessible = true
            collapsePanels.invoke(statusbarService)
        } catch (ex: Exception) {
            e("ERROR:: ${ex.message}")
        }
    }
}
