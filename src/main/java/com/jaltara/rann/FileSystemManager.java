/*
 * Chooses and prepares the app's storage roots and moves saved data between internal storage and a
 * removable volume. initStorage must run first: it sets the internal, local and cloud paths,
 * probes for a removable volume, and ends in applyStoragePath, which picks the current root and
 * passes the paths to native code through SetSystemPath. External mode is recorded only by whether
 * the external local directory exists, so setUseExternalSdCard creates or deletes that directory
 * around moveAllFiles, which checks free space and then copies each top-level entry with
 * copyEntry. The space queries map the tags SANDBOX:, EXTSD: and INTERNAL: to these roots, and
 * SANDBOX: reports the bundled assets' size rather than a disk.
 */
package com.jaltara.rann;

import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import androidx.core.os.EnvironmentCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

class FileSystemManager {
    /**
     * Supplies the asset manager, the app files directory and the app-specific external
     * directories.
     */
    private RMFrameworkActivity activity;

    /**
     * First volume returned by findExternalStorages, or null when none was found; extSdPath is its
     * "/local/" subdirectory and is only set, not created, by initStorage.
     */
    private String externalPath = null;
    private String internalPath = null;
    private String extSdPath = null;

    /**
     * localPath, extSdPath and cloudPath end with "/", so copyEntry can append entry names to them
     * directly; currentPath holds whichever of localPath or extSdPath applyStoragePath chose.
     */
    private String localPath = null;
    private String currentPath = null;
    private String cloudPath = null;

    /**
     * Static, so shared by every instance; 0 means not yet measured, so an asset set that really
     * totals 0 bytes is measured again on each call.
     */
    private static long cachedAssetSize = 0;

