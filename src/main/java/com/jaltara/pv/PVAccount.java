/*
 * Keeps one shared sign-in state for Google, Facebook and Twitter accounts, signs in to Firebase
 * Auth, and reports outcomes to native code through onLoginResult and onLogoutResult. init must
 * run first, because every sign-in reads the activity, the Firebase Auth instance and the
 * analytics object that init stores. Each sign-in records the caller's request id and then runs
 * the provider's asynchronous flow. Its completion callback copies the user's name, email, photo
 * and id into fields, then passes them to native code with the request id. The result codes passed
 * back are 1 for success, 2022 for a cancelled login and 2023 for a failure.
 */
package com.jaltara.pv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.OAuthProvider;
import com.jaltara.rann.PVGooglePlay;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as a process-wide singleton through getInstance. The fields hold the last signed-in user
 * and are overwritten by each sign-in or sign-out.
 */
public class PVAccount {
    private static PVAccount instance;

    private FirebaseAuth auth;

    public CallbackManager callbackManager = null;

    private GoogleSignInClient googleSignInClient;

    public FirebaseAnalytics analytics;

    /**
     * Request id of the sign-in in progress, echoed back to native code with each result so it can
     * match results to requests. Several completion paths reset it to 0 after they report.
     */
    private int requestId = 0;

    private String userName = "";

    /**
     * The user id reported to native code depends on the provider: the account email for Google,
     * the Graph id for Facebook, and the profile's id_str for a fresh Twitter sign-in.
     */
    private String userId = "";

    private String photoUrl = "";

    /**
     * A weak reference, so this long-lived singleton does not keep the activity alive; get()
     * returns null once the activity has been collected.
     */
    private WeakReference<Activity> activityRef = null;

    private String email = "";

