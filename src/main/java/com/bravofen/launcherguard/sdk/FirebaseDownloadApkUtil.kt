/*
 * Downloads an APK from Firebase Storage into a setup folder under the external storage root, then
 * starts an ACTION_VIEW intent for it with the APK MIME type. startDownloadingApkFirebase stores
 * the file name in a field and shows a progress dialog that cannot be cancelled. It then either
 * reuses an existing local copy or fetches "<name>.apk" from the storage root, updating the
 * percent text as bytes arrive. Both the local-copy branch and the download-success listener call
 * openNewVersion, which builds the URI from the stored name, and then finishScreen, which closes
 * the dialog and shows a toast for the result. A failed download calls only finishScreen, and
 * delFile removes a stored APK without using the stored name.
 */
package com.bravofen.launcherguard.sdk

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import com.bravofen.launcherguard.R
import com.bravofen.launcherguard.config.APP
import com.google.firebase.storage.FirebaseStorage
import java.io.File

class FirebaseDownloadApkUtil(private val activity: Activity) {

    private var dialog: AlertDialog? = null

    private var tvPercent: TextView? = null

    private var fileName: String? = null

    /**
     * The result ends with a separator, which getUriFromFile relies on when it appends the file
     * name directly.
     */
    private fun path(): String = (getExternalFile().toString()
                + File.separator + APP.OTHER.IDENFIT + File.separator + APP.OTHER.SETUP_FILE + File.separator)

    fun startDownloadingApkFirebase(fileName: String) {
        this.fileName = fileName
        val mBuilder = AlertDialog.Builder(activity)
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_progressbar, null)
        tvPercent = view.findViewById<TextView>(R.id.tv_percent)
        tvPercent?.text = "0%"
        mBuilder.setView(view)
        dialog = mBuilder.create()
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.show()
        val path = path()
        val rootPath = File(path)
        val myFilePath = File(rootPath, "$fileName.apk")
        // An existing copy is not downloaded again; the installer opens at once and the
        // FILE_EXISTS toast is shown.
        if (myFilePath.exists()) {
            e("Test var")
            openNewVersion(path)
            finishScreen(FILE_EXISTS)
        } else {
            e("Test yok")
            rootPath.mkdirs()
            val localFile = File(rootPath, "$fileName.apk")
            if (localFile.exists()) {
                localFile.delete()
            }
            // The object is looked up at the storage root under the same "<fileName>.apk" name
            // used for the local file.
            val apkRef = FirebaseStorage.getInstance().getReference().child("$fileName.apk")
            apkRef.getFile(localFile).addOnSuccessListener { taskSnapshot ->
                openNewVersion(path)
                finishScreen(FILE_DOWNLOADED)
            }.addOnFailureListener { exception ->
                // Handle any errors
                e("Test onFailure")
                // On failure no installer is started; only the dialog is closed and the error
                // toast is shown.
                finishScreen(FILE_ERROR)
            }.addOnProgressListener { taskSnapshot ->
                val progress = 100.0 * taskSnapshot.bytesTransferred / taskSnapshot.totalByteCount
                // For example, 512 of 2048 bytes gives 25.0 and shows "25%"; toInt truncates, so
                // 99.9 shows 99.
                val currentProgress = progress.toInt()
                e("Upload is " + currentProgress + "% done")
                tvPercent?.text = "$currentProgress%"
            }
        }
    }

    private fun finishScreen(result: Int) {
        // The field is cleared only when the dialog was showing; any result code other than the
        // three constants shows no toast.
        if (dialog != null) {
            if (dialog!!.isShowing) {
                dialog!!.dismiss()
                dialog = null
            }
        }
        if (result == FILE_EXISTS) {
            Toast.makeText(activity, activity.getString(R.string.file_exists), Toast.LENGTH_SHORT).show()
        } else if (result == FILE_DOWNLOADED) {
            Toast.makeText(activity, activity.getString(R.string.download_finished), Toast.LENGTH_SHORT).show()
        } else if (result == FILE_ERROR) {
            Toast.makeText(activity, activity.getString(R.string.download_error), Toast.LENGTH_SHORT).show()
        }
    }

    private fun openNewVersion(location: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        val uriFromFile = getUriFromFile(location)
        intent.setDataAndType(uriFromFile, "application/vnd.android.package-archive")
        // CLEAR_TASK together with NEW_TASK starts the viewer in a fresh task, and the read grant
        // lets it open the content URI.
        intent.flags = (Intent.FLAG_ACTIVITY_CLEAR_TASK
                or Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(intent)
    }

    private fun getUriFromFile(location: String): Uri {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Uri.fromFile(File(location + fileName + ".apk"))
        } else {
            val newFile = File(location + fileName + ".apk")
            FileProvider.getUriForFile(activity, activity.packageName + ".provider", newFile)
        }
    }

    /**
     * Rebuilds the same path as the download and deletes "<fileName>.apk" if present; mkdirs only
     * creates any missing folders.
     */
    fun delFile(fileName: String) {
        val path = path()
        val rootPath = File(path)
        rootPath.mkdirs()
        val localFile = File(rootPath, "$fileName.apk")
        if (localFile.exists()) {
            localFile.delete()
        }
    }

    /**
     * Result codes passed to finishScreen to pick which toast to show.
     */
    private val FILE_EXISTS = 0
    private val FILE_DOWNLOADED = 1
    private val FILE_ERROR = 2


}
