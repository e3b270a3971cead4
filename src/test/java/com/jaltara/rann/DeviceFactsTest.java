/*
 * Checks the device queries on the jni bridge against what Android itself reports for a fixed
 * Robolectric device: French locale and a 360x640dp xhdpi screen. One test reads screen, locale,
 * build, IDs, memory and IP address. The other swaps the shadowed active network and reads
 * GetActiveNetType for each case. Where possible, expected values come from platform APIs, so the
 * test follows the emulated device.
 */
package com.jaltara.rann;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The qualifiers fix the numbers below: xhdpi is 320 dpi, and 360dp at a scale of 2 gives 720
 * pixels wide.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fr-rFR-w360dp-h640dp-xhdpi")
public class DeviceFactsTest extends Started {
    @Test
    public void reportsWhatTheDeviceHolds() throws Exception {
        DisplayMetrics real = new DisplayMetrics();
        // Real metrics cover the whole display, so the bridge's width and height are compared with
        // the full screen size.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        assertEquals(320, (int) host.call(() -> jni.GetScreenDPI()));
        assertEquals(real.widthPixels, (int) host.call(() -> jni.GetScreenWidth()));
        assertEquals(real.heightPixels, (int) host.call(() -> jni.GetScreenHeight()));
        assertEquals(720, real.widthPixels);
        assertFalse(host.call(() -> jni.HasNotch()));
        assertEquals("fr_FR", host.call(() -> jni.GetLocaleCode()));
        assertEquals("fr-FR", host.call(() -> jni.GetLangCode()));
        assertEquals(Build.VERSION.RELEASE, host.call(() -> jni.GetOSVersion()));
        assertEquals(Build.MODEL, host.call(() -> jni.GetModelName()));
        // GetDeviceID is read only once RMUtilities.getAdId() no longer returns WAITING. It must
        // then equal the ANDROID_ID setting.
        host.pumpUntil(() -> !"WAITING".equals(RMUtilities.getAdId()), 2000);
        assertEquals(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID), host.call(() -> jni.GetDeviceID()));
        // No device number is available here, so an empty string is expected.
        assertEquals("", host.call(() -> jni.GetDeviceNumber()));
        assertEquals("Jaltara", host.call(() -> jni.GetAppName()));
        assertEquals("com.jaltara.prd_sr", host.call(() -> jni.GetAppID()));
        // GetPackageName gives the file name of the installed APK path; the package ID comes from
        // GetAppID instead.
        assertEquals(new java.io.File(activity.getApplicationInfo().publicSourceDir).getName(), host.call(() -> jni.GetPackageName()));

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
        // Both memory figures must match ActivityManager.MemoryInfo exactly, in bytes.
        assertEquals(memory.totalMem, (long) host.call(() -> jni.GetTotalMemSize()));
        assertEquals(memory.availMem, (long) host.call(() -> jni.GetFreeMemSize()));

        String ip = host.call(() -> jni.GetIPAddress());
        assertFalse(ip, !ip.equals("0.0.0.0") && InetAddress.getByName(ip).isLoopbackAddress());
    }

    @Test
    public void activeNetTypeFollowsTheConnection() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Pairs of platform network type and expected code: Wi-Fi gives 1, mobile 2, WiMAX 3, and
        // Ethernet falls to 0.
        int[][] cases = {{ConnectivityManager.TYPE_WIFI, 1}, {ConnectivityManager.TYPE_MOBILE, 2}, {ConnectivityManager.TYPE_WIMAX, 3}, {ConnectivityManager.TYPE_ETHERNET, 0}};
        for (int[] c : cases) {
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, c[0], 0, true, NetworkInfo.State.CONNECTED));
            assertEquals(c[1], (int) host.call(() -> jni.GetActiveNetType()));
        }
        // A disconnected Wi-Fi network and a missing active network both give 0, so 0 covers
        // unknown types and no connection alike.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals(0, (int) host.call(() -> jni.GetActiveNetType()));
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(0, (int) host.call(() -> jni.GetActiveNetType()));
    }
}
