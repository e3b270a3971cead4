/*
 * Checks directory creation, disk-space queries, and moving save files between internal storage
 * and the external card. The space queries take real paths or the prefixes INTERNAL: and SANDBOX:,
 * where SANDBOX: measures the app's assets. The prefix also matches in lower case. SetUseExtSDCard
 * moves the files under local/ and reports the result through NativeFileCB. Each switch therefore
 * waits on that call after Engine.clear() has removed the previous one.
 */
package com.jaltara.rann;

import android.os.StatFs;

import com.jaltara.engine.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StorageTest extends Started {
    @Test
    public void createsDirectoriesAndMeasuresSpace() throws Exception {
        String files = activity.getFilesDir().getAbsolutePath();
        String dir = files + "/local/saves";
        // The true result is backed by checking the directory on disk; the path under no/such
        // gives false.
        assertTrue(host.call(() -> jni.CreateDir(bytes(dir))));
        assertTrue(new File(dir).isDirectory());
        assertFalse(host.call(() -> jni.CreateDir(bytes(files + "/no/such/parent"))));
        Files.write(new File(dir, "slot1").toPath(), new byte[1234]);

        // With one 1234-byte file written, INTERNAL: and the saves directory both report 1234
        // bytes used.
        assertEquals(1234L, (long) host.call(() -> jni.GetUsedDiskSpace(bytes("INTERNAL:"))));
        assertEquals(1234L, (long) host.call(() -> jni.GetUsedDiskSpace(bytes(dir))));
        // SANDBOX: reports the asset size as both total and used, with 0 free.
        long assets = host.call(() -> jni.GetTotalDiskSpace(bytes("SANDBOX:")));
        assertTrue(assets > 0);
        // The app's assets stay readable after they were measured.
        activity.getAssets().open("images/clock_font.png").close();
        assertEquals(assets, (long) host.call(() -> jni.GetUsedDiskSpace(bytes("SANDBOX:"))));
        assertEquals(0L, (long) host.call(() -> jni.GetFreeDiskSpace(bytes("SANDBOX:"))));
        assertEquals(new StatFs(files).getTotalBytes(), (long) host.call(() -> jni.GetTotalDiskSpace(bytes("INTERNAL:"))));
        assertEquals(new StatFs(files).getAvailableBytes(), (long) host.call(() -> jni.GetFreeDiskSpace(bytes("internal:"))));
        // A missing path gives 0 instead of failing.
        assertEquals(0L, (long) host.call(() -> jni.GetTotalDiskSpace(bytes(files + "/missing"))));
        // An empty argument lists no asset directories.
        assertEquals("", host.call(() -> jni.GetAllAssetDirectories(bytes(""))));
    }

    @Test
    public void movesLocalFilesToTheSdCardAndBack() throws Exception {
        String local = activity.getFilesDir().getAbsolutePath() + "/local/";
        // The device's removable SD card.
        String external = activity.getExternalFilesDirs(null)[0].getAbsolutePath() + "/local/";
        Files.write(new File(local, "save").toPath(), "progress".getBytes());

        host.call(() -> { jni.SetUseExtSDCard(bytes("TRUE")); return null; });
        assertEquals("NativeFileCB(true)", Engine.await("NativeFileCB", 2000));
        assertTrue(host.call(() -> jni.IsUsingExtSDCard()));
        // The switch copies save to the card and deletes the local copy.
        assertEquals("progress", new String(Files.readAllBytes(new File(external, "save").toPath())));
        assertFalse(new File(local, "save").exists());

        Engine.clear();
        host.call(() -> { jni.SetUseExtSDCard(bytes("FALSE")); return null; });
        assertEquals("NativeFileCB(true)", Engine.await("NativeFileCB", 2000));
        assertFalse(host.call(() -> jni.IsUsingExtSDCard()));
        assertEquals("progress", new String(Files.readAllBytes(new File(local, "save").toPath())));
        // Switching back restores the local file and removes the card's local directory entirely.
        assertFalse(new File(external).exists());

        // Too little room on the card: the switch fails and the app stays on internal storage.
        ShadowStatFs.registerStats(activity.getExternalFilesDirs(null)[0], 100, 0, 0);
        Engine.clear();
        host.call(() -> { jni.SetUseExtSDCard(bytes("TRUE")); return null; });
        // registerStats gives the card 100 blocks with none free, so the move fails, NativeFileCB
        // reports false and the local file stays in place.
        assertEquals("NativeFileCB(false)", Engine.await("NativeFileCB", 2000));
        assertFalse(host.call(() -> jni.IsUsingExtSDCard()));
        assertTrue(new File(local, "save").exists());
    }
}
