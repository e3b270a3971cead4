// Stand-in for the native engine's side of the PV wrappers' callbacks (sign-in, purchase,
// account, push, Firebase ads): each one is recorded in Engine, those of the newer bridge
// (com.jaltara.pv) under "pv.".
package com.jaltara.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class ShadowPV {
    @Implements(className = "com.jaltara.rann.PVSNS")
    public static class SNS {
        @Implementation
        public static void onLoginResult(int result, int callbackId, String id, String name, String email, String token, String extra, String message) {
            Engine.record("onLoginResult", result, callbackId, id, name, email, token, extra, message);
        }

        @Implementation
        public static void onLogoutResult(int result, int callbackId) {
            Engine.record("onLogoutResult", result, callbackId);
        }

        @Implementation
        public static void onInviteResult(int result, int callbackId, String requestId, String to, String message) {
            Engine.record("onInviteResult", result, callbackId, requestId, to, message);
        }

        @Implementation
        public static void onShareResult(int result, int callbackId, String postId, String message) {
            Engine.record("onShareResult", result, callbackId, postId, message);
        }
    }

    @Implements(className = "com.jaltara.rann.PVPurchase")
    public static class Purchase {
        @Implementation
        public static void onInitResult(int result) {
            Engine.record("onInitResult", result);
        }

        @Implementation
        public static void onPurchaseResult(int result, String productCode, String transactionInfo) {
            Engine.record("onPurchaseResult", result, productCode, transactionInfo);
        }

        @Implementation
        public static void onValidateProductResult(int result, String productCode, boolean valid) {
            Engine.record("onValidateProductResult", result, productCode, valid);
        }

        @Implementation
        public static void onGetProductInfoResult(int result, String info) {
            Engine.record("onGetProductInfoResult", result, info);
        }
    }

    @Implements(className = "com.jaltara.rann.PVAccount")
    public static class Account {
        @Implementation
        public static void onLoadDeviceIDResult(String deviceId) {
            Engine.record("onLoadDeviceIDResult", deviceId);
        }
    }

    @Implements(className = "com.jaltara.rann.PVPushToken")
    public static class PushToken {
        @Implementation
        public static void onGetPushTokenAD(String token) {
            Engine.record("onGetPushTokenAD", token);
        }
    }

    @Implements(className = "com.jaltara.rann.PVFirebase")
    public static class Firebase {
        @Implementation
        public static void onShow(int result) {
            Engine.record("onShow", result);
        }
    }

    @Implements(className = "com.jaltara.pv.PVAccount")
    public static class PvAccount {
        @Implementation
        public static void onLoginResult(int result, int requestId, String userId, String userName, String email, String photoUrl, String message) {
            Engine.record("pv.onLoginResult", result, requestId, userId, userName, email, photoUrl, message);
        }

        @Implementation
        public static void onLogoutResult(int result, int requestId) {
            Engine.record("pv.onLogoutResult", result, requestId);
        }
    }

    @Implements(className = "com.jaltara.pv.PVPurchase")
    public static class PvPurchase {
        @Implementation
        public static void onGetProductInfoResult(int result, String productInfo) {
            Engine.record("pv.onGetProductInfoResult", result, productInfo);
        }

        @Implementation
        public static void onPurchaseProductResult(int result, String productId, String receipt) {
            Engine.record("pv.onPurchaseProductResult", result, productId, receipt);
        }
    }

    @Implements(className = "com.jaltara.pv.PVPush")
    public static class PvPush {
        @Implementation
        public static void onGetPushTokenResult(String token) {
            Engine.record("pv.onGetPushTokenResult", token);
        }

        @Implementation
        public static void onOccuredPush(String title, String body) {
            Engine.record("pv.onOccuredPush", title, body);
        }
    }

    @Implements(className = "com.jaltara.pv.PVJNIMethod")
    public static class PvJNIMethod extends ShadowRMJNIMethod {
        @Implementation
        public static void SetAppData(String data) {
            Engine.record("pv.SetAppData", data);
        }
    }
}
