/*
 * Builds and shows AlertDialogs in the AlertDialogTheme style that the back key cannot dismiss,
 * with a positive button whose text is tinted black once the dialog appears. Every short overload
 * fills in defaults, such as an icon, null listeners or titles and messages read from string
 * resources, and then calls one of three full builders. The first full builder takes a Context and
 * labels its neutral button with open_wifi. The other two take an Activity and differ only in
 * whether the positive label is the ok string or passed in by the caller. In the Activity builders
 * a negative button appears only for a non-empty negativeText, and a neutral button only when its
 * listener is non-null.
 */
package com.bravofen.launcherguard.sdk

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import androidx.core.content.ContextCompat
import com.bravofen.launcherguard.R

/**
 * Uses the warning drawable as the icon; a non-null neutralButton is shown with the open_wifi
 * label taken from the Context builder below.
 */
fun showWarning(context: Context, title: String, message: String, okButton: DialogInterface.OnClickListener?, neutralButton: DialogInterface.OnClickListener?) {
    show(context, R.drawable.ic_24dp_warning, title, message, okButton, neutralButton)
}

fun show(context: Context, title: String, message: String) {
    show(context, R.mipmap.ic_launcher, title, message, null, null)
}

fun show(context: Context, title: String, message: String, okButton: DialogInterface.OnClickListener?) {
    show(context, R.mipmap.ic_launcher, title, message, okButton, null)
}

/**
 * Unlike the Activity builders, this one never adds a negative button, and the neutral button's
 * label is always the open_wifi string.
 */
fun show(context: Context, icon: Int, title: String, message: String, okButton: DialogInterface.OnClickListener?, neutralButton: DialogInterface.OnClickListener?) {
    val builder = AlertDialog.Builder(context, R.style.AlertDialogTheme)

    builder.setIcon(icon)
    builder.setTitle(title)
    builder.setMessage(message)


    // A null okButton still adds the button; clicking it only closes the dialog, since AlertDialog
    // buttons close the dialog after their listener runs.
    builder.setPositiveButton(context.resources.getString(R.string.ok), okButton)
    if (neutralButton != null) {
        builder.setNeutralButton(context.getString(R.string.open_wifi), neutralButton)
    }
    // With cancel disabled, back presses and outside touches are ignored, so only a button can
    // close the dialog.
    builder.setCancelable(false)
    val alertDialog = builder.create()
    // getButton returns the button only after the dialog is shown, so the text colour is set in
    // the show listener rather than straight after create().
    alertDialog.setOnShowListener {
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, android.R.color.black))
    }
    alertDialog.show()
}

 fun show(activity: Activity, icon: Int, title: String, message: String, negativeText: String, neutralText: String, okButton: DialogInterface.OnClickListener, noButton: DialogInterface.OnClickListener?, neutralButton: DialogInterface.OnClickListener?) {
    val builder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
    builder.setIcon(icon)
    builder.setTitle(title)
    builder.setMessage(message)
    builder.setPositiveButton(activity.getString(R.string.ok), okButton)
    builder.setCancelable(false)
    // An empty negativeText means no negative button at all; a non-empty one with a null noButton
    // gives a button that just closes the dialog.
    if (negativeText.isNotEmpty()) {
        builder.setNegativeButton(negativeText, noButton)
    }
    if (neutralButton != null) {
        builder.setNeutralButton(neutralText, neutralButton)
    }


    val alertDialog = builder.create()
    alertDialog.setOnShowListener {
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(activity, android.R.color.black))
    }
    alertDialog.show()
}

 fun show(activity: Activity, icon: Int, title: String, message: String, negativeText: String, neutralText: String, positiveButton: String, okButton: DialogInterface.OnClickListener, noButton: DialogInterface.OnClickListener?, neutralButton: DialogInterface.OnClickListener?) {
    val builder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
    builder.setIcon(icon)
    builder.setTitle(title)
    builder.setMessage(message)
    // Same as the builder above, except that the positive label comes from the caller instead of
    // the ok string.
    builder.setPositiveButton(positiveButton, okButton)
    builder.setCancelable(false)
    if (negativeText.isNotEmpty()) {
        builder.setNegativeButton(negativeText, noButton)
    }
    if (neutralButton != null) {
        builder.setNeutralButton(neutralText, neutralButton)
    }

    val alertDialog = builder.create()
    alertDialog.setOnShowListener {
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(activity, android.R.color.black))
    }
    alertDialog.show()
}

fun show(activity: Activity, icon: Int, title: String, message: String, neutralText: String, okButton: DialogInterface.OnClickListener, neutralButton: DialogInterface.OnClickListener) {
    // The empty negativeText suppresses the negative button, so the dialog shows only OK and the
    // neutral button.
    show(activity, icon, title, message, "", neutralText, okButton, null, neutralButton)
}

 fun showLater(activity: Activity, icon: Int, title: Int, message: Int, positiveButton: String, okButton: DialogInterface.OnClickListener) {
    val mTitle = activity.getString(title)
    val mMessage = activity.getString(message)
    val mLastButton = activity.getString(R.string.later)
    // The later string becomes the negative button with a null listener, so it only closes the
    // dialog; the neutral listener is null, so no neutral button is added.
    show(activity, icon, mTitle, mMessage, mLastButton, "", positiveButton, okButton, null, null)
}

 fun showLater(activity: Activity, icon: Int, title: Int, message: Int, okButton: DialogInterface.OnClickListener) {
    val mTitle = activity.getString(title)
    val mMessage = activity.getString(message)
    val mLastButton = activity.getString(R.string.later)
    show(activity, icon, mTitle, mMessage, mLastButton, "", okButton, null, null)
}

 fun showCancel(activity: Activity, icon: Int, title: Int, message: Int, okButton: DialogInterface.OnClickListener) {
    val mTitle = activity.getString(title)
    val mMessage = activity.getString(message)
    val mLastButton = activity.getString(android.R.string.cancel)
    // Same as showLater, but the closing button uses the system cancel label.
    show(activity, icon, mTitle, mMessage, mLastButton, "", okButton, null, null)
}
