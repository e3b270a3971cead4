// Stand-in for Firebase Auth's FirebaseAuth: a Google id token is checked against the Google
// sign-in stand-in's account, a Facebook token is taken as given (its profile is unknown here),
// and the Twitter provider signs in the account set by setTwitterAccount (none: cancelled).
// Tasks complete on the main looper; the signed-in user is kept for the process.
package com.google.firebase.auth;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.SignInActivity;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private static Map<String, Object> twitterProfile;
    private static String failNext;

    private FirebaseUser currentUser;
    private Task<AuthResult> pending;

    /** Sets the Twitter account the provider sign-in signs in (id_str is Twitter's user id). */
    public static synchronized void setTwitterAccount(String idStr, String name, String email, String photoUrl) {
        Map<String, Object> profile = new HashMap<>();
        profile.put("id_str", idStr);
        profile.put("name", name);
        profile.put("email", email);
        profile.put("profile_image_url_https", photoUrl);
        twitterProfile = profile;
    }

    /** No Twitter account: the provider sign-in ends as cancelled. */
    public static synchronized void clearTwitterAccount() {
        twitterProfile = null;
    }

    /** The next Firebase sign-in (credential or provider) fails with an exception of this message. */
    public static synchronized void failNextSignIn(String message) {
        failNext = message;
    }

    private static synchronized String takeFailure() {
        String message = failNext;
        failNext = null;
        return message;
    }

    private static synchronized Map<String, Object> twitter() {
        return twitterProfile == null ? null : new HashMap<>(twitterProfile);
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /** The provider sign-in still running, or null. */
    public synchronized Task<AuthResult> getPendingAuthResult() {
        return pending;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String failure = takeFailure();
        FirebaseUser user = null;
        if (failure == null) {
            if (credential.providerId.equals("google.com")) {
                GoogleSignInAccount account = SignInActivity.accountForIdToken(credential.token);
                if (account != null) {
                    user = new FirebaseUser(account.getDisplayName(), account.getEmail(), account.getPhotoUrl());
                }
            } else if (credential.token != null && !credential.token.isEmpty()) {
                user = new FirebaseUser(null, null, null);
            }
            if (user == null) {
                failure = "The supplied auth credential is malformed or has expired. [ " + credential.providerId + " ]";
            }
        }
        return finish(new Task<>(), user, new HashMap<>(), failure);
    }

    /** No screen here; the Twitter account set decides. */
    public Task<AuthResult> startActivityForSignInWithProvider(Activity activity, OAuthProvider provider) {
        Task<AuthResult> task = new Task<>();
        synchronized (this) {
            if (pending != null) {
                return Task.forException(new Exception("A sign-in with a provider is already in progress."));
            }
            pending = task;
        }
        String failure = takeFailure();
        Map<String, Object> profile = provider.providerId.equals("twitter.com") ? twitter() : null;
        FirebaseUser user = null;
        if (failure == null && profile != null) {
            String photo = (String) profile.get("profile_image_url_https");
            user = new FirebaseUser((String) profile.get("name"), (String) profile.get("email"), photo == null ? null : Uri.parse(photo));
        }
        return finish(task, user, profile, failure);
    }

    /** Completes the task on the main looper: failed, signed in as user, or cancelled (no user). */
    private Task<AuthResult> finish(Task<AuthResult> task, FirebaseUser user, Map<String, Object> profile, String failure) {
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (this) {
                if (pending == task) {
                    pending = null;
                }
                if (failure == null && user != null) {
                    currentUser = user;
                }
            }
            if (failure != null) {
                // Failures are plain Exceptions in this stub; the SDK fails with
                // FirebaseAuthException subclasses such as
                // FirebaseAuthInvalidCredentialsException.
                task.setException(new Exception(failure));
            } else if (user == null) {
                // No user ends the task cancelled in this stub; the SDK fails a cancelled provider
                // sign-in with a FirebaseAuthException instead.
                task.setCanceled();
            } else {
                task.setResult(new AuthResult(new AdditionalUserInfo(profile)));
            }
        });
        return task;
    }
}
