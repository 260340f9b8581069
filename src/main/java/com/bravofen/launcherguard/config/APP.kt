/*
 * Groups fixed app-wide values in nested objects: package names, preference keys and defaults,
 * update status codes, file names, login values and request codes. Only APP_PACKAGES, the two APK
 * file names and APP_VERSION_SERVICE_RUNNING are var and can change at runtime.
 */
package com.bravofen.launcherguard.config

/**
 * <p>Project: Launcher Guard<p>
 *
 * @info Application Global Constant Variables
 *
 */
object APP {
    object PACKAGE {
        const val DEFAULT_PACKAGE = "com.bravofen.launcherguard"
        private const val TIMEWARE_PACKAGE = "com.bravofen.timeware"
        const val GUARD_PACKAGE = "com.bravofen.guard"
        const val TELO_PTT = "com.cmccpoc"
        private const val PACKAGE_INSTALLER = "com.android.packageinstaller"
        private const val PACKAGE_INSTALLER_GOOGLE = "com.google.android.packageinstaller"

        /**
         * Google Apps
         */
        private const val GOOGLE_PLAY_STORE = "com.android.vending"
        private const val GOOGLE_GMS = "com.google.android.gms"
        /**
         * The private package constants, such as the installers, Play Store and GMS, are reachable
         * only through this array, which lists eight packages.
         */
        var APP_PACKAGES = arrayOf(
            DEFAULT_PACKAGE,
            GUARD_PACKAGE,
            TIMEWARE_PACKAGE,
            PACKAGE_INSTALLER,
            PACKAGE_INSTALLER_GOOGLE,
            GOOGLE_PLAY_STORE,
            TELO_PTT,
            GOOGLE_GMS
        )
    }

    object SETTING {
        /**
         * These strings serve as preference keys; for example, Variables reads KIOSK_MODE_ENABLE
         * with a default of true.
         */
        const val PASSWORD = "PASSWORD"
        const val DEFAULT_PASSWORD = "0000"
        const val KIOSK_MODE_ENABLE = "KIOSK_MODE_ENABLE"
        const val KIOSK_MODE_PASSWORD = "KIOSK_MODE_PASSWORD"

        /**
         * speed of click for password type
         */
        const val KIOSK_MODE_CLICK_SPEED_MILLISECOND = 1000L
        const val DEFAULT_APP = "DEFAULT_APP"
        const val APP_VERSION_CODE = "APP_VERSION_CODE"
        const val APP_VERSION_CODE_GUARDWARE = "APP_VERSION_CODE_GUARDWARE"
        var APP_VERSION_SERVICE_RUNNING: Boolean = false
        /**
         * Three distinct status codes, 0, 1 and 2, so a single Int can tell the states apart.
         */
        const val UPDATED = 0
        const val NEW_UPDATE = 1
        const val NOT_INSTALLED = 2
    }

    object OTHER {
        const val LAUNCHER_GUARD: String = "launcherGuard"
        var LAUNCHER_APK_FILE_NAME: String = "launcher"
        var GUARDWARE_APK_FILE_NAME: String = "gw3"
        const val SETUP_FILE: String = "setupFile"
        const val GUARD = "guard"
        const val IDENFIT = "idenfit"
    }

    object AUTH {
        const val AUTH_EMAIL = "user@mail.example"
        const val AUTH_PASSWORD = "<AUTH_PASSWORD>"
    }

    object BROADCAST {}

    object REQUEST_CODE {
        /**
         * Codes must stay distinct so results can be told apart: 1000, 1001 and 3000.
         */
        const val ALL = 1000
        const val PERMISSION_ACTION_MANAGE_OVERLAY = 3000
        const val OPEN_WIFI_REQUEST_CODE = 1001
    }
}
