package com.bravofen.launcherguard.sdk

import android.content.Context
import android.view.MotionEvent
import android.view.ViewGroup

/**
 * The overlay that enableStatusBar lays over the status bar in kiosk mode: it takes every touch
 * there, so the shade can't be pulled down.
 */
class CustomViewGroup(context: Context) : ViewGroup(context) {

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return true
    }
}
