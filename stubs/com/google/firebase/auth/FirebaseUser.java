// Stand-in for Firebase Auth's FirebaseUser (firebase-auth isn't served here): the signed-in user
// that FirebaseAuth makes from a credential.
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseUser {
    private final String uid;
    private final String displayName;
    private final String email;
    private final Uri photoUrl;

    FirebaseUser(String uid, String displayName, String email, Uri photoUrl) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
