/*
 * Writes one password verification report to Firestore and only logs whether the write succeeded.
 */
package com.bravofen.launcherguard.model.dao

import com.bravofen.launcherguard.config.FIREBASE
import com.bravofen.launcherguard.model.entity.PasswordVerified
import com.bravofen.launcherguard.sdk.e
import com.google.firebase.firestore.FirebaseFirestore

fun savePasswordVerifiedReport(entity: PasswordVerified) {
    // Document IDs are the current millisecond, and set overwrites, so two reports saved in the
    // same millisecond leave only the last one.
    FirebaseFirestore.getInstance().collection(FIREBASE.URL.PASSWORD_VERIFIED)
        .document(System.currentTimeMillis().toString()).set(entity)
        .addOnSuccessListener {
            e("${entity.javaClass.simpleName} save success.")
        }
        .addOnFailureListener {
            e("${entity.javaClass.simpleName} Error adding document $it")
        }
}
