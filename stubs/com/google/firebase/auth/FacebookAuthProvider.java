// Stand-in for Firebase Auth's FacebookAuthProvider (firebase-auth isn't served here).
package com.google.firebase.auth;

public class FacebookAuthProvider {
    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential("facebook.com", accessToken);
    }
}
