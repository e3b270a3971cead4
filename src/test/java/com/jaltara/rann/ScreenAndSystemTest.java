/*
 * Checks screen and system calls on the jni bridge. These cover the status bar height sent to the
 * engine, keep-screen-on, the rendering rectangle, haptic feedback, and intents for the browser,
 * dialer and share, plus finishing the activity. Flags are passed as TRUE or FALSE strings.
 * Results are read from Engine.calls(), window flags, the shadowed render view and the activity's
 * started intents.
 */
package com.jaltara.rann;

import android.content.Intent;
import android.net.Uri;
import android.view.HapticFeedbackConstants;
import android.view.WindowManager;

import com.jaltara.engine.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreenAndSystemTest extends Started {
    @Test
    public void statusBarBacklightRenderingAreaAndVibration() throws Exception {
        // The expected height comes from the platform's status_bar_height dimension. It must be
        // positive, or showing the bar would look the same as hiding it.
        int height = activity.getResources().getDimensionPixelSize(
                activity.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        assertTrue(height > 0);
        host.call(() -> { jni.ShowStatusBar(bytes("TRUE")); return null; });
        assertTrue(Engine.calls().contains("SetStatusBarHeight(" + height + ")"));
        host.call(() -> { jni.ShowStatusBar(bytes("FALSE")); return null; });
        // The hidden case waits up to 1000 ms for SetStatusBarHeight(0) instead of checking the
        // list at once.
        assertEquals("SetStatusBarHeight(0)", Engine.await("SetStatusBarHeight(0)", 1000));

        // SetBackLight returns the flag it was given, and the window's keep-screen-on flag is
        // checked after a pump.
        assertFalse(host.call(() -> jni.SetBackLight(bytes("FALSE"))));
        host.pump(100);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertTrue(host.call(() -> jni.SetBackLight(bytes("TRUE"))));
        host.pump(100);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        host.call(() -> { jni.SetRenderingArea(bytes("0|0|100|50")); return null; });
        assertEquals(100, RMFrameworkActivity.renderView.rectWidth);
        assertEquals(50, RMFrameworkActivity.renderView.rectHeight);
        // The offset counts from the bottom: with a rectangle 50 high it is surfaceHeight minus
        // 50.
        assertEquals(RMFrameworkActivity.renderView.surfaceHeight - 50, RMFrameworkActivity.renderView.getHeightOffset());

        // A 10 ms vibration gives KEYBOARD_TAP and a 500 ms one gives LONG_PRESS.
        host.call(() -> { jni.Vibrate(bytes("10")); return null; });
        assertEquals(HapticFeedbackConstants.KEYBOARD_TAP, shadowOf(RMFrameworkActivity.renderView).lastHapticFeedbackPerformed());
        host.call(() -> { jni.Vibrate(bytes("500")); return null; });
        assertEquals(HapticFeedbackConstants.LONG_PRESS, shadowOf(RMFrameworkActivity.renderView).lastHapticFeedbackPerformed());
    }

    @Test
    public void opensBrowserDialerAndShareAndTerminates() throws Exception {
        host.call(() -> { jni.OpenBrowser(bytes("http://example.com/a")); return null; });
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://example.com/a"), browser.getData());

        // CallPhone returns true and opens the dialer with ACTION_DIAL and a tel: URI built from
        // the number.
        assertTrue(host.call(() -> jni.CallPhone(bytes("0123456789"))));
        Intent dialer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dialer.getAction());
        assertEquals(Uri.parse("tel:0123456789"), dialer.getData());

        host.call(() -> { jni.ShareText(bytes("UTF-8|Title|Look at this")); return null; });
        // ShareText wraps an ACTION_SEND intent in a chooser, and the last field becomes
        // EXTRA_TEXT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Look at this", share.getStringExtra(Intent.EXTRA_TEXT));

        // Only the activity's finishing flag is checked after TerminateApp.
        host.call(() -> { jni.TerminateApp(); return null; });
        assertTrue(activity.isFinishing());
    }
}
