/*
 * Mutable config record whose defaults allow no-argument construction for mapping.
 */
package com.bravofen.launcherguard.model.entity

class ApplicationConfig {
    var id: String? = ""
    var kioskMode = false
    var password = ""
    var apps: List<OtherApp>? = null
}
