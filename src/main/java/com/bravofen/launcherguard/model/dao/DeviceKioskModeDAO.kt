/*
 * Attaches Firestore snapshot listeners to two documents. One is the per-device document in the
 * configuration collection, and the other is a single fixed document in the allowed-apps
 * collection. Each function returns a registration that the caller keeps and removes to stop
 * receiving snapshots.
 */
package com.bravofen.launcherguard.model.dao

import com.bravofen.launcherguard.config.APP
import com.bravofen.launcherguard.config.FIREBASE
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration

fun deviceKioskModeEventListener(
    deviceId: String,
    listener: EventListener<DocumentSnapshot>,
): ListenerRegistration {
    val docRef = FirebaseFirestore.getInstance().collection(FIREBASE.URL.CONFIGURATION).document(deviceId)
    return docRef.addSnapshotListener(listener)
}

fun addAllowedAppsEventListener(
    listener: EventListener<DocumentSnapshot>,
): ListenerRegistration {
    val docRef = FirebaseFirestore.getInstance().collection(FIREBASE.URL.ALLOWED_APPS).document(APP.OTHER.GUARD)
    return docRef.addSnapshotListener(listener)
}
