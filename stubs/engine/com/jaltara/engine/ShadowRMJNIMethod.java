// Stand-in for the native engine's side of com.jaltara.rann.RMJNIMethod: start-up and refresh
// succeed, JNITrace prints, and every call is recorded in Engine.
package com.jaltara.engine;

import com.jaltara.rann.RMFrameworkActivity;
import com.jaltara.rann.RMJNIMethod;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(RMJNIMethod.class)
public class ShadowRMJNIMethod {
    @Implementation
    public static boolean InitApp(RMFrameworkActivity activityInfo) {
        Engine.record("InitApp");
        return true;
    }

    @Implementation
    public static void DestroyApp() {
        Engine.record("DestroyApp");
    }

    /** Takes about one frame, as the engine's update does, so the main loop does not spin. */
    @Implementation
    public static boolean RefreshApp() {
        Engine.record("RefreshApp");
        try {
            Thread.sleep(16);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return true;
    }

    @Implementation
    public static void ResumeApp() {
        Engine.record("ResumeApp");
    }

    @Implementation
    public static void PauseApp() {
        Engine.record("PauseApp");
    }

    @Implementation
    public static void RenderApp() {
        Engine.record("RenderApp");
    }

    @Implementation
    public static void RenewScreen() {
        Engine.record("RenewScreen");
    }

    @Implementation
    public static boolean StartApp() {
        Engine.record("StartApp");
        return true;
    }

    @Implementation
    public static void NativeFileCB(boolean result) {
        Engine.record("NativeFileCB", result);
    }

    @Implementation
    public static void TouchesBegan(int pointerId, int x, int y) {
        Engine.record("TouchesBegan", pointerId, x, y);
    }

    @Implementation
    public static void TouchesMoved(int pointerId, int x, int y) {
        Engine.record("TouchesMoved", pointerId, x, y);
    }

    @Implementation
    public static void TouchesEnded(int pointerId, int x, int y) {
        Engine.record("TouchesEnded", pointerId, x, y);
    }

    @Implementation
    public static void EnqueKeyInput(char self, boolean bDown) {
        Engine.record("EnqueKeyInput", (int) self, bDown);
    }

    @Implementation
    public static void SetSystemPath(String sys, String ext, String log) {
        Engine.record("SetSystemPath", sys, ext, log);
    }

    @Implementation
    public static void SetNaviBarHeight(int height) {
        Engine.record("SetNaviBarHeight", height);
    }

    @Implementation
    public static void SetStatusBarHeight(int height) {
        Engine.record("SetStatusBarHeight", height);
    }

    @Implementation
    public static void JNITrace(int level, String trace) {
        System.out.println("trace " + level + ": " + trace);
    }

    @Implementation
    public static void JNIAssert(String assertion) {
        Engine.record("JNIAssert", assertion);
    }

    @Implementation
    public static void JNISetDebugLevel(int level) {
        Engine.record("JNISetDebugLevel", level);
    }

    @Implementation
    public void InitJNI(RMFrameworkActivity activity) {
        Engine.record("InitJNI");
    }
}
