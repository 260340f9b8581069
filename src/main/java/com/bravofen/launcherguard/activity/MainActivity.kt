/*
 * Runs the launcher's main screen. Setup warns when offline, shows MainFragment and checks
 * permissions. When all permissions are granted, it stores the serial number, signs in to
 * Firebase, and then makes sure ConfigurationService and KioskIntentService are running. The
 * lv_apps list is filled from ConfigurationService's applicationConfig.apps when the views are
 * posted, and again each time that service reports an update. The global
 * APP.SETTING.APP_VERSION_SERVICE_RUNNING flag gates firebaseLogin so the sign-in and service
 * start begin only while the flag is false.
 */
package com.bravofen.launcherguard.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.widget.ImageButton
import android.widget.ListView
import android.widget.Toast

import androidx.drawerlayout.widget.DrawerLayout

import com.bravofen.launcherguard.R
import com.bravofen.launcherguard.adapter.AppsRowAdapter
import com.bravofen.launcherguard.config.APP
import com.bravofen.launcherguard.config.FIREBASE
import com.bravofen.launcherguard.config.settings
import com.bravofen.launcherguard.fragment.MainFragment
import com.bravofen.launcherguard.fragment.PermissionFragment
import com.bravofen.launcherguard.sdk.getAllPermission
import com.bravofen.launcherguard.sdk.getSerialNumber
import com.bravofen.launcherguard.sdk.setSerialNumber
import com.bravofen.launcherguard.sdk.isServiceRunning
import com.bravofen.launcherguard.sdk.openGooglePlayMarket
import com.bravofen.launcherguard.sdk.show
import com.bravofen.launcherguard.sdk.showCancel
import com.bravofen.launcherguard.sdk.showLater
import com.bravofen.launcherguard.sdk.showWarning
import com.bravofen.launcherguard.sdk.e
import com.bravofen.launcherguard.sdk.isNetworkConnected
import com.bravofen.launcherguard.sdk.getSpannedText
import com.bravofen.launcherguard.service.ConfigurationService
import com.bravofen.launcherguard.service.KioskIntentService
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth

import java.text.SimpleDateFormat
import java.util.Date

/**
 * Passing false means a back press with no fragment back stack never finishes this activity.
 */
class MainActivity : BaseActivity(false){
    override fun setContentView(): Int {
        return R.layout.activity_main
    }

    override fun setupViews() {
        // Offline warning: the first button only dismisses, and the second opens Wi-Fi settings.
        if(!isNetworkConnected(this)){
            showWarning(this, getString(R.string.warning), getString(R.string.network_error), DialogInterface.OnClickListener { dialog, _ ->
            }, DialogInterface.OnClickListener { _, _ ->
                startActivityForResult(Intent(Settings.ACTION_WIFI_SETTINGS), APP.REQUEST_CODE.OPEN_WIFI_REQUEST_CODE)
            })
        }
        // MainFragment goes in first. checkAllPermission may then replace it with
        // PermissionFragment, and neither fragment is placed on the back stack.
        loadFragment(MainFragment())
        checkAllPermission()

    }

