/*
 * Checks local notifications sent with the spec charset, id, title, body, delay in ms, sound. A
 * zero delay posts at once under the given id; a positive delay schedules an alarm and posts when
 * that alarm fires. CancelNotification removes either a posted notification or a pending alarm for
 * its id, and CancelNotificationAll clears all that remain.
 */
package com.jaltara.rann;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest extends Started {
    @Test
    public void postsAtOnceOrByAlarmAndCancels() throws Exception {
        ShadowNotificationManager notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));

        host.call(() -> { jni.SendNotification(bytes("UTF-8|5|Title|Body|0|x")); return null; });
        Notification posted = notifications.getNotification(5);
        assertEquals("Title", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Body", posted.extras.getString(Notification.EXTRA_TEXT));
        // The small icon must be the app's push_sr drawable.
        assertEquals(com.jaltara.prd_sr.R.drawable.push_sr, posted.getSmallIcon().getResId());
        // Sending the content intent must start RMFrameworkActivity, so tapping the notification
        // brings up the game's activity.
        posted.contentIntent.send();
        assertEquals(RMFrameworkActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A 60000 ms delay posts nothing yet and schedules exactly one alarm.
        host.call(() -> { jni.SendNotification(bytes("UTF-8|6|Later|Soon|60000|x")); return null; });
        assertNull(notifications.getNotification(6));
        assertEquals(1, alarms.getScheduledAlarms().size());
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        // The pump lets the post caused by the fired alarm run before id 6 is looked up.
        host.pump(100);
        assertEquals("Later", notifications.getNotification(6).extras.getString(Notification.EXTRA_TITLE));

        host.call(() -> { jni.SendNotification(bytes("UTF-8|7|Again|Later|60000|x")); return null; });
        host.call(() -> { jni.CancelNotification(bytes("7")); return null; });
        host.call(() -> { jni.CancelNotification(bytes("5")); return null; });
        assertNull(notifications.getNotification(5));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // After cancelling 7, which was still only an alarm, and 5, which was posted, only
        // notification 6 is left, and no alarm remains.
        assertEquals(1, notifications.size());

        host.call(() -> { jni.CancelNotificationAll(); return null; });
        assertEquals(0, notifications.size());
    }

    @Test
    public void anEmptySoundNameStillPosts() throws Exception {
        // On Android O and later NotificationCompat leaves the sound to the channel, so only the
        // post itself shows here.
        ShadowNotificationManager notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        // The sound field after the last '|' is empty.
        host.call(() -> { jni.SendNotification(bytes("UTF-8|9|Plain|Quiet|0|")); return null; });
        assertEquals("Plain", notifications.getNotification(9).extras.getString(Notification.EXTRA_TITLE));
    }
}
