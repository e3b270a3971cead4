/*
 * Starts the app through Host and checks, in one pass, what the main activity sets up. It installs
 * the SR bridge and the notification icon, starts Adjust and Kochava, connects the Google API
 * client, and creates its file system, edit box, web view and ads. It then calls the engine's
 * lifecycle in order. Stopping the host must leave PauseApp as the last engine call and disconnect
 * the Google client.
 */
package com.jaltara.prd_sr;

import com.adjust.sdk.Adjust;
import com.google.android.gms.common.api.GoogleApiClient;
import com.jaltara.engine.Engine;
import com.jaltara.engine.Host;
import com.kochava.android.tracker.Feature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startsTheServicesAndTheEngineAndPausesThem() throws Exception {
        // Cleared before start so the recorded calls come only from this run.
        Engine.clear();
        Host host = Host.start();
        MainActivity activity = (MainActivity) host.activity;

        assertTrue(activity.jniMethod instanceof MainActivity.SRJNIMethod);
        assertEquals(R.drawable.push_sr, (int) ReflectionHelpers.getField(activity, "notificationIconId"));
        // The sandbox environment follows from Initialize being called with the sandbox flag set.
        assertTrue(Adjust.recorded().contains("Adjust start app_token=YOUR_ADJUST_APP_TOKEN environment=sandbox"));
        assertTrue(Feature.recorded().toString(), Feature.recorded().get(0).startsWith("Kochava start app_id=YOUR_KOCHAVA_APP_ID"));
        // The client is read through two private fields, first the Google Play wrapper and then
        // its client.
        GoogleApiClient google = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "m_PVGooglePlay"), "m_GoogleApiClient");
        assertTrue(google.isConnected());

        assertTrue(activity.initialized);
        assertNotNull(activity.fileSystem);
        assertNotNull(activity.editBox);
        assertNotNull(activity.webView);
        assertNotNull(activity.ads);
        List<String> calls = Engine.calls();
        String files = activity.getFilesDir().getAbsolutePath();
        String sdCard = activity.getExternalFilesDirs(null)[0].getAbsolutePath();
        // Cloud and local directories under the internal files dir, then a local dir under the
        // first external files dir, are passed in that order, each ending in a slash.
        assertTrue(calls.toString(), calls.contains("SetSystemPath(" + files + "/cloud/, " + files + "/local/, " + sdCard + "/local/)"));
        int init = calls.indexOf("InitApp()");
        int start = calls.indexOf("StartApp()");
        int resume = calls.indexOf("ResumeApp()");
        int refresh = calls.indexOf("RefreshApp()");
        // indexOf finds first occurrences, so InitApp, StartApp, ResumeApp and RefreshApp must
        // first appear in that order. A missing call gives -1 and breaks either init >= 0 or the
        // chain.
        assertTrue(calls.toString(), init >= 0 && init < start && start < resume && resume < refresh);

        host.stop();
        List<String> after = Engine.calls();
        // PauseApp must be the very last engine call after stop.
        assertEquals("PauseApp()", after.get(after.size() - 1));
        assertFalse(google.isConnected());
    }
}