    override fun registerEvents() {
        findViewById<ImageButton>(R.id.ib_menu).setOnClickListener { findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.END) }
        // The listener is set on the service singleton. Each onUpdate rebuilds the list adapter
        // from the current configuration.
        ConfigurationService.getInstance().setOnEventListener(object :ConfigurationService.OnListener{
            override fun onUpdate() {
                getAppListFB()
            }
        })
    }

    override fun postViews() {
        getAppListFB()
    }

    /**
     * Builds a fresh adapter on every call. When apps is null, the list keeps whatever adapter it
     * already had.
     */
    private fun getAppListFB(){
        if(ConfigurationService.getInstance().applicationConfig.apps!=null){
            // Reads the getter a second time; the not-null assertion rests on the check just
            // above.
            val adapter = AppsRowAdapter(this, ConfigurationService.getInstance().applicationConfig.apps!!)
            val lv = findViewById<ListView>(R.id.lv_apps)
            lv.adapter = adapter
        }
    }

    /**
     * setSerialNumber runs only after getAllPermission returns true. If getSerialNumber still
     * yields null afterwards, an error dialog is shown and login is skipped.
     */
    fun checkAllPermission(){
        if(getAllPermission(applicationContext)){
            setSerialNumber(applicationContext)
            e("ok All Permission")
            if (getSerialNumber() == null) {
                showCancel(this, R.mipmap.ic_launcher, R.string.error, R.string.serial_number_null, DialogInterface.OnClickListener { dialog, which ->  })
            } else {
                firebaseLogin()
            }
        }else{
            loadFragment(PermissionFragment())
        }
    }

   /**
    * The confirming button of this dialog opens the Play Store page for this app's own package.
    */
   private fun dialogNewVersion() {
       showLater(this,R.mipmap.ic_launcher, R.string.new_version, R.string.new_version_message,
               DialogInterface.OnClickListener { dialog, which ->
                   openGooglePlayMarket(this@MainActivity, packageName) }
       )
   }

    fun firebaseLogin() {
        // This flag lets login and service start run once. It is set before the asynchronous
        // sign-in so repeat calls do nothing meanwhile, and it is reset on failure so a later call
        // can retry.
        if (!APP.SETTING.APP_VERSION_SERVICE_RUNNING) {
            APP.SETTING.APP_VERSION_SERVICE_RUNNING = true
            val mAuth = FirebaseAuth.getInstance()
            // An existing signed-in user is reused, so the services start without a new sign-in.
            val currentUser = mAuth.currentUser
             if (currentUser != null) {

                 Log.e("Firebase", " isConnect true")
                 startAllService()
            } else {
                // Sign-in is asynchronous. The listener runs later on the main thread, where
                // showing the Toast works.
                FirebaseAuth.getInstance().signInWithEmailAndPassword("user@example.com", "PASSWORD_PLACEHOLDER")
                        .addOnCompleteListener(OnCompleteListener<AuthResult> { task ->
                            if (task.isSuccessful) {
                                Toast.makeText(this, "Firebase Login Successful", Toast.LENGTH_SHORT).show()
                                Log.e("+++++++++", " Firebase Successful +++++++++++")
                                startAllService()
                            } else {
                                // If sign in fails, display a message to the user.
                                APP.SETTING.APP_VERSION_SERVICE_RUNNING = false
                                Toast.makeText(this, "Firebase Login Error", Toast.LENGTH_SHORT).show()
                                Log.e("---------", "-------------- Firebase Error --------------")
                            }
                        })
            }
        }
    }

    /**
     * Nothing is started only when both services are already running. If just one is running, both
     * start intents are sent.
     */
    private fun startAllService() {
        if (isServiceRunning(applicationContext, ConfigurationService::class.java) && isServiceRunning(applicationContext,
                        KioskIntentService::class.java)) {
            e("AppVersionService is open")
        }else{
            e("AppVersionService is not open")
            // From Android O onward, startForegroundService is used, and each started service is
            // expected to call startForeground soon after.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(Intent(applicationContext, ConfigurationService::class.java))
                startForegroundService(Intent(applicationContext, KioskIntentService::class.java))
            }else{
                startService(Intent(applicationContext, ConfigurationService::class.java))
                startService(Intent(applicationContext, KioskIntentService::class.java))
            }
        }
    }

   fun dialogInfo() {
        // Builds the message with <br/> separators for getSpannedText. It appends the serial
        // number, a fixed version label and the RELEASE_DATE setting, which is read as epoch
        // milliseconds and formatted as day.month.year.
        val format = SimpleDateFormat("dd.MM.yyyy")
        val message = getString(R.string.device_id)  + " " + getSerialNumber() +  "<br/>"  + getString(R.string.version) + " 1.1" +  "<br/>"  + getString(R.string.release_date) + " " + format.format(Date(settings!!.getLong(FIREBASE.KEY.RELEASE_DATE)!!))
       val versionCode =   settings?.getLong(APP.SETTING.APP_VERSION_CODE)
        // A stored version code above 2 (for example 3) shows the dialog with an update button
        // that leads to dialogNewVersion. A code of 2 or less shows the plain info dialog.
        if(versionCode!! > 2) {
         show(this@MainActivity, R.mipmap.ic_launcher, getString(R.string.application_info), getSpannedText(message), getString(R.string.update), DialogInterface.OnClickListener { dialog, _ ->
                        }, DialogInterface.OnClickListener { dialog, which ->
                    dialogNewVersion()
                })
        }else {
            show(this@MainActivity, getString(R.string.application_info), getSpannedText(message))
        }
   }
}
