// The start of the program on this machine: a stand-in for the device that launches the app. Run
// through Robolectric by the README's start command, it starts the activity as a launcher would,
// plays the GL thread and the engine (Host), then, with -Dengine.script=FILE, plays the engine and
// the person at the screen one line of FILE at a time (the README lists the lines), and ends
// with pause and stop. The device prints what it shows outside the app's window (Host); when the
// app finishes, the run ends there.
package com.jaltara.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.kochava.android.tracker.Feature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    private static final Map<String, Integer> SENSORS = Map.of("linear", Sensor.TYPE_LINEAR_ACCELERATION,
            "gravity", Sensor.TYPE_GRAVITY, "gyroscope", Sensor.TYPE_GYROSCOPE);
    private Host host;
    private int seen = 0;
    private final int[] trackerSeen = new int[4];
    private final List<Object[]> waiting = new ArrayList<>();

    @Test
    public void run() throws Exception {
        String script = System.getProperty("engine.script");
        List<String> lines = new ArrayList<>();
        if (script != null && !script.isEmpty()) {
            for (String line : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) lines.add(line.trim());
            }
        }
        // The leading world lines set what the app finds as it starts.
        int first = 0;
        for (; first < lines.size() && lines.get(first).startsWith("world "); first++) {
            System.out.println("> " + lines.get(first));
            world(lines.get(first));
        }
        host = Host.start();
        host.showDevice();
        printEngine();
        for (String line : lines.subList(first, lines.size())) {
            System.out.println("> " + line);
            step(line);
            printDone();
            printEngine();
            if (host.finished()) break;
        }
        host.pump(500);
        printDone();
        host.stop();
        printEngine();
    }

    private void step(String line) throws Exception {
        String[] word = line.split(" ");
        switch (word[0]) {
            case "tap": click(line.substring(4)); break;
            case "type":
                EditText box = shown(EditText.class, null);
                if (box != null) box.append(line.substring(5));
                else System.out.println("< no edit box shows");
                break;
            case "key": key(KeyEvent.keyCodeFromString("KEYCODE_" + word[1])); break;
            case "touch":
                touch(MotionEvent.ACTION_DOWN, word[1], word[2]);
                touch(MotionEvent.ACTION_UP, word[1], word[2]);
                break;
            case "move":
                touch(MotionEvent.ACTION_DOWN, word[1], word[2]);
                touch(MotionEvent.ACTION_MOVE, word[3], word[4]);
                touch(MotionEvent.ACTION_UP, word[3], word[4]);
                break;
            case "result":
                if (!host.answer(word[1].equals("ok"))) System.out.println("< no screen waits for a result");
                break;
            case "world": world(line); break;
            case "sensor":
                host.sense(SENSORS.get(word[1]), Float.parseFloat(word[2]), Float.parseFloat(word[3]), Float.parseFloat(word[4]));
                break;
            case "pause": host.leave(); break;
            case "resume": host.comeBack(); break;
            case "wait": host.pump(Long.parseLong(word[1])); return;
            case "screen": screen(word[1]); break;
            default:
                call(line);
                // The UI thread runs what the call posted and draws it, before the next line.
                host.pump(100);
                return;
        }
        host.pump(300);
    }

    private static void world(String line) throws Exception {
        String key = line.split(" ")[1];
        World.set(key, line.substring(line.indexOf(key) + key.length()).trim());
    }

    /** Calls a bridge method by name from a thread of its own, as native code does. */
    private void call(String line) throws Exception {
        int bar = line.indexOf('|');
        String name = bar < 0 ? line : line.substring(0, bar);
        Object target = host.activity.jniMethod;
        Method method = find(target.getClass(), name);
        if (method == null) {
            target = host.activity;
            method = find(target.getClass(), name);
        }
        if (method == null) {
            System.out.println("< no such method: " + name);
            return;
        }
        Method m = method;
        Object t = target;
        Object[] args = bar < 0 ? new Object[0] : new Object[]{line.substring(bar + 1).getBytes(StandardCharsets.UTF_8)};
        waiting.add(new Object[]{name, host.submit(() -> m.invoke(t, args))});
    }

    private static Method find(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name)) {
                    m.setAccessible(true);
                    return m;
                }
            }
        }
        return null;
    }

    private void printDone() {
        for (Iterator<Object[]> it = waiting.iterator(); it.hasNext(); ) {
            Object[] w = it.next();
            Future<?> f = (Future<?>) w[1];
            if (!f.isDone()) continue;
            it.remove();
            try {
                Object value = f.get();
                System.out.println("< " + (value == null ? "(" + w[0] + " done)" : value));
            } catch (Exception e) {
                System.out.println("< " + w[0] + " threw " + e.getCause());
            }
        }
    }

    private void printEngine() {
        List<String> calls = Engine.calls();
        for (int i = seen; i < calls.size(); i++) {
            System.out.println("engine: " + calls.get(i));
        }
        seen = calls.size();
        List<List<String>> trackers = Arrays.asList(Feature.recorded(), Adjust.recorded(), FirebaseAnalytics.recorded(), g7.f_2.recorded());
        for (int t = 0; t < trackers.size(); t++) {
            for (int i = trackerSeen[t]; i < trackers.get(t).size(); i++) {
                System.out.println("tracker: " + trackers.get(t).get(i));
            }
            trackerSeen[t] = trackers.get(t).size();
        }
    }

    /** The shown view of the given type and text, waited for up to 2 s as a person waits to see it. */
    private <V extends View> V shown(Class<V> type, String text) {
        host.pumpUntil(() -> Host.find(type, text) != null, 2000);
        return Host.find(type, text);
    }

    private void click(String text) {
        TextView view = shown(TextView.class, text);
        if (view != null) {
            view.performClick();
        } else {
            System.out.println("< nothing shows \"" + text + "\"");
        }
    }

    /** Presses and releases a key in the top window, the input method's pre-IME step first. */
    private void key(int code) {
        List<View> windows = Host.windows();
        View top = windows.get(windows.size() - 1);
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent event = new KeyEvent(action, code);
            if (!top.dispatchKeyEventPreIme(event)) top.dispatchKeyEvent(event);
        }
    }

    private void touch(int action, String x, String y) {
        long now = SystemClock.uptimeMillis();
        host.activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, Float.parseFloat(x), Float.parseFloat(y), 0));
    }

    /** Saves every shown window, each placed on the screen by its gravity, the top one last. */
    private void screen(String file) throws Exception {
        View root = host.activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : Host.windows()) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            Rect at = new Rect();
            Gravity.apply(params.gravity, window.getWidth(), window.getHeight(), new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), params.x, params.y, at);
            canvas.save();
            canvas.translate(at.left, at.top);
            window.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
