// Stand-in for Firebase Auth's AuthResult (firebase-auth isn't served here).
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
