/*
 * Runs the kiosk lock: repeated calls to startEnableCounter either turn kiosk mode on or open a
 * password dialog that can turn it off, and enableStatusBar covers the status bar with an overlay
 * window while kiosk mode is on. The state shared between calls is the tap count, the timer that
 * resets it, and the overlay view, which is null whenever no overlay is added. After each write of
 * KIOSK_MODE_ENABLE, enableStatusBar runs so that the overlay follows kioskMode.
 */
package com.bravofen.launcherguard.sdk

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.Build
import android.os.CountDownTimer
import android.provider.Settings
import android.text.InputType
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import com.bravofen.launcherguard.R
import com.bravofen.launcherguard.config.APP
import com.bravofen.launcherguard.config.kioskMode
import com.bravofen.launcherguard.config.settings
import com.bravofen.launcherguard.model.dao.savePasswordVerifiedReport
import com.bravofen.launcherguard.model.entity.PasswordVerified
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.firestore.FieldValue

/**
 * Counts calls since the last reset; the fifth call acts and sets it back to 0, and
 * enableCounterCDT also clears it when calls come too slowly.
 */
var enableCounter = 0

/**
 * Overlay currently added to the WindowManager, or null; enableStatusBar tests it so that it adds
 * or removes at most one overlay.
 */
private var view: CustomViewGroup? = null

/////////////////////////////////////////////////////////////////////
// @Description 每次被呼叫+1, 另外有 CounterCDT 如果時間到重置為0
/////////////////////////////////////////////////////////////////////
fun startEnableCounter(activity: Activity) {
    e("startEnableCounter")
    // Example: calls one to four each restart the timer, and the fifth call within each window
    // reaches the branch below.
    enableCounter++
    if (enableCounter >= 5) {
        // With kiosk mode already on, five taps only open the dialog; kiosk mode is turned off
        // only if the password matches.
        if (kioskMode) {
            e("passwordDialog")
            passwordDialog(activity)
        } else {
            e("kioskModeEnable true")
            settings?.setBoolean(APP.SETTING.KIOSK_MODE_ENABLE, true)
            // Syncs the overlay with the mode after the setting is written.
            enableStatusBar(activity)
        }
        // Reset so the next action needs five more calls.
        enableCounter = 0
    } else {
        // Cancel before start so the window is measured from this call, not the first.
        enableCounterCDT.cancel()
        enableCounterCDT.start()
    }
}

/////////////////////////////////////////////////////////////////////
// @Description Adds or removes the overlay over the status bar to match the kiosk mode
/////////////////////////////////////////////////////////////////////
fun enableStatusBar(context: Context) {
    // On M and later an overlay needs the draw-over-other-apps permission; without it the function
    // does nothing and the mode and overlay can disagree.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(context))) {
        val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        // Adds only if no overlay exists yet, so repeated calls never stack windows.
        if (kioskMode && view == null) {
            Log.e("STATUS BAR ", "ENABLE")
            Toast.makeText(context, context.getString(R.string.kiosk_mode_enabled), Toast.LENGTH_SHORT).show()
            val localLayoutParams = WindowManager.LayoutParams()
            view = CustomViewGroup(context)
            // From O on, apps may only use TYPE_APPLICATION_OVERLAY; the older system window types
            // are refused.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                localLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            } else {
                localLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR
            }
            localLayoutParams.gravity = Gravity.TOP
            // Not focusable, so keys go to the window behind; not touch modal, so touches outside
            // this strip reach other windows.
            localLayoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL

            localLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            // Height is limited to the status bar, so only that top strip is covered.
            localLayoutParams.height = getStatusBarHeight(context)
            localLayoutParams.format = PixelFormat.TRANSPARENT

            manager.addView(view, localLayoutParams)
        } else if (!kioskMode && view != null) {
            Log.e("STATUS BAR ", "DISABLE")
            Toast.makeText(context, context.getString(R.string.kiosk_mode_disabled), Toast.LENGTH_SHORT).show()
            // Cleared after removal so that a later enable adds a fresh overlay.
            manager.removeView(view)
            view = null
        }
    }
}

