/*
 * Java half of a native bridge. The static native methods call into native code. The instance
 * methods receive their arguments as byte arrays of pipe-separated text, decode and parse each
 * field, and forward the result to the activity or to its static helpers. Every instance method
 * reaches the activity through the static field set by the constructor, so an RMJNIMethod must be
 * constructed before any of them runs. Work that touches views is posted with runOnUiThread,
 * sometimes from a newly started thread, so those methods return before the change is visible.
 */
package com.jaltara.rann;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class RMJNIMethod {
    /**
     * Severity values passed as the level argument of JNITrace; the error paths in this class all
     * log with RMDBG_ERROR.
     */
    public final static int RMDBG_FULL		= 0;
    public final static int RMDBG_LOG		= 1;
    public final static int RMDBG_WARNING	= 2;
    public final static int RMDBG_ERROR		= 3;
    public final static int RMDBG_STRONG	= 4;

    public static native boolean	InitApp(RMFrameworkActivity activityInfo);
    public static native void		DestroyApp();
    public static native boolean	RefreshApp();
    public static native void		ResumeApp();
    public static native void		PauseApp();
    public static native void 		RenderApp();
    public static native void 		RenewScreen();
    public static native boolean 	StartApp();
    public static native void 		NativeFileCB(boolean result);

    public static native void 		TouchesBegan(int pointerId, int x, int y);
    public static native void 		TouchesMoved(int pointerId, int x, int y);
    public static native void 		TouchesEnded(int pointerId, int x, int y);

    public static native void 		EnqueKeyInput(char self, boolean bDown);
    public static native void 		SetSystemPath(String sys, String ext, String log);
    public static native void 		SetNaviBarHeight(int height);
    public static native void 		SetStatusBarHeight(int height);


    public static native void 		JNITrace(int level, String trace);
    public static native void 		JNIAssert(String assertion);
    public static native void 		JNISetDebugLevel(int level);

    public native void InitJNI(RMFrameworkActivity activity);

    /**
     * Static, so the anonymous runnables and PopEditBoxUiTask reach it without an instance; each
     * construction overwrites it, and it stays null until the first one.
     */
    static RMFrameworkActivity activity;

    public RMJNIMethod(RMFrameworkActivity activityRef){
        activity = activityRef;
    }

    /**
     * Tries the requested name first, then KSC5601, then EUC-KR, and finally UTF-8, so a supported
     * charset comes back whenever the name is legal. Charset.isSupported throws on a null or
     * syntactically illegal name, and that exception reaches the caller.
     */
    private Charset resolveCharset(String preferredName) {
        if (Charset.isSupported(preferredName)) {
            return Charset.forName(preferredName);
        }
        // Fall back to the Korean code pages, then to UTF-8.
        if (Charset.isSupported("KSC5601")) {
            return Charset.forName("KSC5601");
        }
        if (Charset.isSupported("EUC-KR")) {
            return Charset.forName("EUC-KR");
        }
        return StandardCharsets.UTF_8;
    }

    /**
     * Used for numeric fields, flags, paths and the leading charset field; its charset comes from
     * the same fallback chain as any other name.
     */
    private String decodeAscii(byte[] source) {
        return new String(source, resolveCharset("US_ASCII"));
    }

    public void CloseWebView(){
        // Web view calls are posted to the UI thread so that they can be made from whatever thread
        // invokes this method.
        activity.runOnUiThread(new Runnable(){
            public void run(){
                activity.webView.close();
            }
        });
    }

    public void ReloadWebView(){
        activity.runOnUiThread(new Runnable(){
            public void run(){
                activity.webView.reload();
            }
        });
    }

    public void GoBackWebView(){
        activity.runOnUiThread(new Runnable(){
            public void run(){
                activity.webView.goBack(true);
            }
        });
    }

    /**
     * Expects exactly 17 fields: left, top, right, bottom, cache R, G, B, A, URL, three flags,
     * control R, G, B, A and a close-button flag. Any other count returns silently. The default
     * split drops trailing empty fields, so an empty final field also fails the check. A
     * non-numeric field throws NumberFormatException, which is not caught here.
     */
    public void OpenWebView(byte[] source){
        String strSource = decodeAscii(source);
        String arrParam[] = strSource.split("[|]");
        if (arrParam.length != 17 ) return;
        final Rect rcWebView = new Rect(Integer.parseInt(arrParam[0]), Integer.parseInt(arrParam[1]),
                Integer.parseInt(arrParam[2]), Integer.parseInt(arrParam[3]));
        final int nCacheR = Integer.parseInt(arrParam[4]);
        final int nCacheG = Integer.parseInt(arrParam[5]);
        final int nCacheB = Integer.parseInt(arrParam[6]);
        final int nCacheA = Integer.parseInt(arrParam[7]);
        final String HtmlUrl = arrParam[8];
        // Any non-zero integer counts as true, e.g. "2" enables the controls.
        final boolean bIsControlVisible = Integer.parseInt(arrParam[9]) != 0;
        final boolean bIsZoomVisible = Integer.parseInt(arrParam[10]) != 0;
        final boolean bIsOpenInBrowser = Integer.parseInt(arrParam[11]) != 0;
        final int nControlR = Integer.parseInt(arrParam[12]);
        final int nControlG = Integer.parseInt(arrParam[13]);
        final int nControlB = Integer.parseInt(arrParam[14]);
        final int nControlA = Integer.parseInt(arrParam[15]);
        final boolean bUseCloseButton = Integer.parseInt(arrParam[16]) != 0;

        activity.runOnUiThread(new Runnable(){
            public void run(){
                // Color.argb takes alpha first, so the RGBA fields are reordered; cache fields
                // "255|0|0|128" give argb(128, 255, 0, 0).
                activity.webView.open(HtmlUrl, rcWebView, Color.argb(nCacheA, nCacheR, nCacheG, nCacheB),
                        bIsControlVisible, bIsZoomVisible, bIsOpenInBrowser,
                        Color.argb(nControlA, nControlR, nControlG, nControlB), bUseCloseButton);
            }
        });
    }

    /**
     * Format is charset|text|button1|button2. Returns -1 when there are fewer than four fields or
     * when parsing throws; otherwise it returns whatever sessionManager.popMessageBox returns.
     */
    public int PopMessageBox(byte[] source) {
        String strCheck = decodeAscii(source);
        try {
            String[] arrayCheck = strCheck.split("[|]");
            if (arrayCheck.length < 4) {
                JNITrace(RMDBG_ERROR, "[ERR] PopMessageBox: Wrong Parameter " + strCheck);
                return -1;
            }
            // The first decode only has to read the charset name in field 0; the whole buffer is
            // then decoded again with that charset so non-ASCII text and button labels come out
            // right.
            String src = new String(source, resolveCharset(arrayCheck[0]));
            String[] values = src.split("[|]");
            if (values.length < 4) {
                JNITrace(RMDBG_ERROR, "[ERR] PopMessageBox: Wrong Parameter " + strCheck);
                return -1;
            }

            String text = values[1];
            // "NULL" in any case selects the defaults: "Close" for the first button and no second
            // button.
            String button1 = values[2].equalsIgnoreCase("NULL") ? "Close" : values[2];
            String button2 = values[3].equalsIgnoreCase("NULL") ? null : values[3];
            return RMFrameworkActivity.sessionManager.popMessageBox(text, button1, button2);
        } catch (Exception e) {
            e.printStackTrace();
            JNITrace(RMDBG_ERROR, "[ERR] PopMessageBox: Wrong Parameter " + strCheck);
            return -1;
        }
    }

    public boolean CallPhone(byte[] source) {
        String strSource = decodeAscii(source);
        return RMFrameworkActivity.resourceManager.callPhone(strSource);
    }

    /**
     * A character class matching a literal pipe; a bare "|" is regex alternation of two empty
     * patterns and would split between every character.
     */
    private final String separator = "[|]";
    public void OpenBrowser(byte[] source) {
        // Decoded with EUC-KR when the platform supports it, following the same fallback chain
        // otherwise.
        String strSource = new String(source, resolveCharset("EUC-KR"));
        Uri uri = Uri.parse(strSource);
        RMFrameworkActivity.deviceInfo.openUri(uri);
    }

    public void ShowStatusBar(byte[] source) {
        // Only "TRUE", in any case, yields true; any other text yields false.
        boolean bFullscreen = (decodeAscii(source)).equalsIgnoreCase("TRUE");
        activity.updateStatusBarHeight(bFullscreen);
    }

    public int GetScreenDPI() {
        return RMFrameworkActivity.deviceInfo.getDensityDpi();
    }

    public float GetAcceleration(byte[] source) {
        String strSource = decodeAscii(source);
        // Integer.parseInt throws NumberFormatException on non-numeric input, and the sensor
        // getters here do not catch it.
        int nIdentifier = Integer.parseInt(strSource);
        return RMFrameworkActivity.gameLoop.getLinearAccel(nIdentifier);
    }

    public float GetGravity(byte[] source) {
        String strSource = decodeAscii(source);
        int nIdentifier = Integer.parseInt(strSource);
        return RMFrameworkActivity.gameLoop.getGravity(nIdentifier);
    }

    public float GetGyroscope(byte[] source) {
        String strSource = decodeAscii(source);
        int nIdentifier = Integer.parseInt(strSource);
        return RMFrameworkActivity.gameLoop.getGyroscope(nIdentifier);
    }

    public float GetRotationRate(byte[] source) {
        String strSource = decodeAscii(source);
        int nIdentifier = Integer.parseInt(strSource);
        return RMFrameworkActivity.gameLoop.getGyroscope(nIdentifier);
    }

    public boolean SetSensorOn(byte[] source) {
        String strSource = decodeAscii(source);
        // Case-sensitive, unlike the other flag parsers: "true" turns the sensor off.
        boolean bOn = strSource.equals("TRUE");
        return RMFrameworkActivity.gameLoop.setSensorOn(bOn);
    }

    public void Vibrate(byte[] source) {
        String strSource = decodeAscii(source);
        int nDurate = Integer.parseInt(strSource);
        RMFrameworkActivity.deviceInfo.performHaptic(nDurate);
    }

    public boolean SetBackLight(byte[] source) {
        String strSource = decodeAscii(source);
        boolean bOn = strSource.equalsIgnoreCase("TRUE");
        activity.setKeepScreenOn(bOn);
        // Returns the requested flag rather than reading the screen state back.
        return bOn;
    }

    public void SetRenderingArea(byte[] source) {
        String strSource = decodeAscii(source);
        // Needs at least four numeric fields, read as left, top, right, bottom; fewer throws
        // ArrayIndexOutOfBoundsException.
        String []strSourceArray = strSource.split("[|]");
        Rect rect = new Rect(Integer.parseInt(strSourceArray[0]), Integer.parseInt(strSourceArray[1]),
                Integer.parseInt(strSourceArray[2]), Integer.parseInt(strSourceArray[3]));
        RMFrameworkActivity.renderView.updateSize(rect);
    }

    /**
     * Format is charset|key|title|message|delay|userInfo. Key, delay and userInfo come from the
     * first decode; title and message come from the charset-specific decode.
     */
    public void SendNotification(byte[] source) {
        String strSource = decodeAscii(source);
        // A limit of -1 keeps trailing empty fields, so an empty userInfo at the end still yields
        // index 5.
        String []tmpSource = strSource.split(separator, -1);

        String strSource2 = new String(source, resolveCharset(tmpSource[0]));
        String []strSourceArray = strSource2.split(separator);

        int key = Integer.parseInt(tmpSource[1]);
        String title = strSourceArray[2];
        String message = strSourceArray[3];
        long delay = Long.parseLong(tmpSource[4]);
        String user_info = tmpSource[5];

        // scheduleNotification takes userInfo before delay, the reverse of the input order.
        activity.scheduleNotification(key, title, message, user_info, delay);
    }

    public void CancelNotification(byte[] source) {
        String strSource = decodeAscii(source);
        int key = Integer.parseInt(strSource);
        activity.cancelNotification(key);
    }

    public void CancelNotificationAll() {
        activity.cancelAllNotifications();
    }

    public long GetUsedDiskSpace(byte[] source) {
        String strSource = decodeAscii(source);
        // The decoded text is passed through unchanged as the path whose storage is measured.
        return activity.fileSystem.getUsedSpace(strSource);
    }

    public long GetTotalDiskSpace(byte[] source) {
        String strSource = decodeAscii(source);
        return activity.fileSystem.getTotalSpace(strSource);
    }

    public long GetTotalMemSize() {
        return RMFrameworkActivity.deviceInfo.getTotalMemory();
    }

    public long GetFreeMemSize() {
        return RMFrameworkActivity.deviceInfo.getAvailableMemory();
    }

    public long GetFreeDiskSpace(byte[] source) {
        String strSource = decodeAscii(source);
        return activity.fileSystem.getAvailableSpace(strSource);
    }

    public String GetModelName() {
        return RMUtilities.getDeviceModel();
    }

    public int GetScreenHeight() {
        RMFrameworkActivity activity = this.activity;
        Point screenSize = activity.measureDisplay();
        return screenSize.y;
    }

    public int GetScreenWidth() {
        RMFrameworkActivity activity = this.activity;
        Point screenSize = activity.measureDisplay();
        return screenSize.x;
    }

    public boolean HasNotch() {
        return RMUtilities.hasNotch();
    }

    public String GetLocaleCode() {
        return RMUtilities.getLocaleName();
    }

    public String GetLangCode() {
        return RMUtilities.getLanguageTag();
    }

    public String GetOSVersion() {
        return RMUtilities.getOsVersion();
    }

    public String GetDeviceID() {
        return RMUtilities.getAdId();
    }

    public String GetDeviceNumber() {
        return RMUtilities.getEmptyString();
    }

    public void SetUseExtSDCard(byte[] source) {
        String strSource = decodeAscii(source);
        final boolean bUseExtSdCard = strSource.equalsIgnoreCase("TRUE");
        // The result comes back asynchronously through the native NativeFileCB callback on a new
        // thread, not as a return value.
        Thread t = new Thread(new Runnable() {
            public void run() {
                boolean bRet = activity.fileSystem.setUseExternalSdCard(bUseExtSdCard);
                NativeFileCB(bRet);
            }
        });
        t.start();
    }

    public boolean IsUsingExtSDCard() {
        // Returns false, instead of throwing, when no activity has been set yet or its fileSystem
        // does not exist.
        if (activity == null) return false;
        if (activity.fileSystem == null) return false;
        return activity.fileSystem.isExternalAvailable();
    }

    public String GetIPAddress() {
        return RMFrameworkActivity.resourceManager.getIpAddress();
    }

    /**
     * Uses the same two-pass decoding as PopMessageBox, with format charset|title|text.
     */
    public void ShareText(final byte[] source) {
        String strSource = decodeAscii(source);
        try {
            String[] arrayParam = strSource.split("[|]");
            if (arrayParam.length < 3) {
                JNITrace(RMDBG_ERROR, "[ERR] PopMessageBox: Wrong Parameter " + strSource);
                // AssertionError is an Error rather than an Exception, so the catch below does not
                // handle it and it propagates to the caller.
                throw new AssertionError();
            }

            String strDecoded = new String(source, resolveCharset(arrayParam[0]));
            String[] pSource = strDecoded.split("[|]");
            if (pSource.length < 3) {
                JNITrace(RMDBG_ERROR, "[ERR] ShareText: Wrong Parameter " + strSource);
                throw new AssertionError();
            }
            String title = pSource[1];
            String text = pSource[2];
            RMFrameworkActivity.deviceInfo.shareText(title, text);
        } catch (Exception e) {
            e.printStackTrace();
            JNITrace(RMDBG_ERROR, "[ERR] PopMessageBox: Wrong Parameter " + strSource);
        }
    }

    public void TerminateApp() {
        RMFrameworkActivity.deviceInfo.destroyApp();
    }

    public String GetAppName() {
        return RMUtilities.getAppLabel();
    }

    public String GetAppID() {
        return RMUtilities.getPackageName();
    }

    public String GetPackageName() {
        return RMUtilities.getApkFileName();
    }

    /**
     * Format is maxLength|maxLines|inputMode[|initialText], decoded as UTF-8; initialText is optional and
     * defaults to empty.
     */
    public void PopEditBox(byte[] source) {
        // Every field after the third is ignored, so initial text containing a pipe is cut off:
        // "100|1|0|hi|there" opens with "hi".
        String strSource = new String(source, resolveCharset("UTF-8"));
        String []strSourceArray = strSource.split(separator);
        if (strSourceArray.length < 3 ) {
            JNITrace(RMDBG_ERROR, "[ERR] PopMessageBox: Wrong Parameter " + strSource);
            return;
        }
        // Long.parseLong throws NumberFormatException on a non-numeric field, and nothing here
        // catches it.
        long nMaxLength = Long.parseLong(strSourceArray[0]);
        long nMaxLines = Long.parseLong(strSourceArray[1]);
        long nInputMode = Long.parseLong(strSourceArray[2]);
        String InitialText = "";
        if (strSourceArray.length > 3) {
            InitialText = strSourceArray[3];
        }
        // The task only posts PopEditBoxUiTask to the UI thread, so this method returns before the
        // edit box opens.
        Thread t = new Thread(new PopEditBoxTask(this, nMaxLength, nMaxLines, nInputMode, InitialText));
        t.start();
    }

	public void ClearEditBox(){
        // Same hand-off as PopEditBox: a new thread posts the actual call to the UI thread.
        Thread t = new Thread(new Runnable() {
                                  public void run() {
                                        activity.runOnUiThread(new Runnable() {
                                                                   public void run() {
                                                                           activity.editBox.clearText();
                                                               }
                                        });
            }
        });
        t.start();
    }	
	
    public void CloseEditBox() {
        Thread t = new Thread(new Runnable() {
                                  public void run() {
                                      activity.runOnUiThread(new Runnable() {
                                                                 public void run() {
                                                                     // Passes false to closeInput.
                                                                     activity.editBox.closeInput(false);
                                                         }
                                      });
                          }
        });
        t.start();
    }

    public boolean IsEditBoxFull() {
        // Reads the edit box state directly on the calling thread, with no UI-thread hand-off.
        return activity.editBox.isAtMaxLength();
    }


    public boolean IsEditBoxOpened() {
        return activity.editBox.isEditing();
    }

    public int GetActiveNetType() {
        return RMFrameworkActivity.resourceManager.getActiveNetType();
    }

    public String GetAllAssetDirectories(byte []source){
        String strSource = decodeAscii(source);
        return activity.fileSystem.listAssets(strSource);
    }

    public boolean CreateDir(byte []source) {
        String path = decodeAscii(source);
        // Goes through FileSystemManager's static helper, so it does not touch the activity's
        // fileSystem.
        return FileSystemManager.ensureDirectory(path);
    }

    public int ShowAds(byte []source) {
        String strSource = decodeAscii(source);
        // Maps the boolean result to 1 when shown and -1 otherwise.
        return activity.ads.checkAndShow(strSource) ? 1 : -1;
    }

    public boolean InitAds(byte []source) {
        String strSource = decodeAscii(source);
        return activity.ads.initAds(strSource);
    }
}
