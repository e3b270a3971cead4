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

import f5.i_2;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private static Map<String, Object> twitterProfile;
    private static String failNext;

    private t_2 currentUser;
    private i_2<d_2> pending;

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

    /** getCurrentUser */
    public synchronized t_2 c() {
        return currentUser;
    }

    /** signOut */
    public synchronized void i() {
        currentUser = null;
    }

    /** getPendingAuthResult: the provider sign-in still running, or null. */
    public synchronized i_2<d_2> e() {
        return pending;
    }

    /** signInWithCredential */
    public i_2<d_2> h(c_2 credential) {
        String failure = takeFailure();
        t_2 user = null;
        if (failure == null) {
            if (credential.providerId.equals("google.com")) {
                GoogleSignInAccount account = SignInActivity.accountForIdToken(credential.token);
                if (account != null) {
                    user = new t_2(account.getDisplayName(), account.getEmail(), account.getPhotoUrl());
                }
            } else if (credential.token != null && !credential.token.isEmpty()) {
                user = new t_2(null, null, null);
            }
            if (user == null) {
                failure = "The supplied auth credential is malformed or has expired. [ " + credential.providerId + " ]";
            }
        }
        return finish(new i_2<>(), user, new HashMap<>(), failure);
    }

    /** startActivityForSignInWithProvider: no screen here; the Twitter account set decides. */
    public i_2<d_2> j(Activity activity, e0_2 provider) {
        i_2<d_2> task = new i_2<>();
        synchronized (this) {
            if (pending != null) {
                return i_2.forException(new Exception("A sign-in with a provider is already in progress."));
            }
            pending = task;
        }
        String failure = takeFailure();
        Map<String, Object> profile = provider.providerId.equals("twitter.com") ? twitter() : null;
        t_2 user = null;
        if (failure == null && profile != null) {
            String photo = (String) profile.get("profile_image_url_https");
            user = new t_2((String) profile.get("name"), (String) profile.get("email"), photo == null ? null : Uri.parse(photo));
        }
        return finish(task, user, profile, failure);
    }

    /** Completes the task on the main looper: failed, signed in as user, or cancelled (no user). */
    private i_2<d_2> finish(i_2<d_2> task, t_2 user, Map<String, Object> profile, String failure) {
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
                task.setException(new Exception(failure));
            } else if (user == null) {
                task.setCanceled();
            } else {
                task.setResult(new d_2(new AdditionalUserInfo(profile)));
            }
        });
        return task;
    }
}