    FileSystemManager(RMFrameworkActivity activity) {
        this.activity = activity;
        RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "[FWK] RMFileSystem has been created.");
    }

    /**
     * Walks the assets under path depth first and adds up every entry's size; an empty path means
     * the asset root. The catch sits outside the loop, so an IOException ends the walk at this
     * level and returns what was summed so far, while a parent level carries on with its other
     * entries.
     */
    private long measureAssetSize(AssetManager manager, String path) {
        long totalAssetSize = 0;
        try {
            // Assets live inside the apk, so their sizes are read by opening each entry.
            String[] files = manager.list(path);

            if (files != null && files.length > 0) {

                for (String curFileName : files) {
                    // At the root no separator is added, so "" and "a.png" give "a.png", while
                    // "fonts" and "a.ttf" give "fonts/a.ttf".
                    String curPath = path.isEmpty() ? curFileName : path + File.separator + curFileName;

                    // An entry that lists children is treated as a directory.
                    String[] testdirs = manager.list(curPath);
                    // A directory with no children lists nothing and so takes the file branch.
                    boolean isDir = (testdirs != null && testdirs.length > 0);

                    if (isDir) {
                        // We need to supply a valid path to our recursive call.
                        totalAssetSize += measureAssetSize(manager, curPath);
                    } else {
                        InputStream stream = manager.open(curPath);
                        // The stream's available() count is taken as the entry's size.
                        totalAssetSize += stream.available();
                        stream.close();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return totalAssetSize;
    }

    /**
     * Uses extSdPath when that directory exists and localPath otherwise, then requires the choice
     * to be a writable directory. Only after that check are the cloud, local and external paths
     * reported to native code, with a null path sent as a single space; a false return means
     * native code was not told.
     */
    private boolean applyStoragePath() {
        if (isExternalAvailable()) {
            currentPath = extSdPath;
            RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "[FWK] [FS] Using external storage. Path: " + currentPath);
        }
        else {
            currentPath = localPath;
            RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "[FWK] [FS] Using internal storage. Path: " + currentPath);
        }
        if (!ensureDirectory(currentPath)) return false;
        RMJNIMethod.SetSystemPath(cloudPath, localPath != null ? localPath : " ", extSdPath != null ? extSdPath : " ");
        return true;
    }

    /**
     * Copies oldPath+entryName to newPath+entryName, recursing into directories and replacing
     * whatever is at the destination. The names are joined by plain concatenation, so both roots
     * must end with a separator, e.g. ("/a/local/", "save", "/b/local/") copies /a/local/save to
     * /b/local/save. Identical roots or a missing source count as success.
     */
    public static boolean copyEntry(String oldPath, String entryName, String newPath) {
        if (oldPath.equals(newPath)) return true;
        File rootOld = new File(oldPath + entryName);
        if (!rootOld.exists()) return true;
        // ensureDirectory uses mkdir, so only newPath's last level can be created here and its
        // parent must already exist.
        if (!ensureDirectory(newPath)) return false;
        File rootNew = new File(newPath + entryName);
        if (rootNew.exists()) {
            if (rootNew.isDirectory()) {
                // deleteFileTree with false removes files and non-".db" subdirectories from the
                // old destination before the copy.
                deleteFileTree(rootNew, false);
            } else {
                if (!rootNew.delete()) return false;
            }
        }
        if (rootOld.isDirectory()) {
            // A directory whose absolute path contains ".db" in any case is not descended into.
            // The destination directory is created by the child call's ensureDirectory, so an
            // empty source directory leaves nothing at the destination.
            if (!rootOld.getAbsolutePath().toLowerCase().contains(".db")) {
                for (File file : rootOld.listFiles()) {
                    copyEntry(oldPath + entryName + "/", file.getName(), newPath + entryName + "/");
                }
            }
        } else {
            try {
                RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "[FWK] copyFile \"" + entryName + "\" " + oldPath + "-->" + newPath);
                try (FileInputStream in = new FileInputStream(oldPath + entryName);
                     FileOutputStream out = new FileOutputStream(newPath + entryName)) {
                    FileChannel src = in.getChannel();
                    FileChannel dst = out.getChannel();
                    // Copies the whole file through the two channels, and try-with-resources
                    // closes both streams even when the transfer throws.
                    src.transferTo(0, src.size(), dst);
                }
            } catch (Exception e) {
                // Any exception while opening or copying makes this entry, and so the caller's
                // move, report false.
                RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "[FWK] [ERR] [FS] moveFile: " + e.getMessage());
                return false;
            }
        }
        return true;
    }

    /**
     * Deletes the files directly under rootFile, then rootFile itself. A subdirectory is recursed
     * into only when fromMoving is false and its path lacks ".db"; otherwise it stays, and
     * rootFile.delete() then fails because the directory is not empty. Delete results are not
     * reported.
     */
    public static void deleteFileTree(File rootFile, boolean fromMoving) {
        File[] entries = rootFile.listFiles();
        if (entries != null) {
            for (File entry : entries) {
                if (entry.isDirectory()) {
                    String fileName = entry.getAbsolutePath();
                    if (!fromMoving && !fileName.toLowerCase().contains(".db")) {
                        deleteFileTree(entry, false);
                    }
                } else {
                    entry.delete();
                }
            }
        }
        rootFile.delete();
    }

    /**
     * Removes the whole tree depth first, ".db" directories included, before deleting the root; a
     * missing path is a no-op.
     */
    public static void deletePath(String path) {
        File root = new File(path);

        if (!root.exists()) return;
        if (root.isDirectory()) {
            File[] entries = root.listFiles();
            if (entries != null) {
                for (File entry : entries) {
                    if (entry.isDirectory()) {
                        deletePath(entry.getAbsolutePath());
                    } else {
                        entry.delete();
                    }
                }
            }
        }
        root.delete();
    }

    /**
     * True when path already exists and is writable, or when mkdir creates it; an existing
     * writable regular file also passes.
     */
    public static boolean ensureDirectory(String path) {
        File file = new File(path);

        if (!file.exists()) {
            if (!file.mkdir()) {
                RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_ERROR, "[ERR] [FS] \"" + path + "\".mkdir Failure");
                return false;
            }
        } else if (!file.canWrite()) {
            RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_ERROR, "[ERR] [FS] \"" + path + "\".canWrite Failure");
            return false;
        }
        return true;
    }

    /**
     * Returns the names of the immediate entries under root that list children of their own, each
     * followed by "\n"; plain files are left out. For a root holding "data" with files in it and
     * "icon.png", the result is "data\n". On an IOException the names gathered so far are
     * returned.
     */
    public String listAssets(String root) {
        String ret = "";
        try {
            String[] entries = activity.getAssets().list(root);
            if (entries != null) {
                for (String file : entries) {
                    String[] subDir = activity.getAssets().list(root.isEmpty() ? file : root + File.separator + file);
                    ret = new StringBuilder().append(ret).append(subDir != null && subDir.length > 0 ? file + "\n" : "").toString();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public long getAvailableSpace(String fileSystem) {
        // The tags are matched case-insensitively; SANDBOX:, a tag whose root is unset, or a path
        // that does not exist yields 0. Any other string is used as a path as it stands.
        if (fileSystem == null) return 0;
        if (fileSystem.equalsIgnoreCase("SANDBOX:")) return 0;
        else if (fileSystem.equalsIgnoreCase("EXTSD:")) {
            if (externalPath == null) return 0;
            fileSystem = externalPath;
        } else if (fileSystem.equalsIgnoreCase("INTERNAL:")) {
            if (internalPath == null) return 0;
            fileSystem = internalPath;
        }
        File path = new File(fileSystem);
        if (!path.exists()) return 0;

        StatFs stats = new StatFs(fileSystem);
        return stats.getAvailableBytes();
    }

    public long getTotalSpace(String fileSystem) {
        AssetManager assets;

        // The asset total is measured once and cached in the static field for later calls.
        if (fileSystem.equalsIgnoreCase("SANDBOX:")) {
            if (cachedAssetSize == 0) {
                assets = activity.getResources().getAssets();
                cachedAssetSize = measureAssetSize(assets, "");
            }
            return cachedAssetSize;
        }
        else if (fileSystem.equalsIgnoreCase("EXTSD:")) {
            if (externalPath == null) return 0;
            fileSystem = externalPath;
        } else if (fileSystem.equalsIgnoreCase("INTERNAL:")) {
            if (internalPath == null) return 0;
            fileSystem = internalPath;
        }

        File path = new File(fileSystem);
        if (!path.exists()) return 0;

        StatFs stats = new StatFs(fileSystem);
        return stats.getTotalBytes();
    }

    /**
     * Adds up file lengths under a root by calling itself on each subdirectory's absolute path,
     * which never matches a tag. A path that is a regular file makes listFiles return null, so it
     * counts as 0.
     */
    public long getUsedSpace(String fileSystem) {
        if (fileSystem == null) return 0;
        if (fileSystem.equalsIgnoreCase("SANDBOX:"))
            return getTotalSpace(fileSystem);
        else if (fileSystem.equalsIgnoreCase("EXTSD:")) {
            if (externalPath == null) return 0;
            fileSystem = externalPath;
        } else if (fileSystem.equalsIgnoreCase("INTERNAL:")) {
            if (internalPath == null) return 0;
            fileSystem = internalPath;
        }

        File path = new File(fileSystem);
        if (!path.exists()) return 0;

        long size = 0;
        File[] files = path.listFiles();
        if (files == null) return 0;

        for (File f : files) {
            size += f.isDirectory() ? getUsedSpace(f.getAbsolutePath()) : f.length();
        }
        return size;
    }

    /**
     * The local directory must exist or be creatable before anything else counts, and the cloud
     * directory likewise; only the first removable volume found is used. The result is whatever
     * applyStoragePath returns.
     */
    public boolean initStorage() {
        String[] exStorages = findExternalStorages();

        internalPath = activity.getFilesDir().getAbsolutePath();
        localPath = internalPath + "/local/";
        if (!ensureDirectory(localPath)) {
            return false;
        }
        if (exStorages.length > 0) {
            externalPath = exStorages[0];
            RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "[FWK] [FS] " + "External Storage has been found. Path: " + externalPath);
            // Two integer divisions give whole megabytes, e.g. 5,368,709,120 bytes / 1024 / 1024 =
            // 5120.
            RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "[FWK] [FS] " + "External Storage Size: " + getAvailableSpace(externalPath) / 1024 / 1024 + " MB");
            extSdPath = externalPath + "/local/";
        } else {
            RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "[FWK] [FS] " + "External Storage is not exist.");
        }

        cloudPath = internalPath + "/cloud/";
        if (!ensureDirectory(cloudPath)) {
            return false;
        }
        RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "[FWK] [FS] " + "Internal Storage Size: " + getAvailableSpace(internalPath) / 1024 / 1024 + " MB");
        return applyStoragePath();
    }

    /**
     * External mode means the extSdPath directory exists, not merely that a removable volume was
     * found.
     */
    public final boolean isExternalAvailable() {
        if (extSdPath == null) return false;
        return new File(extSdPath).exists();
    }

    /**
     * Enabling creates extSdPath, copies local data into it, switches roots and then clears the
     * local copy; disabling copies data back, deletes extSdPath and switches. An already existing
     * or already missing directory is taken to mean the requested mode is already active.
     */
    public final boolean setUseExternalSdCard(boolean enabled) {
        if (enabled) {
            if (extSdPath == null) {
                RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_ERROR, "[FWK] [ERR] SetUseExtSDCard Failure: the path is NULL");
                return false;
            }
            File check = new File(extSdPath);
            if (check.exists()) {
                RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "[FWK] [FS] Already using external sd card");
                return true;
            }
            if (!check.mkdir()) {
                RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "[FWK] [FS] SetUseExtSDCard Failure at maker creation");
                return false;
            }

            RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "[FWK] [FS] External Storage was created: " + extSdPath);

            if (!moveAllFiles(localPath, extSdPath)) {
                RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "[FWK] [FS] SetUseExtSDCard Failure at copyAllFiles");
                // The directory's existence means external mode, so a failed copy removes it.
                deletePath(extSdPath);
                return false;
            }

            if (!applyStoragePath()) return false;
            // The local copy is cleared only after the switch succeeded, so until then the data
            // exists in both places; clearDirectory keeps ".db" directories.
            clearDirectory(localPath);
        } else {
            if (extSdPath == null) {
                return true;
            }
            File check = new File(extSdPath);
            if (!check.exists()) {
                RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "[FWK] [FS] Already using local storage");
                return true;
            }

            // The external directory is deleted only after the copy back succeeds, and removing it
            // is what makes applyStoragePath choose localPath.
            if (!moveAllFiles(extSdPath, localPath)) {
                RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "[FWK] [FS] SetUseExtSDCard Failure at copyAllFiles");
                return false;
            }

            deletePath(extSdPath);
            if (!applyStoragePath()) return false;
        }

        RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "[FWK] [FS] SetUseExtSDCard Succeed: " + enabled);
        return true;
    }

    /**
     * Copies rather than moves; the source is left in place for the caller to remove. Both paths
     * are handed to copyEntry as roots, so they must end with a separator.
     */
    public boolean moveAllFiles(String oldPath, String newPath) {
        File srcFile;

        srcFile = new File(oldPath);
        if (!srcFile.exists()) return true;
        if (!srcFile.isDirectory()) return false;

        File dstFile = new File(newPath);
        if (dstFile.exists()) {
            if (dstFile.isDirectory()) {
                // With fromMoving true only the destination's top-level files go, so a destination
                // with subdirectories survives and is not recreated by mkdir below.
                deleteFileTree(dstFile, true);
            } else {
                dstFile.delete();
            }
        }
        if (!dstFile.exists()) {
            if (!dstFile.mkdir()) return false;
        }

        long oldUsedSize = getUsedSpace(oldPath);
        long newAvailableSpace = getAvailableSpace(newPath);
        RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "[FWK] [FS] moveAllFiles in");
        RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "[FWK] [FS] SrcPath: " + oldPath + " " + oldUsedSize + "bytes to");
        RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "[FWK] [FS] DstPath: " + newPath + " " + newAvailableSpace + "bytes");
        // The whole source tree is compared with the destination's free space before any copy,
        // e.g. 300 MB used against 200 MB free fails with nothing copied.
        if (newAvailableSpace < oldUsedSize) {
            RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_ERROR, "[ERR] [FWK] [FS] Not enough space");
            return false;
        }

        File[] list = srcFile.listFiles();
        if (list.length == 0) RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "[FWK] [FS] This path is empty. " + srcFile.getAbsoluteFile());
        for (File file : list) {
            // The first failing entry stops the loop, leaving the entries copied before it in
            // place.
            if (!copyEntry(oldPath, file.getName(), newPath)) return false;
        }
        return true;
    }

    /**
     * Empties path but keeps it: subdirectories are cleared recursively yet not deleted, and those
     * containing ".db" are skipped. Returns true if at least one entry was handled, so an empty
     * directory, or one where every entry was skipped or failed, gives false.
     */
    public boolean clearDirectory(String path) {
        File rootFile = new File(path);
        if (!rootFile.exists()) return true;
        if (!rootFile.isDirectory()) return false;

        File[] list = rootFile.listFiles();
        if (list.length == 0) RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "[FWK] [FS] This path is empty. " + rootFile.getAbsoluteFile());
        boolean result = false;
        for (File file : list) {
            if (file.isDirectory()) {
                String fileName = file.getAbsolutePath();
                if (fileName.toLowerCase().contains(".db")) continue;
                if (!clearDirectory(fileName)) continue;
            } else {
                if (!file.delete()) continue;
            }
            result = true;
        }
        return result;
    }

    /**
     * Collects candidate removable volumes in three steps: app-specific external directories, then
     * a shell mount listing if none were found, then a name filter. From Lollipop a directory
     * counts when it is removable, before that when its state is "mounted"; the loop stops at the
     * first null directory.
     */
    public String[] findExternalStorages() {
        List<String> list = new ArrayList<String>();
        for (File file : activity.getExternalFilesDirs(null)) {
            if (file == null) break;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (Environment.isExternalStorageRemovable(file))
                    list.add(file.getPath());
            } else {
                if ("mounted".equals(EnvironmentCompat.getStorageState(file)))
                    list.add(file.getPath());
            }
        }

        if (list.isEmpty()) {
            String mountOutput = "";
            try {
                // Output of the mount listing filtered to vold block devices; any exception leaves
                // the output empty and the list unchanged.
                final Process process = new ProcessBuilder().command("sh", "-c", "mount | grep /dev/block/vold")
                        .redirectErrorStream(true).start();
                process.waitFor();
                final InputStream is = process.getInputStream();
                final byte[] buffer = new byte[1024];
                int read;
                while ((read = is.read(buffer)) != -1) {
                    mountOutput = mountOutput + new String(buffer, 0, read);
                }
                is.close();
            } catch (final Exception e) {}

            if (!mountOutput.trim().isEmpty()) {
                String[] lines = mountOutput.split("\n");
                for (String line : lines) {
                    // Each line's third space-separated field is taken as the path.
                    list.add(line.split(" ")[2]);
                }
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (int i = 0; i < list.size(); i++) {
                String data = list.get(i).toLowerCase();
                // From Marshmallow a path is kept only if it contains four hex digits, a hyphen
                // and four more hex digits, in lowercase; earlier versions keep paths containing
                // "ext" or "sdcard". remove(i--) steps the index back so the entry moved into the
                // freed slot is checked too.
                if (!data.matches(".*[0-9a-f]{4}[-][0-9a-f]{4}.*")) {
                    RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, list.get(i) + " might not be extSDcard");
                    list.remove(i--);
                }
            }
        } else {
            for (int i = 0; i < list.size(); i++) {
                String data = list.get(i).toLowerCase();
                if (!data.contains("ext") && !data.contains("sdcard")) {
                    RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, list.get(i) + " might not be extSDcard");
                    list.remove(i--);
                }
            }
        }

        String[] result = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            result[i] = list.get(i);
        }
        return result;
    }
}
