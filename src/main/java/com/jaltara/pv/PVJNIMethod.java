package com.jaltara.pv;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.jaltara.rann.RMFrameworkActivity;
import com.jaltara.rann.RMJNIMethod;

import g7.f_2;

import java.io.IOException;
import java.util.ArrayList;

public class PVJNIMethod extends RMJNIMethod {
    private final RMFrameworkActivity activity2;
    private ArrayList<String> pendingItems = null;

    public PVJNIMethod(RMFrameworkActivity activity) {
        super(activity);
        this.activity2 = activity;
    }

    public static native void SetAppData(String str);

    /**
     * API 21 and later clears and flushes cookies directly. Older versions need CookieSyncManager
     * around the removal.
     */
    public void ClearWebCookies() {
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
            return;
        }
        CookieSyncManager syncManager = CookieSyncManager.createInstance(this.activity2);
        syncManager.startSync();
        CookieManager instance = CookieManager.getInstance();
        instance.removeAllCookie();
        instance.removeSessionCookie();
        syncManager.stopSync();
        syncManager.sync();
    }

    /**
     * The payload is the request id as decimal text; a non-number throws NumberFormatException.
     */
    public void FacebookSignIn(byte[] data) throws IOException {
        PVAccount.getInstance().signInWithFacebook(Integer.parseInt(new String(data)));
    }

    public void FacebookSignOut(byte[] data) {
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
        // The payload is "event|value". A missing value throws an index error, because split never
        // returns null entries.
        String[] split = new String(data).split("\\|");
        String str = split[0];
        if (str.equals("level_up")) {
            // A level_up value must parse as a long.
            f_2.g().b(split[1] != null ? Long.parseLong(split[1]) : 0L);
        } else if (str.equals("login")) {
            f_2.g().c(split[1] != null ? split[1] : "unknown");
        } else if (str.equals("sign_up")) {
            f_2 tracker = f_2.g();
            tracker.d(split[1] != null ? split[1] : "unknown");
        } else if (str.equals("tutorial_begin")) {
            f_2.g().e();
        } else if (str.equals("tutorial_end")) {
            f_2.g().f();
        }
    }

    /**
     * The payload is "product|number|extra". The number is only checked to parse, and the extra
     * field is read but not passed on.
     */
    public void PurchaseProduct(byte[] data) {
        String[] split = new String(data).split("\\|");
        String str = split[0];
        Integer.parseInt(split[1]);
        String str2 = split[2];
        PVPurchase.getInstance().purchaseProduct(str);
    }

    public void TwitterSignIn(byte[] data) {
        PVAccount.getInstance().signInWithTwitter(Integer.parseInt(new String(data)));
    }

    public void TwitterSignOut(byte[] data) {
        PVAccount.getInstance().signOut(Integer.parseInt(new String(data)));
    }

    /**
     * Rejects a payload whose second field is not an integer before the product is validated.
     */
    public boolean ValidateProduct(byte[] data) {
        String[] split = new String(data).split("\\|");
        String str = split[0];
        Integer.parseInt(split[1]);
        return PVPurchase.getInstance().hasProduct(str);
    }
}
