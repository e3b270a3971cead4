package com.jaltara.rann;

import com.jaltara.engine.Engine;
import com.jaltara.engine.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startsTheEngineAndPausesIt() throws Exception {
        Engine.clear();
        Host host = Host.start(RMFrameworkActivity.class);
        RMFrameworkActivity activity = host.activity;

        assertTrue(activity.initialized);
        assertNotNull(activity.fileSystem);
        assertNotNull(activity.editBox);
        assertNotNull(activity.webView);
        assertNotNull(activity.ads);
        assertNotNull(RMFrameworkActivity.sessionManager);
        assertNotNull(RMFrameworkActivity.gameLoop);

        List<String> calls = Engine.calls();
        String files = activity.getFilesDir().getAbsolutePath();
        assertTrue(calls.toString(), calls.contains("SetSystemPath(" + files + "/cloud/, " + files + "/local/,  )"));
        int init = calls.indexOf("InitApp()");
        int start = calls.indexOf("StartApp()");
        int resume = calls.indexOf("ResumeApp()");
        int refresh = calls.indexOf("RefreshApp()");
        assertTrue(calls.toString(), init >= 0 && init < start && start < resume && resume < refresh);

        host.stop();
        List<String> after = Engine.calls();
        assertEquals("PauseApp()", after.get(after.size() - 1));
    }
}
