// Stand-in for Facebook's own screen (com.facebook.FacebookActivity): login, game request and share,
// started for a result. No screen shows here: answer() gives what it returns, from FacebookWorld.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Unlike Facebook's own screen, which shows its login, game request and share dialogs and talks to
 * Facebook's servers, this stub shows nothing: answer() builds the result at once from
 * FacebookWorld.
 */
public class FacebookActivity extends Activity {
    public static final int LOGIN = 0xface;
    public static final int SHARE = LOGIN + 1;
    public static final int GAME_REQUEST = LOGIN + 4;

    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String ACTION_GAME_REQUEST = "com.facebook.GAME_REQUEST";
    public static final String ACTION_SHARE = "com.facebook.SHARE";

    // what the screen is asked: the login's own id (echoed back), its permissions, the dialogs' content
    public static final String LOGIN_ID = "login_id";
    public static final String PERMISSIONS = "permissions";
    public static final String MESSAGE = "message";
    public static final String RECIPIENTS = "to";
    public static final String LINK = "link";
    public static final String HASHTAG = "hashtag";

    // what it answers
    public static final String CANCELLED = "cancelled";
    public static final String ERROR = "error";
    public static final String TOKEN = "token";
    public static final String USER_ID = "user_id";
    public static final String USER_NAME = "user_name";
    public static final String GRANTED = "granted";
    public static final String DECLINED = "declined";
    public static final String EXPIRES = "expires";
    public static final String REQUEST_ID = "request_id";
    public static final String POST_ID = "post_id";

    /**
     * This is a fixed sixty-day life counted from the answer, whereas Facebook's servers send a
     * token's expiry along with the token.
     */
    private static final long TOKEN_LIFE_MS = 60L * 24 * 60 * 60 * 1000;

    public static Intent login(Activity activity, String loginId, Collection<String> permissions) {
        return new Intent(activity, FacebookActivity.class).setAction(ACTION_LOGIN)
                .putExtra(LOGIN_ID, loginId)
                .putStringArrayListExtra(PERMISSIONS, new ArrayList<>(permissions));
    }

    public static Intent gameRequest(Activity activity, String message, List<String> recipients) {
        return new Intent(activity, FacebookActivity.class).setAction(ACTION_GAME_REQUEST)
                .putExtra(MESSAGE, message)
                .putStringArrayListExtra(RECIPIENTS, new ArrayList<>(recipients));
    }

    public static Intent share(Activity activity, Uri link, String hashtag) {
        return new Intent(activity, FacebookActivity.class).setAction(ACTION_SHARE)
                .putExtra(LINK, link == null ? null : link.toString())
                .putExtra(HASHTAG, hashtag);
    }

    /** What the screen returns when the person confirms (ok) or backs out; no account: cancelled. */
    public static Intent answer(Intent request, boolean ok) {
        Intent data = new Intent().putExtra(LOGIN_ID, request.getStringExtra(LOGIN_ID));
        FacebookWorld.Account account = FacebookWorld.account();
        if (ACTION_LOGIN.equals(request.getAction())) {
            String error = FacebookWorld.takeLoginError();
            if (error != null) {
                return data.putExtra(ERROR, error);
            }
            if (!ok || account == null) {
                return data.putExtra(CANCELLED, true);
            }
            ArrayList<String> asked = request.getStringArrayListExtra(PERMISSIONS);
            Set<String> granted = FacebookWorld.ask(account, asked);
            ArrayList<String> declined = new ArrayList<>(asked);
            declined.removeAll(granted);
            return data.putExtra(TOKEN, account.token).putExtra(USER_ID, account.id).putExtra(USER_NAME, account.name)
                    .putStringArrayListExtra(GRANTED, new ArrayList<>(granted))
                    .putStringArrayListExtra(DECLINED, declined)
                    .putExtra(EXPIRES, System.currentTimeMillis() + TOKEN_LIFE_MS);
        }
        if (!ok || account == null) {
            return data.putExtra(CANCELLED, true);
        }
        if (ACTION_GAME_REQUEST.equals(request.getAction())) {
            return data.putExtra(REQUEST_ID, FacebookWorld.nextId())
                    .putStringArrayListExtra(RECIPIENTS, request.getStringArrayListExtra(RECIPIENTS));
        }
        return data.putExtra(POST_ID, account.id + "_" + FacebookWorld.nextId());
    }
}
