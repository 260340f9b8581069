package com.bravofen.launcherguard.sdk

import android.os.Build
import android.os.Environment
import com.bravofen.launcherguard.config.context
import java.io.File

fun getExternalFile(): File {
        var file =
            if (Build.VERSION.SDK_INT > 29)
                context?.getExternalFilesDir(null)!!
            else
                Environment.getExternalStorageDirectory()


        return file
    }
