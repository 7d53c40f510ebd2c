// Stand-in for Firebase Auth's Kotlin extension (firebase-auth-ktx isn't served here): the
// FirebaseAuth instance reached from the served Firebase object.
package com.google.firebase.auth.ktx

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.ktx.Firebase

val Firebase.auth: FirebaseAuth
    get() = FirebaseAuth.getInstance()