    /**
     * Exchanges a Google ID token for a Firebase credential and signs in. The listener is
     * registered with the activity, so it is removed if that activity stops before the task
     * completes.
     */
    public void firebaseAuthWithGoogle(String idToken) {
        Log.d("RANN", "firebaseAuthWithGoogle");
        this.auth.signInWithCredential(GoogleAuthProvider.getCredential(idToken, null)).addOnCompleteListener(this.activityRef.get(), new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    Log.d("RANN", "[PV] signInWithCredential:success");
                    PVAccount.this.UpdateUserInfo(PVAccount.this.auth.getCurrentUser());
                    // Set after UpdateUserInfo, so on Google success the reported user id is the
                    // account email rather than any earlier id.
                    PVAccount.this.userId = PVAccount.this.email;
                    PVAccount.onLoginResult(1, PVAccount.this.requestId, PVAccount.this.userId, PVAccount.this.userName, PVAccount.this.email, PVAccount.this.photoUrl, "");
                } else {
                    Log.d("RANN", "[PV] signInWithCredential:failure", task.getException());
                    PVAccount.this.UpdateUserInfo(null);
                    PVAccount.this.userId = "";
                    PVAccount.onLoginResult(2023, PVAccount.this.requestId, PVAccount.this.userId, PVAccount.this.userName, PVAccount.this.email, PVAccount.this.photoUrl, task.getException().toString());
                }
                // Reset on both branches, marking that no request is pending.
                PVAccount.this.requestId = 0;
            }
        });
    }

    /**
     * Implemented in native code. Callers here pass 1, 2022 or 2023 as the result, and the message
     * carries an exception text, a cancel marker, or is empty.
     */
    public static native void onLoginResult(int result, int requestId, String userId, String userName, String email, String photoUrl, String message);

    public static native void onLogoutResult(int result, int requestId);

    /**
     * Lazily creates the single instance. It is synchronized so two threads calling at the same
     * moment cannot each create one.
     */
    public static synchronized PVAccount getInstance() {
        if (instance == null) {
            instance = new PVAccount();
        }
        return instance;
    }

    /**
     * Must be called with the host activity before any sign-in. It builds a Google sign-in client
     * that requests an ID token for webClientId plus the email, and it restores the profile fields
     * when Firebase already has a signed-in user.
     */
    public void init(Activity activity, String webClientId) {
        this.activityRef = new WeakReference<>(activity);
        this.analytics = FirebaseAnalytics.getInstance(activity);
        this.googleSignInClient = GoogleSignIn.getClient(this.activityRef.get(), new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(webClientId).requestEmail().build());
        this.auth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = this.auth.getCurrentUser();
        if (currentUser != null) {
            UpdateUserInfo(currentUser);
        }
    }

    /**
     * A null user clears email, name, id and photo. For a real user the name is always replaced,
     * but the email keeps its earlier value when the user has none. The early return also skips
     * the final assignment when there is no photo, so photoUrl keeps its earlier value. Example: a
     * user with no email and no photo changes only userName.
     */
    private void UpdateUserInfo(FirebaseUser firebaseUser) {
        String photo;
        if (firebaseUser == null) {
            this.email = "";
            this.userName = "";
            this.userId = "";
            photo = "";
        } else {
            this.userName = firebaseUser.getDisplayName();
            if (firebaseUser.getEmail() != null) {
                this.email = firebaseUser.getEmail();
            }
            if (firebaseUser.getPhotoUrl() == null) {
                return;
            }
            photo = firebaseUser.getPhotoUrl().toString();
        }
        this.photoUrl = photo;
    }

    /**
     * Second step of the Facebook flow. On success it does not report yet but hands off to
     * requestProfile, which reports once the Graph profile arrives. On failure it clears the
     * profile and reports 2023.
     */
    public void firebaseAuthWithFacebook(AccessToken accessToken) {
        AuthCredential credential = FacebookAuthProvider.getCredential(accessToken.getToken());
        this.auth.signInWithCredential(credential).addOnCompleteListener(this.activityRef.get(), new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    PVAccount.this.UpdateUserInfo(PVAccount.this.auth.getCurrentUser());
                    // The login is reported only from the Graph callback, so the Facebook id, name
                    // and email replace what Firebase supplied.
                    PVAccount.this.requestProfile();
                    return;
                }
                Log.d("RANN", "[ERR] [PV] " + task.getException());
                PVAccount.this.UpdateUserInfo(null);
                PVAccount.onLoginResult(2023, PVAccount.this.requestId, PVAccount.this.userId, PVAccount.this.userName, PVAccount.this.email, PVAccount.this.photoUrl, task.getException().toString());
                PVAccount.this.requestId = 0;
            }
        });
    }

    /**
     * Starts the Facebook login for requestId, and the registered callback continues into
     * firebaseAuthWithFacebook. The login analytics event is logged as soon as the request starts,
     * whatever the outcome.
     */
    public void signInWithFacebook(int requestId) throws IOException {
        this.requestId = requestId;
        if (this.callbackManager == null) {
            // Created on first use and kept for later sign-ins.
            this.callbackManager = CallbackManager.Factory.create();
        }
        LoginManager loginManager = LoginManager.getInstance();
        // Logging out first makes the user go through a fresh Facebook login instead of reusing
        // the current session.
        loginManager.logOut();
        loginManager.registerCallback(this.callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onCancel() {
                Log.d("RANN", "[ERR] [PV] SignInFacebook:onCancel");
                PVAccount.this.UpdateUserInfo(null);
                PVAccount.onLoginResult(2022, PVAccount.this.requestId, PVAccount.this.userId, PVAccount.this.userName, PVAccount.this.email, PVAccount.this.photoUrl, "");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("RANN", "[ERR] [PV] SignInFacebook:onError " + error.getMessage());
                PVAccount.this.UpdateUserInfo(null);
                PVAccount.onLoginResult(2023, PVAccount.this.requestId, PVAccount.this.userId, PVAccount.this.userName, PVAccount.this.email, PVAccount.this.photoUrl, "");
            }

            @Override
            public void onSuccess(LoginResult result) {
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                // Continues into the Firebase step only when a current token exists and has not
                // expired.
                if (!(accessToken != null && !accessToken.isExpired())) {
                    return;
                }
                PVAccount.this.firebaseAuthWithFacebook(accessToken);
            }
        });
        // Requests the public_profile and email read permissions, which the later Graph request
        // for name and email relies on.
        loginManager.logInWithReadPermissions(this.activityRef.get(), Arrays.asList("public_profile", "email"));
        Bundle bundle = new Bundle();
        bundle.putString("method", "firebase");
        this.analytics.logEvent("login", bundle);
    }

    public void signInWithGoogle(int requestId) {
        this.requestId = requestId;
        // When a Google account is cached, its ID token goes straight to Firebase and no sign-in
        // screen appears.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this.activityRef.get());
        if (account != null) {
            firebaseAuthWithGoogle(account.getIdToken());
        } else {
            // the result comes back through handleGoogleSignInResult
            this.activityRef.get().startActivityForResult(this.googleSignInClient.getSignInIntent(), PVGooglePlay.RC_SIGN_IN);
        }
        Bundle bundle = new Bundle();
        bundle.putString("method", "google");
        this.analytics.logEvent("login", bundle);
    }

    /**
     * Signs in through Firebase's Twitter OAuth provider. If Firebase already holds a pending
     * result from an earlier web flow, it attaches listeners to that result instead of starting a
     * new one. Otherwise it opens the provider's sign-in activity.
     */
    public void signInWithTwitter(int requestId) {
        this.requestId = requestId;
        OAuthProvider.Builder provider = OAuthProvider.newBuilder("twitter.com");
        Task<AuthResult> pendingResult = this.auth.getPendingAuthResult();
        if (pendingResult != null) {
            pendingResult.addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                @Override
                public void onSuccess(AuthResult authResult) {
                    Log.d("RANN", "[PV] SignInTwitter:success");
                    PVAccount.this.UpdateUserInfo(PVAccount.this.auth.getCurrentUser());
                    PVAccount.onLoginResult(1, PVAccount.this.requestId, PVAccount.this.userId, PVAccount.this.userName, PVAccount.this.email, PVAccount.this.photoUrl, "");
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    Log.d("RANN", "[PV] SignInTwitter:failure", exception);
                    PVAccount.this.UpdateUserInfo(null);
                    PVAccount.onLoginResult(2023, PVAccount.this.requestId, PVAccount.this.userId, PVAccount.this.userName, PVAccount.this.email, PVAccount.this.photoUrl, exception.toString());
                }
            });
        } else {
            this.auth.startActivityForSignInWithProvider(this.activityRef.get(), provider.build()).addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                @Override
                public void onSuccess(AuthResult authResult) {
                    Log.d("RANN", "[PV] SignInTwitter:success");
                    PVAccount.this.UpdateUserInfo(PVAccount.this.auth.getCurrentUser());
                    // Only this path sets the id, from the Twitter profile's id_str. The
                    // pending-result path keeps whatever id was already stored, because
                    // UpdateUserInfo does not touch userId for a real user.
                    PVAccount.this.userId = authResult.getAdditionalUserInfo().getProfile().get("id_str").toString();

                    onLoginResult(1, PVAccount.this.requestId, PVAccount.this.userId, PVAccount.this.userName, PVAccount.this.email, PVAccount.this.photoUrl, "");
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    Log.d("RANN", "[PV] startActivityForSignInWithProvider:failure", exception);
                    PVAccount.this.UpdateUserInfo(null);
                    PVAccount.onLoginResult(2023, PVAccount.this.requestId, PVAccount.this.userId, PVAccount.this.userName, PVAccount.this.email, PVAccount.this.photoUrl, exception.toString());
                }
            }).addOnCanceledListener(new OnCanceledListener() {
                @Override
                public void onCanceled() {
                    PVAccount.this.UpdateUserInfo(null);
                    // A cancelled flow is reported with code 2022 and a fixed cancel marker as the
                    // message.
                    PVAccount.onLoginResult(2022, PVAccount.this.requestId, PVAccount.this.userId, PVAccount.this.userName, PVAccount.this.email, PVAccount.this.photoUrl, "LOGIN_SNS_CANCEL");
                }
            });
        }
        Bundle bundle = new Bundle();
        bundle.putString("method", "twitter");
        this.analytics.logEvent("login", bundle);
    }

    /**
     * A requestId of 0 signs out without notifying native code.
     */
    public void signOut(int requestId) {
        this.auth.signOut();
        this.userName = "";
        this.userId = "";
        this.email = "";
        this.photoUrl = "";
        this.requestId = 0;
        if (requestId != 0) {
            onLogoutResult(1, requestId);
        }
        // The Facebook session is ended on every sign-out, whichever provider the user signed in
        // with.
        LoginManager.getInstance().logOut();
    }

    public void handleGoogleSignInResult(Intent data) {
        try {
            // getResult throws ApiException when the intent carries a failed or cancelled sign-in,
            // so only a valid account reaches firebaseAuthWithGoogle.
            GoogleSignInAccount googleSignInAccount = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            firebaseAuthWithGoogle(googleSignInAccount.getIdToken());
        } catch (ApiException e) {
            Log.d("RANN", "[PV] [ERR] Google sign in failed", e);
            UpdateUserInfo(null);
            this.userId = "";
            // status 12501 is reported as a cancelled login
            onLoginResult(e.getStatusCode() == 12501 ? 2022 : 2023, this.requestId, this.userId, this.userName, this.email, this.photoUrl, e.toString());
            this.requestId = 0;
        }
    }

    /**
     * Final step of the Facebook flow: an asynchronous Graph "me" request for id, name and email,
     * whose callback reports the login and resets the request id.
     */
    private void requestProfile() {
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                JSONObject info = response.getJSONObject();
                try {
                    // When the response has no JSON body, the fields taken from the Firebase user
                    // are kept and the login is still reported as a success.
                    if (info != null) {
                        // getString throws JSONException when a field is absent, which turns the
                        // result into 2023. Example: if id and name are present but email is
                        // missing, userId and userName are already overwritten when the failure is
                        // reported.
                        PVAccount.this.userId = info.getString("id");
                        PVAccount.this.userName = info.getString("name");
                        PVAccount.this.email = info.getString("email");
                    }
                    PVAccount.onLoginResult(1, PVAccount.this.requestId, PVAccount.this.userId, PVAccount.this.userName, PVAccount.this.email, PVAccount.this.photoUrl, "");
                } catch (JSONException e) {
                    Log.d("RANN", "[ERR] [PV] " + e);
                    PVAccount.onLoginResult(2023, PVAccount.this.requestId, PVAccount.this.userId, PVAccount.this.userName, PVAccount.this.email, PVAccount.this.photoUrl, e.toString());
                }
                PVAccount.this.requestId = 0;
            }
        });
        Bundle bundle = new Bundle();
        bundle.putString("fields", "id,name,email");
        request.setParameters(bundle);
        request.executeAsync();
    }
}
