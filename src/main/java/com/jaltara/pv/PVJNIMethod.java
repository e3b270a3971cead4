/*
 * Provides entry points that native code calls with byte-array payloads. Each payload is decoded
 * as a string in the platform default charset and forwarded to the account, purchase or push
 * singletons, or used to clear web cookies. Sign-in and sign-out payloads are a decimal request
 * id. Other payloads are fields separated by a pipe character.
 */
package com.jaltara.pv;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.jaltara.rann.RMFrameworkActivity;
import com.jaltara.rann.RMJNIMethod;

import g7.f_2;

import java.io.IOException;

public class PVJNIMethod extends RMJNIMethod {
    private final RMFrameworkActivity activity;

    public PVJNIMethod(RMFrameworkActivity activity) {
        super(activity);
        this.activity = activity;
    }

    public static native void SetAppData(String appData);

    public void ClearWebCookies() {
        // On API 21 and later, cookies are removed asynchronously and then flushed to storage.
        // Older versions use CookieSyncManager, which is started around the removal and synced
        // afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
            return;
        }
        CookieSyncManager syncManager = CookieSyncManager.createInstance(this.activity);
        syncManager.startSync();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        cookieManager.removeSessionCookie();
        syncManager.stopSync();
        syncManager.sync();
    }

    public void FacebookSignIn(byte[] data) throws IOException {
        // The payload is the request id, for example "7". A non-numeric payload throws
        // NumberFormatException before any sign-in starts.
        PVAccount.getInstance().signInWithFacebook(Integer.parseInt(new String(data)));
    }

    public void FacebookSignOut(byte[] data) {
        // All three sign-out entry points call PVAccount.signOut, so each one ends both the
        // Firebase and the Facebook session.
        PVAccount.getInstance().signOut(Integer.parseInt(new String(data)));
    }

    public void GetProductInfo(byte[] data) {
        PVPurchase.getInstance().queryProductInfo(new String(data));
    }

    public void GoogleSignIn(byte[] data) {
        PVAccount.getInstance().signInWithGoogle(Integer.parseInt(new String(data)));
    }

    public void GoogleSignOut(byte[] data) {
        PVAccount.getInstance().signOut(Integer.parseInt(new String(data)));
    }

    public void MakePushToken(byte[] data) {
        PVPush.getInstance().requestToken();
    }

    public void MarkAP(byte[] data) {
        // The payload is event|value, for example level_up|12, and the value is parsed as a long
        // only for level_up. Event names not listed here fall through every branch and do nothing.
        String[] split = new String(data).split("\\|");
        String event = split[0];
        if (event.equals("level_up")) {
            f_2.g().b(split[1] != null ? Long.parseLong(split[1]) : 0L);
        } else if (event.equals("login")) {
            f_2.g().c(split[1] != null ? split[1] : "unknown");
        } else if (event.equals("sign_up")) {
            f_2.g().d(split[1] != null ? split[1] : "unknown");
        } else if (event.equals("tutorial_begin")) {
            f_2.g().e();
        } else if (event.equals("tutorial_end")) {
            f_2.g().f();
        }
    }

    public void PurchaseProduct(byte[] data) {
        // The payload is productId|number|extra. parseInt throws NumberFormatException when the
        // middle field is not an integer, which stops the purchase before it starts.
        String[] split = new String(data).split("\\|");
        String productId = split[0];
        Integer.parseInt(split[1]);
        String extra = split[2];
        PVPurchase.getInstance().purchaseProduct(productId);
    }

    public void TwitterSignIn(byte[] data) {
        PVAccount.getInstance().signInWithTwitter(Integer.parseInt(new String(data)));
    }

    public void TwitterSignOut(byte[] data) {
        PVAccount.getInstance().signOut(Integer.parseInt(new String(data)));
    }

    /**
     * Takes the same pipe-separated layout as PurchaseProduct and returns whether the purchase
     * singleton reports owning the product id.
     */
    public boolean ValidateProduct(byte[] data) {
        String[] split = new String(data).split("\\|");
        String productId = split[0];
        Integer.parseInt(split[1]);
        return PVPurchase.getInstance().hasProduct(productId);
    }
}