/////////////////////////////////////////////////////////////////////
// @Description Asks for the password that turns kiosk mode off
/////////////////////////////////////////////////////////////////////
fun passwordDialog(activity: Activity) {

    val builder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
    builder.setTitle(activity.getString(R.string.password))
    val input = EditText(activity)
    val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    input.setTextColor(Color.BLACK)
    // Numeric password input, but with the transformation removed the digits show unmasked.
    input.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
    input.transformationMethod = null

    val layout = TextInputLayout(activity)
    val linlay = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    layout.layoutParams = linlay
    layout.addView(input, lp)
    layout.setPadding(20, 20, 20, 20)
    layout.isFocusable = true
    layout.requestFocus()
    // The keyboard is forced open here, so both buttons hide it again.
    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
    imm?.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)

    builder.setView(layout)
    // Back and outside taps do nothing; only the buttons close it.
    builder.setCancelable(false)
    builder.setPositiveButton(activity.getString(android.R.string.ok)
    ) { _, _ ->

        val m_Text = input.text.toString()
        e("password: $m_Text")
        e("KIOSK_MODE_PASSWORD:: ${settings?.getString(APP.SETTING.KIOSK_MODE_PASSWORD)}")
        // With no KIOSK_MODE_PASSWORD stored, PASSWORD is used, and DEFAULT_PASSWORD if PASSWORD
        // is null or empty.
        if (settings?.getString(APP.SETTING.KIOSK_MODE_PASSWORD) == null) {
            e("password: $m_Text")
            var passSetting = settings!!.getString(APP.SETTING.PASSWORD)
            e("*** passSetting $passSetting")
            if (passSetting == null || passSetting == "") {
                e("passSetting NULL")
                passSetting = APP.SETTING.DEFAULT_PASSWORD
            }
            if (passSetting == m_Text) {
                e("password is true; $m_Text")
                settings?.setBoolean(APP.SETTING.KIOSK_MODE_ENABLE, false)
                // Only this fallback path records a report, holding a server timestamp, device
                // time and serial number.
                val passwordVerified = PasswordVerified(
                    FieldValue.serverTimestamp(), System.currentTimeMillis(), getSerialNumber()
                )
                savePasswordVerifiedReport(passwordVerified)
            } else {
                Toast.makeText(activity, activity.getString(R.string.password_is_wrong), Toast.LENGTH_SHORT).show()
            }
        } else {
            // Exact, case-sensitive match against the stored kiosk password.
            if (settings?.getString(APP.SETTING.KIOSK_MODE_PASSWORD).equals(m_Text, ignoreCase = false)) {
                settings?.setBoolean(APP.SETTING.KIOSK_MODE_ENABLE, false)
            } else {
                Toast.makeText(activity, activity.getString(R.string.password_is_wrong), Toast.LENGTH_SHORT).show()
            }
        }
        // Runs on both outcomes; after a wrong password the setting is unchanged and the overlay
        // stays.
        enableStatusBar(activity)
        imm?.hideSoftInputFromWindow(input.windowToken, 0)
    }
    builder.setNegativeButton(activity.getString(android.R.string.no)
    ) { dialog, _ ->
        dialog.cancel()
        imm?.hideSoftInputFromWindow(input.windowToken, 0)
    }

    builder.show()
}

/**
 * Applies the same permission test as enableStatusBar, then syncs the overlay with the current
 * mode.
 */
fun checkKioskMode(context: Context) {

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(context)) {
        enableStatusBar(context)
    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        enableStatusBar(context)
    }
}

/////////////////////////////////////////////////////////////////////
// @Description 時間到 enableCounter 重置為0
/////////////////////////////////////////////////////////////////////
private val enableCounterCDT: CountDownTimer = object : CountDownTimer(APP.SETTING.KIOSK_MODE_CLICK_SPEED_MILLISECOND, 1000) {
    // Fires once the click-speed window passes with no restart, ending the tap run.
    override fun onFinish() {
        enableCounter = 0
    }

    // Ticks are unused; only the end of the window matters.
    override fun onTick(millisUntilFinished: Long) {
    }
}
