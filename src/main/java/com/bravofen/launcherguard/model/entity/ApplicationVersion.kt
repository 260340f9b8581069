/*
 * Mutable version record; its zero and empty defaults allow no-argument construction.
 */
package com.bravofen.launcherguard.model.entity

class ApplicationVersion {
    var fileName: String = ""
    var releaseDate: Long = 0
    var versionCode: Long = 0
    var versionName: String = ""
}
