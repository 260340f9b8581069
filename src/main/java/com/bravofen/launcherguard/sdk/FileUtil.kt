/*
 * Returns the storage root: the app-specific external files directory above Android Q (throws if
 * context is null), otherwise the shared external storage directory.
 */
package com.bravofen.launcherguard.sdk

import android.os.Build
import android.os.Environment
import com.bravofen.launcherguard.config.context
import java.io.File

fun getExternalFile(): File {
    return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q)
        context?.getExternalFilesDir(null)!!
    else
        Environment.getExternalStorageDirectory()
}
