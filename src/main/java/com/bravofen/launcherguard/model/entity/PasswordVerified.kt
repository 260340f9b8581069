/*
 * Report holding a Firestore FieldValue date, a Long deviceDate and a nullable deviceId.
 */
package com.bravofen.launcherguard.model.entity

import com.google.firebase.firestore.FieldValue

data class PasswordVerified(val date: FieldValue, val deviceDate: Long, val deviceId: String?)
