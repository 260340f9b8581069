/*
 * Runs as a foreground Android service that watches three Firestore documents and copies their
 * contents into local settings. onStartCommand subscribes to the device's kiosk configuration,
 * keyed by serial number, and to two application version documents; onDestroy removes those
 * subscriptions. The kiosk listener parses each snapshot into ApplicationConfig, stores it on the
 * companion's shared instance, saves the password and kiosk flag, then calls the registered
 * OnListener. The version listeners save version codes, and for one app also its file name and
 * release date.
 */
package com.bravofen.launcherguard.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log
import android.widget.Toast
import com.bravofen.launcherguard.config.APP
import com.bravofen.launcherguard.config.FIREBASE
import com.bravofen.launcherguard.config.kioskMode
import com.bravofen.launcherguard.config.settings
import com.bravofen.launcherguard.model.dao.applicationVersionEventListener
import com.bravofen.launcherguard.model.dao.deviceKioskModeEventListener
import com.bravofen.launcherguard.model.entity.ApplicationConfig
import com.bravofen.launcherguard.model.entity.ApplicationVersion
import com.bravofen.launcherguard.sdk.e
import com.bravofen.launcherguard.sdk.enableStatusBar
import com.bravofen.launcherguard.sdk.createAndShowForegroundNotification
import com.bravofen.launcherguard.sdk.getModelData
import com.bravofen.launcherguard.sdk.getSerialNumber
import com.bravofen.launcherguard.sdk.stopForegroundNotification
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.gson.Gson

class ConfigurationService : Service() {

    var listener: OnListener? = null
    private var kioskPasswordRegistration: ListenerRegistration? = null
    private var launcherAppVersionRegistration: ListenerRegistration? = null
    private var guardwareAppVersionRegistration: ListenerRegistration? = null
    var applicationConfig = ApplicationConfig()


    companion object {
        // This object is built with the constructor, so it is separate from the service Android
        // starts; every snapshot listener writes config to it and reads its listener, so callers
        // must register through getInstance().
        private var instance = ConfigurationService()
        var counter = 0

        // Each call increments counter and logs it together with the shared instance's current
        // listener.
        fun getInstance() : ConfigurationService {
            counter++
            Log.e("ConfigurationService", "listener: ${instance.listener} - $counter")
            return instance
        }
    }

    override fun onBind(intent: Intent): IBinder {
        TODO("Return the communication channel to the service.")
    }

    override fun onCreate() {
        super.onCreate()

        e("${this.javaClass.simpleName} onCreate")
        // Shows notification id 1 in onCreate, so the service is already in the foreground before
        // onStartCommand subscribes.
        createAndShowForegroundNotification(this, 1)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
            Toast.makeText(this, "ConfigurationService starting", Toast.LENGTH_SHORT).show()
            e("ConfigurationService getSerialNumber ID: ${getSerialNumber()}")

            // The serial number, turned into a string, selects the device document; each returned
            // registration is kept so onDestroy can remove it.
            kioskPasswordRegistration = deviceKioskModeEventListener(getSerialNumber().toString(), kioskPasswordEventListener)
            launcherAppVersionRegistration = applicationVersionEventListener(APP.OTHER.LAUNCHER_GUARD, launcherAppVersionEventListener)
            guardwareAppVersionRegistration = applicationVersionEventListener(APP.OTHER.GUARD, guardwareAppVersionEventListener)
        // START_STICKY asks the system to restart the service if it is killed.
        return START_STICKY
    }

    override fun onDestroy() {
        e("##### ConfigurationService stopped #####")
        stopForegroundNotification(this)
        kioskPasswordRegistration?.remove()
        launcherAppVersionRegistration?.remove()
        guardwareAppVersionRegistration?.remove()
        // The flag is cleared so other code can see the service has stopped.
        APP.SETTING.APP_VERSION_SERVICE_RUNNING = false
        super.onDestroy()
    }

    private var kioskPasswordEventListener = object : EventListener<DocumentSnapshot> {
        override fun onEvent(snapshot: DocumentSnapshot?, e: FirebaseFirestoreException?) {
            // On a listen error the event is logged and dropped, and nothing is saved.
            if (e != null) { e("listen:error $e"); return; }
            if (snapshot != null && snapshot.exists()) {
                // the password is left out of the logged data
                e("AC data : ${snapshot.data!! - "password"}")
                // The non-null assertion holds here because exists() was checked above.
                getInstance().applicationConfig = getModelData(snapshot.data!!, ApplicationConfig::class.java)
                getInstance().applicationConfig.id = snapshot.id
                e("ApplicationConfig deviceId : ${snapshot.id}")
                e("ApplicationConfig data : ${Gson().toJsonTree(getInstance().applicationConfig).asJsonObject.apply { remove("password") }}")

                //save
                settings!!.putString(APP.SETTING.PASSWORD, getInstance().applicationConfig.password)
                // Settings change only when the document's flag differs from the saved kioskMode;
                // for example, with false saved and true received, true is stored and the status
                // bar state is applied again.
                if(getInstance().applicationConfig.kioskMode != kioskMode) {
                    settings!!.setBoolean(APP.SETTING.KIOSK_MODE_ENABLE, getInstance().applicationConfig.kioskMode)
                    enableStatusBar(applicationContext)
                }

                Log.e("AAAAAA1111","data: ${getInstance()}")
                Log.e("AAAAAA0000","data: ${getInstance().listener}")

                // The callback runs last, after the settings are written, so onUpdate reads the
                // new password and kiosk flag.
                getInstance().listener?.onUpdate()
            } else  e("ApplicationConfig NULL")
        }
    }

    private var launcherAppVersionEventListener = object : EventListener<DocumentSnapshot> {
        override fun onEvent(snapshot: DocumentSnapshot?, e: FirebaseFirestoreException?) {
            if (e != null) { e("listen:error $e"); return; }
            if (snapshot != null && snapshot.exists()) {
                val data = getModelData(snapshot.data!!, ApplicationVersion::class.java)
                e ("ReleaseDate : ${data.versionName}")
                // The file name is kept only in the in-memory APP.OTHER field, while the version
                // code and release date are saved to settings.
                APP.OTHER.LAUNCHER_APK_FILE_NAME = data.fileName
                settings!!.putLong(APP.SETTING.APP_VERSION_CODE, data.versionCode)
                settings!!.putLong(FIREBASE.KEY.RELEASE_DATE, data.releaseDate)
            } else  e("ApplicationVersion NULL")
        }
    }

    private var guardwareAppVersionEventListener = object : EventListener<DocumentSnapshot> {
        override fun onEvent(snapshot: DocumentSnapshot?, e: FirebaseFirestoreException?) {
            if (e != null) { e("listen:error $e"); return; }
            if (snapshot != null && snapshot.exists()) {
                val data = getModelData(snapshot.data!!, ApplicationVersion::class.java)
                e ("GUARDWARE ReleaseDate : ${data.versionName}")
                // Only this app's version code is saved, under its own key, so it never overwrites
                // the first app's value.
                settings!!.putLong(APP.SETTING.APP_VERSION_CODE_GUARDWARE, data.versionCode)
            } else  e("ApplicationVersion NULL")
        }
    }

    /**
     * Holds a single listener, and a new call replaces the previous one.
     */
    fun setOnEventListener(listener: OnListener) {
        this.listener = listener
    }

    interface OnListener {
        fun onUpdate()
    }
}
