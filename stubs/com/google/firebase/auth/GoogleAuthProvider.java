// Stand-in for Firebase Auth's GoogleAuthProvider (firebase-auth isn't served here).
package com.google.firebase.auth;

public class GoogleAuthProvider {
    /** The Google ID token is the credential; an access token alone is kept when there is none. */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential("google.com", idToken != null ? idToken : accessToken);
    }
}
