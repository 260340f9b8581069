/*
 * Groups string constants under URL and KEY with no logic, so any changed value alters every
 * lookup built from it.
 */
package com.bravofen.launcherguard.config

object FIREBASE {

    object URL {
        const val APPLICATION: String = "application"
        const val CONFIGURATION: String = "configuration"
        const val PASSWORD_VERIFIED: String = "passwordVerified"
        const val ALLOWED_APPS: String = "allowedApps"
    }

    object KEY {
        const val RELEASE_DATE: String = "releaseDate"
        const val PACKAGES: String = "packages"
    }

}
