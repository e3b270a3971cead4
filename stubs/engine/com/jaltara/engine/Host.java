// Stand-in for the host device's part in starting the app: Robolectric builds the activity and
// takes it through create, start and resume, EngineGLThread plays the GL thread, and pump() lets
// time pass with the main looper running, as a device's UI thread would. The device has what a
// phone gives an app: an ANDROID_ID, memory and storage figures, a removable SD card and the
// sensors that GameLoopManager uses. In the launcher's run it also prints what it shows outside the
// app's window (notifications, another app's screen, haptic feedback, the app finishing) and
// fires the alarms that fall due.
package com.jaltara.engine;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;
import com.jaltara.prd_sr.MainActivity;
import com.jaltara.rann.EngineGLThread;
import com.jaltara.rann.RMFrameworkActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public class Host {
    /** The app's launcher activity. */
    public static final Class<? extends RMFrameworkActivity> APP = MainActivity.class;

    public final ActivityController<? extends RMFrameworkActivity> controller;
    public final RMFrameworkActivity activity;
    private final EngineGLThread glThread = new EngineGLThread();
    private final ExecutorService nativeThreads = Executors.newCachedThreadPool();
    /** The app's own screens that the activity started, the newest last. */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /** Whether the person has left the app (paused and stopped). */
    private boolean left;
    /** Whether the device prints what it shows outside the app's window; the notifications shown. */
    private boolean showing;
    private final Map<Integer, Notification> shown = new HashMap<>();
    private final Set<Intent> opened = new HashSet<>();
    private boolean finished;

    private Host(Class<? extends RMFrameworkActivity> type) {
        controller = Robolectric.buildActivity(type);
        activity = controller.get();
    }

    /** Starts the app's activity and waits until the engine's main loop runs (RefreshApp). */
    public static Host start() {
        Host host = new Host(APP);
        // The Play Store's billing service, which the v3 purchase code binds.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"),
                new BillingServiceStandIn(app));
        host.device();
        host.controller.setup();
        host.glThread.start();
        if (!host.pumpUntil(() -> Engine.calls().contains("RefreshApp()"), 15000)) {
            throw new IllegalStateException("the engine's main loop did not start: " + Engine.calls());
        }
        return host;
    }

    /** What a phone gives the app before it starts. */
    private void device() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, String.format("%016x", new SecureRandom().nextLong()));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        memory.availMem = 3L << 29;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // A removable SD card whose path holds its volume id, as a device's has.
        ShadowEnvironment.setExternalStoragePublicDirectory(new File(activity.getCacheDir(), "storage/1a2b-3c4d").toPath());
        File sdCard = activity.getExternalFilesDirs(null)[0];
        ShadowEnvironment.setExternalStorageRemovable(sdCard, true);
        // In blocks of 4 KiB: 64 GiB inside with 16 GiB free, 32 GiB on the card with 30 GiB free.
        ShadowStatFs.registerStats(activity.getFilesDir(), 1 << 24, 1 << 22, 1 << 22);
        ShadowStatFs.registerStats(sdCard, 1 << 23, 30 << 18, 30 << 18);
        for (int type : new int[]{Sensor.TYPE_LINEAR_ACCELERATION, Sensor.TYPE_GRAVITY, Sensor.TYPE_GYROSCOPE}) {
            shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(type));
        }
    }

    /** One reading of the device's sensor of the given type reaches its listeners. */
    public void sense(int type, float... values) {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(type)).setValues(values).build());
    }

    /** Lets ms milliseconds pass, the main looper running. */
    public void pump(long ms) {
        pumpUntil(() -> false, ms);
    }

    /**
     * Runs the main looper until the engine has received a call that starts with prefix, for up
     * to ms milliseconds; returns that call, or null.
     */
    public String awaitCall(String prefix, long ms) throws InterruptedException {
        pumpUntil(() -> Engine.calls().stream().anyMatch(c -> c.startsWith(prefix)), ms);
        return Engine.await(prefix, 0);
    }

    /** Runs the main looper until done is true or ms milliseconds have passed; returns done. */
    public boolean pumpUntil(BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            followScreens();
            if (showing) printDevice();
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

    /** From now on the device prints what it shows outside the app's window, as it happens. */
    public void showDevice() {
        showing = true;
    }

    /** Whether the device has seen the app finish. */
    public boolean finished() {
        return finished;
    }

    private void printDevice() {
        // The alarm service fires what falls due; the app sets its alarms in wall-clock time.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.getTriggerAtMs() <= System.currentTimeMillis()) alarms.fireAlarm(alarm);
        }
        Map<Integer, Notification> now = new HashMap<>();
        for (StatusBarNotification posted : ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()) {
            Notification n = posted.getNotification();
            now.put(posted.getId(), n);
            if (shown.get(posted.getId()) != n) {
                System.out.println("device: notification " + posted.getId() + " \"" + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + "\" \"" + n.extras.getCharSequence(Notification.EXTRA_TEXT) + "\"");
            }
        }
        for (Integer key : shown.keySet()) {
            if (!now.containsKey(key)) System.out.println("device: notification " + key + " removed");
        }
        shown.clear();
        shown.putAll(now);
        // Another app's screen (the app's own screens are followed above).
        Intent next = shadowOf(top()).peekNextStartedActivity();
        if (next != null && !own(next) && opened.add(next)) {
            Intent shared = next.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("device: opens " + (next.getAction() != null ? next.getAction() : next.getComponent().getClassName())
                    + (next.getData() != null ? " " + next.getData() : "")
                    + (shared != null ? " \"" + shared.getStringExtra(Intent.EXTRA_TEXT) + "\"" : ""));
        }
        ShadowView view = shadowOf(RMFrameworkActivity.renderView);
        if (view.lastHapticFeedbackPerformed() != -1) {
            System.out.println("device: haptic feedback " + view.lastHapticFeedbackPerformed());
            ReflectionHelpers.setField(view, "hapticFeedbackPerformed", -1);
        }
        if (activity.isFinishing() && !finished) {
            finished = true;
            System.out.println("device: the app finished");
        }
    }

    private static boolean own(Intent intent) {
        return intent.getComponent() != null && intent.getComponent().getClassName().startsWith("com.jaltara.");
    }

    /** The activity on top: the newest own screen still open, else the app's activity. */
    public Activity top() {
        return screens.isEmpty() ? activity : screens.get(screens.size() - 1).get();
    }

    /**
     * Starts the app's own screens that the top activity started, as the device would, and closes
     * those that finished.
     */
    private void followScreens() {
        Intent next = shadowOf(top()).peekNextStartedActivity();
        if (next != null && own(next)) {
            shadowOf(top()).getNextStartedActivity();
            try {
                screens.add(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        if (!screens.isEmpty() && top().isFinishing()) {
            screens.remove(screens.size() - 1).pause().stop().destroy();
        }
    }

    /**
     * Answers the last screen that the top activity started for a result (ok: the person went
     * through it, else backed out); the stand-in behind the screen supplies its data through its
     * static answer(Intent, boolean). Returns false when no screen waits.
     */
    public boolean answer(boolean ok) throws Exception {
        ShadowActivity shadow = shadowOf(top());
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        ShadowActivity.IntentSenderRequest sent = started == null ? shadow.getLastIntentSenderRequest() : null;
        if (started == null && sent == null) return false;
        Intent screen = started != null ? started.intent
                : shadowOf(((RoboIntentSender) sent.intentSender).getPendingIntent()).getSavedIntent();
        Intent data = null;
        try {
            data = (Intent) Class.forName(screen.getComponent().getClassName())
                    .getMethod("answer", Intent.class, boolean.class).invoke(null, screen, ok);
        } catch (ClassNotFoundException | NoSuchMethodException | NullPointerException e) {
            // A screen of the system: it answers with its result code alone.
        }
        // A store screen tells a purchase that did not go through by its response code.
        boolean done = ok && (data == null || data.getIntExtra("RESPONSE_CODE", 0) == 0);
        shadow.callOnActivityResult(started != null ? started.requestCode : sent.requestCode,
                done ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        pump(100);
        return true;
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

    /** The person leaves the app: pause and stop; its process is in the background then. */
    public void leave() {
        controller.pause().stop();
        left = true;
        process(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
    }

    /** And comes back: restart (with its start) and resume. */
    public void comeBack() {
        process(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        controller.restart().resume();
        left = false;
    }

    private void process(int importance) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(activity.getPackageName(), android.os.Process.myPid(), null);
        process.importance = importance;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    /** Pauses and stops the activity (onDestroy ends the process by design) and the GL thread. */
    public void stop() throws InterruptedException {
        if (!left) controller.pause().stop();
        glThread.finish();
    }
}
