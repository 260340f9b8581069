/*
 * Holds an app's package name, text and colours, all strings defaulting to empty.
 */
package com.bravofen.launcherguard.model.entity

class OtherApp {
    var backgroundColor = ""
    var packageName = ""
    var text = ""
    var textColor = ""
}
