/*
 * Stand-in for Cloud Storage for Firebase, which no registry here serves: a small working
 * replacement backed by a folder on this machine, named by the system property
 * firebase.storage.dir (by default target/firebase-storage). Only what the app calls.
 */
package com.google.firebase.storage

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.TaskCompletionSource
import java.io.File
import java.io.IOException

class FirebaseStorage private constructor() {

    fun getReference(): StorageReference = StorageReference("")

    companion object {
        private val instance = FirebaseStorage()

        @JvmStatic
        fun getInstance(): FirebaseStorage = instance
    }
}

class StorageReference internal constructor(private val path: String) {

    fun child(path: String): StorageReference = StorageReference(if (this.path.isEmpty()) path else "${this.path}/$path")

    /** Copies the object into the file once the caller's listeners are added. */
    fun getFile(destination: File): FileDownloadTask {
        val folder = System.getProperty("firebase.storage.dir", "target/firebase-storage")
        return FileDownloadTask(File(folder, path), destination)
    }
}

fun interface OnProgressListener<T> {
    fun onProgress(snapshot: T)
}

class FileDownloadTask internal constructor(source: File, destination: File) {

    inner class TaskSnapshot(val bytesTransferred: Long, val totalByteCount: Long)

    private val result = TaskCompletionSource<TaskSnapshot>()
    private val progressListeners = mutableListOf<OnProgressListener<in TaskSnapshot>>()

    init {
        /**
         * The copy is posted to the main looper, so it runs only when a test idles that looper.
         * Real Cloud Storage downloads on its own background threads.
         */
        Handler(Looper.getMainLooper()).post {
            try {
                val total = source.length()
                var transferred = 0L
                source.inputStream().use { input ->
                    destination.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        var read = input.read(buffer)
                        while (read >= 0) {
                            output.write(buffer, 0, read)
                            transferred += read
                            val snapshot = TaskSnapshot(transferred, total)
                            progressListeners.forEach { it.onProgress(snapshot) }
                            read = input.read(buffer)
                        }
                    }
                }
                result.setResult(TaskSnapshot(transferred, total))
            } catch (e: IOException) {
                // A failure here carries the raw IOException, for example FileNotFoundException
                // for a missing object. Real Cloud Storage reports failures as a StorageException.
                result.setException(e)
            }
        }
    }

    fun addOnSuccessListener(listener: OnSuccessListener<in TaskSnapshot>): FileDownloadTask =
        apply { result.task.addOnSuccessListener(listener) }

    fun addOnFailureListener(listener: OnFailureListener): FileDownloadTask =
        apply { result.task.addOnFailureListener(listener) }

    fun addOnProgressListener(listener: OnProgressListener<in TaskSnapshot>): FileDownloadTask =
        apply { progressListeners.add(listener) }
}
