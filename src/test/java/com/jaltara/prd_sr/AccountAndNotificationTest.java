/*
 * Robolectric tests that drive the SR bridge's account and local-notification calls on the main
 * activity and check their Android side effects. These cover the device id reported to the engine,
 * web cookies removed, the OS code number, package lookups, and notifications scheduled through
 * AlarmManager. Bridge arguments are byte arrays, with notification fields separated by '|'.
 * Results are read from the engine's recorded callbacks or from Robolectric shadows of the system
 * services. host.call returns the lambda's value and hands back a thrown exception as the cause of
 * an ExecutionException.
 */
package com.jaltara.prd_sr;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.provider.Settings;
import android.webkit.CookieManager;

import com.jaltara.engine.Engine;
import com.jaltara.rann.Started;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountAndNotificationTest extends Started {
    /**
     * The inherited jni field is cast to this app's bridge subclass so its NTJPV methods can be
     * called.
     */
    private MainActivity.SRJNIMethod bridge() {
        return (MainActivity.SRJNIMethod) jni;
    }

    @Test
    public void deviceIdCookiesOsCodeAndInstalledApps() throws Exception {
        host.call(() -> { bridge().NTJPVAccountLoadDeviceID(bytes("")); return null; });
        // The expected text is built from the ANDROID_ID the device reports, so the test holds
        // whatever id Robolectric assigns. The wait of 0 expects the callback to be recorded
        // already by the time host.call returns.
        assertEquals("onLoadDeviceIDResult(" + Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID) + ")",
                Engine.await("onLoadDeviceIDResult", 0));

        // A cookie is set and confirmed present first, so the later assertFalse shows the bridge
        // call removed it.
        CookieManager.getInstance().setCookie("http://example.com", "session=1");
        assertTrue(CookieManager.getInstance().hasCookies());
        host.call(() -> { bridge().NTJPVAccountClearWebCookies(bytes("")); return null; });
        assertFalse(CookieManager.getInstance().hasCookies());

        MainActivity main = (MainActivity) activity;
        assertEquals(35, main.GetOSCodeNumber());
        // IsAppInstalled is reached by reflection with access checks turned off; the app's own
        // package must count as installed and an unknown package must not.
        java.lang.reflect.Method installed = MainActivity.class.getDeclaredMethod("IsAppInstalled", byte[].class);
        installed.setAccessible(true);
        assertTrue((Boolean) installed.invoke(main, bytes("com.jaltara.prd_sr")));
        assertFalse((Boolean) installed.invoke(main, bytes("com.example.missing")));
    }

    @Test
    public void localNotificationsAlarmPostInTheBackgroundAndCancel() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowNotificationManager notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo("com.jaltara.prd_sr", 1, null);

        // The argument is key|delay|title|message. A delay of 60 puts the trigger 60000 ms after
        // now. The lower bound of 55000 leaves room for time passing between scheduling and the
        // check.
        host.call(() -> { bridge().NTJPVLocalNotificationPush(bytes("k1|60|Title|Msg")); return null; });
        assertEquals(1, alarms.getScheduledAlarms().size());
        long delay = alarms.getScheduledAlarms().get(0).getTriggerAtMs() - org.robolectric.shadows.ShadowSystem.currentTimeMillis();
        assertTrue(String.valueOf(delay), delay > 55000 && delay <= 60000);

        // In the foreground the app shows nothing itself.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        // The shadow now reports only this process, so its importance decides whether the app
        // counts as foreground when the alarm fires.
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        // pump(100) gives the fired alarm time to be handled before the notifications are counted.
        host.pump(100);
        assertEquals(0, notifications.size());

        // Marking the process cached puts the app in the background for the next alarm, which must
        // then post a notification.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        host.call(() -> { bridge().NTJPVLocalNotificationPush(bytes("k1|60|Title|Msg")); return null; });
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        host.pump(100);
        Notification posted = notifications.getAllNotifications().get(0);
        assertEquals("Title", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Msg", posted.extras.getString(Notification.EXTRA_TEXT));
        // The small icon must be this app's push_sr drawable, the same id StartTest reads from the
        // activity.
        assertEquals(R.drawable.push_sr, posted.getSmallIcon().getResId());

        // Pop cancels the alarm by the key given at push.
        host.call(() -> { bridge().NTJPVLocalNotificationPop(bytes("k1")); return null; });
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        host.call(() -> { bridge().NTJPVLocalNotificationPush(bytes("k2|60|T|M")); return null; });
        // Clear removes the alarm pushed under k2 and also the notification posted earlier, as the
        // next two assertions check.
        host.call(() -> { bridge().NTJPVLocalNotificationClear(bytes("")); return null; });
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(0, notifications.size());

        try {
            // Only three of the four fields are given, so reading the message indexes past the
            // split array. The ArrayIndexOutOfBoundsException reaches the test as the cause of
            // host.call's ExecutionException.
            host.call(() -> { bridge().NTJPVLocalNotificationPush(bytes("k3|60|Title")); return null; });
            fail();
        } catch (java.util.concurrent.ExecutionException e) {
            assertTrue(e.getCause() instanceof ArrayIndexOutOfBoundsException);
        }
    }
}
