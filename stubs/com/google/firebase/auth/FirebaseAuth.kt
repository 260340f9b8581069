/*
 * Stand-in for Firebase Auth, a sign-in service that no registry here serves: it signs in on the
 * device alone, with no server, so that the app's sign-in path runs. Only what the app calls.
 */
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseUser internal constructor()

interface AuthResult

class FirebaseAuth private constructor() {

    /** Null until a sign-in completes. */
    var currentUser: FirebaseUser? = null
        private set

    /** Completes at once and makes that user the current one. */
    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        currentUser = FirebaseUser()
        return Tasks.forResult(object : AuthResult {})
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
