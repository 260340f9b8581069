/*
 * Subscribes a caller-supplied listener to one Firestore document, keyed by app name, in the
 * application collection. The returned registration must be removed to stop updates.
 */
package com.bravofen.launcherguard.model.dao

import com.bravofen.launcherguard.config.FIREBASE
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration

fun applicationVersionEventListener(
    appName: String,
    listener: EventListener<DocumentSnapshot>,
): ListenerRegistration {
    val docRef = FirebaseFirestore.getInstance().collection(FIREBASE.URL.APPLICATION).document(appName)
    return docRef.addSnapshotListener(listener)
}
