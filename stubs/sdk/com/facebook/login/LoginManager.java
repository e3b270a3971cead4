// Stand-in for Facebook's LoginManager: a login starts Facebook's screen (FacebookActivity) for a
// result; the result, handed to the CallbackManager, sets the session and ends in the callback.
// The older (PVFacebook) and the newer (PVAccount) wrappers both use it: a login answers only the
// callback manager registered for it, so each wrapper hears only its own login screen.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.Collection;
import java.util.Date;
import java.util.UUID;

public class LoginManager {
    private static LoginManager instance;

    // the login screen this manager waits for (a screen of another login is not its own)
    private volatile String pendingLogin;
    // the callback manager registered since the last login started, and the one the pending login
    // answers (null: the first callback manager handed the result)
    private volatile CallbackManager registered;
    private volatile CallbackManager pendingFor;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        registered = callbackManager;
        ((CallbackManager.Registry) callbackManager).register(FacebookActivity.LOGIN,
                (resultCode, data) -> finish(callbackManager, resultCode, data, callback));
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // Permissions go unchecked here; Facebook's LoginManager throws FacebookException when a
        // read login asks for a publish permission.
        logIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        // Unchecked too; Facebook's throws when a publish login asks for a read permission.
        logIn(activity, permissions);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private void logIn(Activity activity, Collection<String> permissions) {
        pendingLogin = UUID.randomUUID().toString();
        pendingFor = registered;
        registered = null;
        activity.startActivityForResult(FacebookActivity.login(activity, pendingLogin, permissions), FacebookActivity.LOGIN);
    }

    private boolean finish(CallbackManager callbackManager, int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        String loginId = data == null ? null : data.getStringExtra(FacebookActivity.LOGIN_ID);
        if (pendingLogin == null || (pendingFor != null && pendingFor != callbackManager)
                || (loginId != null && !loginId.equals(pendingLogin))) {
            return false;
        }
        pendingLogin = null;
        if (data != null && data.hasExtra(FacebookActivity.ERROR)) {
            callback.onError(new FacebookException(data.getStringExtra(FacebookActivity.ERROR)));
        } else if (resultCode != Activity.RESULT_OK || data == null || data.getBooleanExtra(FacebookActivity.CANCELLED, false)) {
            callback.onCancel();
        } else {
            AccessToken.setCurrentAccessToken(new AccessToken(data.getStringExtra(FacebookActivity.TOKEN),
                    data.getStringArrayListExtra(FacebookActivity.GRANTED),
                    new Date(data.getLongExtra(FacebookActivity.EXPIRES, 0))));
            Profile.setCurrentProfile(new Profile(data.getStringExtra(FacebookActivity.USER_ID),
                    data.getStringExtra(FacebookActivity.USER_NAME)));
            callback.onSuccess(new LoginResult());
        }
        return true;
    }
}
