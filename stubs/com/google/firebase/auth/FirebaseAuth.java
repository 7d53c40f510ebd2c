// Stand-in for Firebase Auth's FirebaseAuth (firebase-auth and its sign-in service can't be had
// here). It signs in the credential it is handed without asking a server: the user's id is made
// from the provider and the token's subject, and a Google ID token's claims give the name, e-mail
// and photo. Sign-out clears the user.
package com.google.firebase.auth;

import android.net.Uri;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.json.JSONObject;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential == null || credential.token == null || credential.token.isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("Given credential has no token"));
        }
        JSONObject claims = claimsOf(credential.token);
        String subject = claims.optString("sub", credential.token);
        final FirebaseUser user = new FirebaseUser(
                idOf(credential.provider + ":" + subject),
                claims.optString("name", null),
                claims.optString("email", null),
                claims.has("picture") ? Uri.parse(claims.optString("picture")) : null);
        currentUser = user;
        return Tasks.forResult((AuthResult) new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    public void signOut() {
        currentUser = null;
    }

    /** The payload of a JWT (an ID token); empty for any other token. */
    private static JSONObject claimsOf(String token) {
        String[] parts = token.split("\\.");
        if (parts.length == 3) {
            try {
                byte[] json = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                return new JSONObject(new String(json, StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        }
        return new JSONObject();
    }

    /** A 28-character id, as Firebase user ids are, stable for one provider subject. */
    private static String idOf(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            String id = Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            return id.replace("-", "").replace("_", "").substring(0, 28);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
