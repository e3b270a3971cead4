// Stand-in for Facebook's side outside the app (facebook.com, its Graph API and its screens' answers).
// Only a run's or a test's own call sets it: the account, a failing next login, a share screen.
package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public final class FacebookWorld {
    /** The person's Facebook account: who they are and which permissions they grant when asked. */
    public static final class Account {
        public final String id;
        public final String name;
        public final String email;
        public final String token;
        final Set<String> grants;
        final Set<String> asked = new LinkedHashSet<>();

        Account(String id, String name, String email, String token, Set<String> grants) {
            this.id = id;
            this.name = name;
            this.email = email;
            this.token = token;
            this.grants = grants;
        }
    }

    private static Account account;
    private static String nextLoginError;
    private static boolean shareScreen;
    private static int lastId;

    private FacebookWorld() {
    }

    /** A person is signed in to Facebook; the login screen grants them the listed permissions when asked. */
    public static synchronized void signIn(String id, String name, String email, String token, String... permissions) {
        account = new Account(id, name, email, token, new LinkedHashSet<>(Arrays.asList(permissions)));
    }

    /** Nobody is signed in to Facebook: login screens end as cancelled, the old token no longer answers. */
    public static synchronized void signOut() {
        account = null;
    }

    /** The next login screen ends with this error instead of its answer. */
    public static synchronized void failNextLogin(String message) {
        nextLoginError = message;
    }

    /** Whether a share screen can show (no Facebook app or share screen is here unless this says so). */
    public static synchronized void setShareScreen(boolean shows) {
        shareScreen = shows;
    }

    /** The account that owns the token, or null (for other stand-ins, e.g. a Facebook credential). */
    public static synchronized Account accountOfToken(String token) {
        // Expiry is not checked: a matching token string answers even after its expiry date, which
        // the Graph API would reject.
        return account != null && token != null && token.equals(account.token) ? account : null;
    }

    public static synchronized boolean shareScreenShows() {
        return shareScreen;
    }

    static synchronized Account account() {
        return account;
    }

    static synchronized String takeLoginError() {
        String message = nextLoginError;
        nextLoginError = null;
        return message;
    }

    /** Records that the app asked for the permissions; the account grants those it grants. */
    static synchronized Set<String> ask(Account account, Collection<String> permissions) {
        Set<String> granted = new LinkedHashSet<>();
        for (String permission : permissions) {
            account.asked.add(permission);
            if (account.grants.contains(permission)) granted.add(permission);
        }
        return granted;
    }

    /** A fresh id for a request or a post, as Facebook's servers give one. */
    static synchronized String nextId() {
        return String.valueOf(++lastId);
    }

    /** The body the Graph API answers for GET path with the token: the data, or {"error": ...}. */
    public static synchronized JSONObject graph(String token, String path, Bundle parameters) {
        try {
            Account owner = accountOfToken(token);
            if (owner == null) {
                return token == null ? error(2500, "An active access token must be used")
                        : error(190, "Invalid OAuth access token");
            }
            String node = path.replaceAll("^/+|/+$", "");
            if (node.equals("me/permissions")) {
                JSONArray data = new JSONArray();
                // Only the permissions the app asked for are listed; the Graph API also lists
                // public_profile, granted by default.
                for (String permission : owner.asked) {
                    data.put(new JSONObject().put("permission", permission)
                            .put("status", owner.grants.contains(permission) ? "granted" : "declined"));
                }
                return new JSONObject().put("data", data);
            }
            if (node.equals("me")) {
                String fields = parameters == null ? null : parameters.getString("fields");
                JSONObject me = new JSONObject();
                for (String field : (fields == null ? "id,name" : fields).split(",")) {
                    switch (field.trim()) {
                        case "id": me.put("id", owner.id); break;
                        case "name": me.put("name", owner.name); break;
                        case "email":
                            if (owner.email != null && owner.grants.contains("email") && owner.asked.contains("email")) {
                                me.put("email", owner.email);
                            }
                            break;
                        default: break; // the account holds nothing else
                    }
                }
                return me;
            }
            // Every other path fails here, including ones the Graph API serves, such as other
            // users' nodes or other edges of me.
            return error(100, "Unknown path components: /" + node);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message));
    }
}
