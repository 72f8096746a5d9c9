// Stand-in for Firebase Auth (a sign-in service, not served here): anonymous sign-in only, which gives
// a current user with a generated uid until signOut.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseUser internal constructor(val uid: String)

class FirebaseAuth private constructor() {
    var currentUser: FirebaseUser? = null
        private set

    /**
     * Completes at once with the user; the real Task brings an AuthResult.
     */
    fun signInAnonymously(): Task<FirebaseUser> {
        val user = currentUser ?: FirebaseUser(UUID.randomUUID().toString())
        currentUser = user
        return Tasks.forResult(user)
    }

    fun signOut() {
        currentUser = null
    }

    companion object {
        private val shared = FirebaseAuth()

        @JvmStatic
        fun getInstance() = shared
    }
}
