// Stand-in for the host device's part in starting the app: Robolectric builds the activity and
// takes it through create, start and resume, EngineGLThread plays the GL thread, and pump() lets
// time pass with the main looper running, as a device's UI thread would.
package com.jaltara.engine;

import android.os.Looper;

import com.jaltara.rann.EngineGLThread;
import com.jaltara.rann.RMFrameworkActivity;
import com.jaltara.rann.RMJNIMethod;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public class Host {
    public final ActivityController<? extends RMFrameworkActivity> controller;
    public final RMFrameworkActivity activity;
    private final EngineGLThread glThread = new EngineGLThread();

    private Host(Class<? extends RMFrameworkActivity> type) {
        controller = Robolectric.buildActivity(type);
        activity = controller.get();
    }

    /** Starts the activity and waits until the engine's main loop runs (RefreshApp). */
    public static Host start(Class<? extends RMFrameworkActivity> type) {
        Host host = new Host(type);
        if (type == RMFrameworkActivity.class) {
            // The framework alone has no subclass to hand it its bridge.
            host.activity.setJniMethod(new RMJNIMethod(host.activity));
        }
        host.controller.setup();
        host.glThread.start();
        if (!host.pumpUntil(() -> Engine.calls().contains("RefreshApp()"), 15000)) {
            throw new IllegalStateException("the engine's main loop did not start: " + Engine.calls());
        }
        return host;
    }

    /** Lets ms milliseconds pass, the main looper running. */
    public void pump(long ms) {
        pumpUntil(() -> false, ms);
    }

    /** Runs the main looper until done is true or ms milliseconds have passed; returns done. */
    public boolean pumpUntil(BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) return true;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return done.getAsBoolean();
    }

    /** Pauses and stops the activity (onDestroy ends the process by design) and the GL thread. */
    public void stop() throws InterruptedException {
        controller.pause().stop();
        glThread.finish();
    }
}
