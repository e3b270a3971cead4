/*
 * Dispatches a touch down, move and up, then a volume-up key press and release, to the activity,
 * and checks that the engine receives them in that order. Engine.clear() just before dispatch
 * drops calls made during startup, and the filter keeps only touch and key calls.
 */
package com.jaltara.rann;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.jaltara.engine.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class InputTest extends Started {
    @Test
    public void touchesAndKeysReachTheEngine() {
        long now = SystemClock.uptimeMillis();
        Engine.clear();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 20, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 30, 40, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 30, 40, 0));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        // Each touch call carries 1 and then the raw x and y. Each key call carries Android's
        // keycode (24 is VOLUME_UP) and true for down, false for up.
        assertEquals(Arrays.asList("TouchesBegan(1, 10, 20)", "TouchesMoved(1, 30, 40)", "TouchesEnded(1, 30, 40)",
                "EnqueKeyInput(24, true)", "EnqueKeyInput(24, false)"),
                Engine.calls().stream().filter(c -> c.startsWith("Touches") || c.startsWith("Enque")).collect(java.util.stream.Collectors.toList()));
    }
}
