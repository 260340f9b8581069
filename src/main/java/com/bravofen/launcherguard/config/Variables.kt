package com.bravofen.launcherguard.config

import android.content.Context

/**
 * <p>Project: Launcher Guard<p>
 *
 * @info Application Context and Setting components values
 *
 */
var context: Context? = null
/**
 * Null until AppConfiguration.onCreate assigns it.
 */
var settings: Settings? = null
val kioskMode: Boolean get() {
    // True both when settings is null and when the key is unset.
    return settings?.getBoolean(APP.SETTING.KIOSK_MODE_ENABLE, true) ?: true
}
