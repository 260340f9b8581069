package com.bravofen.launcherguard.config

import android.app.Application

import com.bravofen.launcherguard.sdk.checkKioskMode
import com.bravofen.launcherguard.sdk.setSerialNumber
import com.google.firebase.FirebaseApp

/**
 * <p>Project: Launcher Guard<p>
 *
 * @info Application Entry Point ,
 * Context to configure Ui and Share Preferences to store user data
 *
 */
class AppConfiguration : Application() {

    override fun onCreate() {
        super.onCreate()
        // Assigned first, so the later calls can rely on both globals.
        context = this
        settings = Settings(applicationContext)

        // Runs after context and settings are assigned, so it may use either.
        checkKioskMode(applicationContext)
        FirebaseApp.initializeApp(this)
        setSerialNumber(applicationContext)

    }
}
