package com.jaltara.rann;

import com.jaltara.engine.Engine;
import com.jaltara.engine.Host;
import com.jaltara.engine.World;

import org.junit.After;
import org.junit.Before;

import java.nio.charset.StandardCharsets;

/** Starts the app before each test, as the launcher does, and stops it after. */
public abstract class Started {
    protected Host host;
    protected RMFrameworkActivity activity;
    protected RMJNIMethod jni;

    /** What a test sets up in the device before the app starts. */
    protected void beforeStart() {
    }

    @Before
    public void start() {
        // The engine log and world are reset before beforeStart, so a subclass's device setup
        // survives and is in place when the app launches.
        Engine.clear();
        World.reset();
        beforeStart();
        host = Host.start();
        activity = host.activity;
        jni = activity.jniMethod;
    }

    @After
    public void stop() throws Exception {
        host.stop();
    }

    /**
     * The bridge methods take byte arrays, so strings are encoded as UTF-8.
     */
    protected static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
