/*
 * Sets up the storage paths the native engine uses and answers its size queries. CheckPermissions
 * records whether external read and write access is granted. SetDefaultDirectories uses those
 * flags to place the "local" directory on external storage, or falls back to internal storage,
 * moving existing files across, and then passes both paths to RMJNIMethod.SetSystemPath. The
 * remaining methods measure free and total disk space, bundled asset size, asset subdirectories
 * and directory trees. m_Activity is set by either setup method and must be set before the asset
 * queries run.
 */
package com.jaltara.rann;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class RMFileSystem {

    /**
     * Cached total asset size shared by all instances. 0 means not yet computed, so an asset set
     * totalling 0 bytes is walked again on every call.
     */
    private static long uiAssetSize;

    private RMFrameworkActivity m_Activity = null;
    /**
     * Both flags start true and are only ever set false. If CheckPermissions is skipped, access is
     * assumed; if the user grants a request later, this object never raises the flags again.
     */
    private boolean m_bExtReadPermission = true;
    private boolean m_bExtWritePermission = true;
    @TargetApi(23)
    void CheckPermissions(RMFrameworkActivity activity) {
        m_Activity = activity;
        if (m_Activity.getApplicationContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            m_bExtReadPermission = false;
            // requestPermissions answers asynchronously under request codes 1 and 2; the flag is
            // lowered here no matter what the user answers.
            m_Activity.requestPermissions(
                    new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
        if (m_Activity.getApplicationContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            m_bExtWritePermission = false;
            m_Activity.requestPermissions(
                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        }
        Log.wtf("RANN", "[FWK] [FS] External Storage Permission Read:"
                + m_bExtReadPermission + " Write:" + m_bExtWritePermission);
    }

    /**
     * inputPath and outputPath are joined directly to the file name, so both must end with a
     * separator. Returns true only when the copy and the deletion of the source both succeed.
     */
    private boolean moveFile(String inputPath, String inputFile, String outputPath) {
        try {
            //create output directory if it doesn't exist
            File dir = new File (outputPath);
            if (!dir.exists())
            {
                if (!dir.mkdirs())
                    return false;
            }

            File oldFile = new File(outputPath + inputFile);
            // An existing target is removed first so the new copy replaces it.
            if (oldFile.exists()) {
                if (!oldFile.delete())
                    return false;
            }

            // If copying throws, the streams are closed and the source is kept.
            try (InputStream in = new FileInputStream(inputPath + inputFile);
                 OutputStream out = new FileOutputStream(outputPath + inputFile)) {
                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                out.flush();
            }

            // remove the source file
            if (!new File(inputPath + inputFile).delete())
                return false;
        } catch (FileNotFoundException fnfe1) {
            Log.e("RANN", "[FWK] [FS] " + fnfe1.getMessage());
            return false;
        } catch (Exception e) {
            Log.e("RANN", "[FWK] [FS] " + e.getMessage());
            return false;
        }

        return true;
    }

    boolean SetDefaultDirectories (RMFrameworkActivity activity) {
        m_Activity = activity;
        String sExternal = "";
        File fExtDir = activity.getExternalFilesDir(null);
        if (fExtDir != null)
            sExternal = fExtDir.getAbsolutePath();
        String sInternal = activity.getFilesDir().getAbsolutePath();
        String sLocalPath;

        // The cloud path is the internal files directory with a trailing slash. It must exist, or
        // be created, and be writable, otherwise setup fails.
        String sCloudPath = sInternal + "/";
        File fCloudDir = new File(sCloudPath);
        if(!fCloudDir.exists()) {
            if(!fCloudDir.mkdir()) {
                Log.wtf("RANN", "[ERR] [FS] fCloudDir.mkdir Failure");
                return false;
            }
        } else {
            if(!fCloudDir.canWrite()) {
                Log.wtf("RANN", "[ERR] [FS] fCloudDir.canWrite Failure");
                return false;
            }
        }

        boolean bUseExtStorage = true;
        if (!m_bExtReadPermission || !m_bExtWritePermission) {
            bUseExtStorage = false;
        }

        sLocalPath = sExternal + "/local/";
        // External storage is tried only when both permissions are held and the medium is mounted;
        // otherwise the internal branch below sets the path.
        if (bUseExtStorage && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File fLocalDir = new File(sLocalPath);
            if(!fLocalDir.exists()) {
                if(fLocalDir.mkdir() == false) {
                    Log.wtf("RANN", "[ERR] [FS] fLocalDir.mkdir with MEDIA_MOUNTED Failure");
                    bUseExtStorage = false;
                }
            }
            if (!fLocalDir.canWrite()) {
                Log.wtf("RANN", "[ERR] [FS] fLocalDir.canWrite Failure");
                bUseExtStorage = false;
            }
            // Files under internal/local are moved to external storage. Any failed move falls back
            // to internal, and the files already moved come back with it.
            File fInternalDir = new File(sInternal + "/local/");
            if (fInternalDir.exists()) {
                File[] aInternalFiles = fInternalDir.listFiles();
                // A failed move switches the choice to internal storage, but the remaining files
                // are still attempted.
                for (File from : aInternalFiles) {
                    if (!moveFile(sInternal + "/local/", from.getName(), sLocalPath))
                        bUseExtStorage = false;
                }
                if (!bUseExtStorage) {
                    // Only files no longer present in internal storage were moved, so only those
                    // are brought back from external.
                    for (File from : aInternalFiles) {
                        if (!from.exists())
                            moveFile(sLocalPath, from.getName(), sInternal + "/local/");
                    }
                }
            }
            if (bUseExtStorage) {
                Log.wtf("RANN", "[FWK] [FS] Using external storage is enabled.");
            }
        } else {
            bUseExtStorage = false;
        }

        // The internal local directory is the fallback and must be usable, otherwise setup fails.
        if (!bUseExtStorage) {
            sLocalPath = sInternal + "/local/";
            File fLocalDir = new File(sLocalPath);
            if(!fLocalDir.exists()) {
                if(fLocalDir.mkdir() == false) {
                    Log.wtf("RANN", "[ERR] [FS] fLocalDir.mkdir Failure");
                    return false;
                }
            }
            if (!fLocalDir.canWrite()) {
                Log.wtf("RANN", "[ERR] [FS] fLocalDir.canWrite Failure");
                return false;
            }
            Log.wtf("RANN", "[FWK] [FS] Using internal storage is enabled.");
        }
        // Hands both paths to the native side; sLocalPath ends in "/local/" on either storage.
        RMJNIMethod.SetSystemPath(sCloudPath, sLocalPath, " ");
        return true;
    }

    long GetFreeDiskSpace(String sPath) {
        long lFreeSpace = 0;

        // The exact string "SANDBOX:" reports 0 free bytes. This comparison is case-sensitive,
        // unlike the one in GetTotalDiskSpace.
        if (sPath.equals("SANDBOX:")) {
            return 0;
        }
        StatFs fs = new StatFs(sPath);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            lFreeSpace = fs.getAvailableBytes();
        } else {
            // Casting to long before multiplying avoids int overflow: 2,000,000 blocks of 4096
            // bytes give 8,192,000,000, which is beyond the int maximum of 2,147,483,647.
            lFreeSpace = (long) fs.getAvailableBlocks() * fs.getBlockSize();
        }
        return lFreeSpace;
    }

    private long GetAssetSize(AssetManager assetMgr, String sPath) {
        long uiTotalSize = 0;
        try {
            String[] lists = assetMgr.list(sPath) ;
            if(lists.length > 0){
                for(String sFile : lists){
                    // Sub-entries are listed and opened by their path below the root.
                    String sSubPath = sPath.isEmpty() ? sFile : sPath + File.separator + sFile;
                    // An entry counts as a directory when listing it yields children, and is then
                    // summed recursively; otherwise it is opened and its available() byte count is
                    // added. An IOException ends the loop at this level, and the sum gathered so
                    // far is returned.
                    if(assetMgr.list(sSubPath).length > 0){
                        uiTotalSize += GetAssetSize(assetMgr, sSubPath);
                    }else{
                        InputStream is = assetMgr.open(sSubPath);
                        uiTotalSize += is.available();
                        is.close();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return uiTotalSize;
    }

    /**
     * Walks the top level in the same way as GetAssetSize and hands each subdirectory to
     * GetAssetSize.
     */
    long _GetAssetSize(AssetManager assetMgr, String sPath)
    {
        long uiTotalSize = 00;
        try {
            String[] lists = assetMgr.list(sPath) ;
            if(lists.length>0){
                for(String sFile : lists){
                    String sSubPath = sPath.isEmpty() ? sFile : sPath + File.separator + sFile;
                    if(assetMgr.list(sSubPath).length>0){
                        uiTotalSize += GetAssetSize(assetMgr,sSubPath);
                    }else{
                        InputStream is = assetMgr.open(sSubPath);
                        uiTotalSize += is.available();
                        is.close();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return uiTotalSize;
    }

    /**
     * Returns the names of sPath's immediate subdirectories, each followed by a newline; for
     * example, entries data, fonts and a.txt, with files in both folders, give "data\nfonts\n". On
     * an IOException it returns what was collected so far.
     */
    String GetAllAssetDirectories(String sPath) {
        String sDirList = "";
        try {
            String[] asAllList = m_Activity.getAssets().list(sPath);
            for(String sElement : asAllList){
                String[] sSub = m_Activity.getAssets().list(sPath.isEmpty() ? sElement : sPath + File.separator + sElement);
                if (sSub.length > 0) {
                    sDirList += sElement;
                    sDirList += "\n";
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sDirList;
    }

    long GetTotalDiskSpace(String sPath){
        long uiAssetSize = 0;
        // "SANDBOX:", in any letter case, stands for the bundled assets. Their size is computed
        // from the asset root once and then read from the static cache; any other path is measured
        // with StatFs.
        if (sPath.equalsIgnoreCase("SANDBOX:")){
            if (RMFileSystem.uiAssetSize == 0) {
                AssetManager assetMgr = m_Activity.getResources().getAssets();
                RMFileSystem.uiAssetSize = this.GetAssetSize(assetMgr, "");
            }
            uiAssetSize = RMFileSystem.uiAssetSize;
        } else {
            StatFs fs = new StatFs(sPath);
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                uiAssetSize = fs.getTotalBytes();
            else
                uiAssetSize = (long) fs.getBlockCount() * fs.getBlockSize();

        }
        return uiAssetSize;
    }

    /**
     * Recursively sums file lengths; a missing directory, or one that cannot be listed, counts as
     * 0.
     */
    private long _GetDirSize (File dir) {
        long lSize = 0;
        long lTotalSize = 0;
        if(!dir.exists())
            return 0;

        File[] fileList = dir.listFiles();
        if (fileList == null)
            return 0;
        for(File el : fileList){
            if(el.isDirectory()){
                lTotalSize += _GetDirSize(el);
            }
            else{
                lTotalSize += el.length();
            }
        }
        lSize=lTotalSize;
        return lSize;
    }

    long GetDirSize(String sDirName){
        long lSize = 0;
        File fDirectory = new File(sDirName);
        lSize = _GetDirSize(fDirectory);
        return  lSize;
    }

    boolean CreateDir(String sDirName){
        boolean  bResult = false;
        File fDirectory = new File(sDirName);
        // mkdir creates only the last path element, so the parent must already exist. The result
        // is true only when the directory exists afterwards and is writable.
        if(fDirectory.exists() || fDirectory.mkdir()) {
            if(!fDirectory.canWrite()){
                Log.wtf("RANN",  "[ERR] [FS] CreateDir : " + sDirName);
            }else{
                bResult = true;
            }

        }
        return bResult;
    }
}
