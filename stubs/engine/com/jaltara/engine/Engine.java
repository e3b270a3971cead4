// Stand-in for the native engine (libnative_core): what the Java side sends it is recorded in
// order, "Name(arg, arg)", for a run or a test to read. The shadows beside this file answer every
// native method of the project and record here.
package com.jaltara.engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Engine {
    private static final List<String> calls = new ArrayList<>();

    public static synchronized void record(String name, Object... args) {
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) call.append(", ");
            call.append(args[i] instanceof Object[] ? Arrays.toString((Object[]) args[i]) : args[i]);
        }
        String entry = call.append(')').toString();
        // The per-frame calls are kept once while they repeat, so a run's record stays readable.
        boolean frame = name.equals("RefreshApp") || name.equals("RenderApp");
        int n = calls.size();
        if (frame && ((n > 0 && calls.get(n - 1).equals(entry)) || (n > 1 && calls.get(n - 2).equals(entry)))) return;
        calls.add(entry);
        Engine.class.notifyAll();
    }

    /** Everything received since the start, or since the last clear. */
    public static synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    public static synchronized void clear() {
        calls.clear();
    }

    /** Waits up to timeoutMs for a received call that starts with prefix; returns it, or null. */
    public static synchronized String await(String prefix, long timeoutMs) throws InterruptedException {
        // Counted in steps: the clock of this instrumented class is Robolectric's, which stands still here.
        for (long waited = 0; ; waited += 10) {
            for (String call : calls) {
                if (call.startsWith(prefix)) return call;
            }
            if (waited >= timeoutMs) return null;
            Engine.class.wait(10);
        }
    }
}
