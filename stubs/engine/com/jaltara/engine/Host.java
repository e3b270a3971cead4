// Stand-in for the host device's part in starting the app: Robolectric builds the activity and
// takes it through create, start and resume, EngineGLThread plays the GL thread, and pump() lets
// time pass with the main looper running, as a device's UI thread would.
package com.jaltara.engine;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.jaltara.rann.EngineGLThread;
import com.jaltara.rann.RMFrameworkActivity;
import com.jaltara.rann.RMJNIMethod;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public class Host {
    /** The app's launcher activity. */
    public static final Class<? extends RMFrameworkActivity> APP = RMFrameworkActivity.class;

    public final ActivityController<? extends RMFrameworkActivity> controller;
    public final RMFrameworkActivity activity;
    private final EngineGLThread glThread = new EngineGLThread();
    private final ExecutorService nativeThreads = Executors.newCachedThreadPool();

    private Host(Class<? extends RMFrameworkActivity> type) {
        controller = Robolectric.buildActivity(type);
        activity = controller.get();
    }

    public static Host start() {
        return start(APP);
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

    /**
     * Runs a bridge call on a thread that is not the UI thread, as native code does, with the main
     * looper running for up to 2 s while it has not returned.
     */
    public <T> Future<T> submit(Callable<T> call) {
        Future<T> result = nativeThreads.submit(call);
        pumpUntil(result::isDone, 2000);
        return result;
    }

    /** The same, for a call that must return within those 2 s: its value. */
    public <T> T call(Callable<T> call) throws Exception {
        Future<T> result = submit(call);
        if (!result.isDone()) throw new AssertionError("the call did not return");
        return result.get();
    }

    /** The root views of the shown windows, the top one last. */
    public static List<View> windows() {
        List<View> views = new ArrayList<>();
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            views.add(WindowManagerGlobal.getInstance().getRootView(name));
        }
        return views;
    }

    /** The shown view of the given type, with the given text unless text is null, top window first. */
    public static <V extends View> V find(Class<V> type, String text) {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            V found = find(windows.get(i), type, text);
            if (found != null) return found;
        }
        return null;
    }

    private static <V extends View> V find(View view, Class<V> type, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (type.isInstance(view) && (text == null || ((TextView) view).getText().toString().equals(text))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                V found = find(group.getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Pauses and stops the activity (onDestroy ends the process by design) and the GL thread. */
    public void stop() throws InterruptedException {
        controller.pause().stop();
        glThread.finish();
    }
}
