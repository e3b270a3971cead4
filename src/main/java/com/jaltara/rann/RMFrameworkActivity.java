/*
 * Hosts a native engine, reached through static RMJNIMethod calls, and ties its start-up, frame
 * loop and shutdown to the activity lifecycle. onCreate installs the RenderView and starts a
 * thread that posts ManagerInitTask to the UI thread, which builds the managers and sets
 * initialized. initGL then waits for that flag, the window insets and 300 ms before starting the
 * engine. Each onResume starts a thread that waits for glInitialized, resumes the engine and
 * launches MainLoopThread, which calls RefreshApp until onPause or onDestroy stops it. The flags
 * initialized, running, paused and glInitialized are read across these threads.
 */
package com.jaltara.rann;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import androidx.core.app.NotificationCompat;


public class RMFrameworkActivity extends Activity {
    /**
     * onCreate sets renderView and ManagerInitTask sets the rest, so the manager statics are null
     * until initialization has run; onDestroy ends the process, so none of them outlives the
     * activity.
     */
    public static SessionManager sessionManager;
    public static ResourceManager resourceManager;
    public static RMUtilities deviceInfo;
    public static GameLoopManager gameLoop;
    public static RenderView renderView;
    public RMJNIMethod jniMethod = null;
    public FileSystemManager fileSystem = null;
    public RMEditBox editBox = null;
    public RMWebView webView = null;
    public MainLoopThread mainThread = null;
    public RMAds ads = null;
    /**
     * ManagerInitTask sets initialized and exitApp clears it. startMainThread sets running, and
     * stopMainThread and onDestroy clear it. Key and touch input reach the engine only while both
     * are true.
     */
    public boolean initialized = false, running = false, isReady = false;
    DialogListener dialogListener = new DialogListener();
    /**
     * onPause sets paused and onResume clears it; glInitialized becomes true once initGL has
     * started the engine and is not reset here.
     */
    boolean paused = false, glInitialized = false;
    /**
     * Time of the first initGL call; the 300 ms minimum wait is measured from it, not from each
     * call.
     */
    long initStartTime = 0;
    /**
     * True from onCreate on API 28+ until the first insets callback has read the cutout; initGL
     * does not start the engine while it is set.
     */
    static boolean waitingForInsets = false;
    private final String tag = "RANN";
    protected int notificationIconId = 0;
    /**
     * Top safe inset of a display cutout in pixels, or 0; updateStatusBarHeight uses it as a lower
     * bound for the status bar height.
     */
    static int cutoutHeight = 0;
    /**
     * Starts as the system navigation_bar_height dimension and is replaced by the height
     * measureDisplay derives from the screen metrics when the two disagree.
     */
    private int navigationBarHeight = 0;
    private boolean naviBarVisible = true;
    private int statusBarHeight = 0;
    private boolean statusBarVisible = false;
    /**
     * measureDisplay fills both sizes once: realScreenSize from the display's real metrics and
     * displaySize from the resource metrics. A positive x in both marks the measurement as done.
     */
    private Point realScreenSize = new Point();
    private Point displaySize = new Point();
    /**
     * Set by measureDisplay when the real and app display sizes disagree; it switches
     * getPointerPosition to view-local coordinates that are corrected by hand.
     */
    private boolean samsungGosDetected = false;
    /**
     * Guards setupRenderOnce so the display is measured and sent to the engine only once.
     */
    boolean renderSetupDone = false;

    @SuppressLint("UnspecifiedImmutableFlag")
    private static PendingIntent getBroadcastIntent(Context context, int requestCode, Intent intent, int flags) {
        // From API 31 every PendingIntent must declare mutability, so FLAG_IMMUTABLE is ORed into
        // the caller's flags.
        int pendingIntentFlags = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? flags | PendingIntent.FLAG_IMMUTABLE : flags;
        return PendingIntent.getBroadcast(context, requestCode, intent, pendingIntentFlags);
    }

    /**
     * Returns a pointer's position in screen pixels. On API 29+ without samsungGosDetected, it
     * uses the raw screen coordinates directly. Otherwise the view-local y is shifted by the
     * inverse of the render view's translation. It is also shifted by the navigation bar height
     * when the edit box is shown and the bar is hidden. Finally it adds the visible status bar
     * height, unless samsungGosDetected is set on a model other than 801SH. Example: translationY
     * -120, a visible 60 px status bar and a hidden edit box turn y 300 into 300 + 120 + 60 = 480.
     */
    private Point getPointerPosition(MotionEvent event, int pointerId) {
        int x, y;
        // The id must belong to a pointer in this event; findPointerIndex returns -1 otherwise.
        int index = event.findPointerIndex(pointerId);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !samsungGosDetected) {
            x = (int) event.getRawX(index);
            y = (int) event.getRawY(index);
        } else {
            x = (int) event.getX(index);
            y = (int) event.getY(index);
            int xOffset = -(int) renderView.getTranslationY(); // inverse
            if (!editBox.isHidden() && !naviBarVisible) xOffset += navigationBarHeight;
            String deviceModel = RMUtilities.getDeviceModel();
            if (samsungGosDetected && !deviceModel.equalsIgnoreCase("801SH")) {
                y += xOffset;
            } else {
                y += (xOffset + getStatusBarOffset());
            }
        }

        return new Point(x, y);
    }

    /**
     * Records how a dialog ended in result: resultPositive for the positive button, resultCancel
     * for any other button or a released back key, and resultNone until either happens.
     */
    public class DialogListener implements DialogInterface.OnClickListener, DialogInterface.OnKeyListener {
        final int resultNone = 0;
        final int resultPositive = 1;
        final int resultCancel = 2;
        private int result = resultNone;

        public DialogListener() {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            result = (which == DialogInterface.BUTTON_POSITIVE) ? resultPositive : resultCancel;
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Only the key release is consumed; the matching press returns false and is passed on.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                result = resultCancel;
                return true;
            }
            return false;
        }
    }

    /**
     * Posts a notification with id keyId. A later call with the same keyId replaces it, and
     * cancelNotification removes it. Tapping the notification starts, once, an intent aimed at
     * this activity.
     */
    public static void showNotification(Context context, int keyId, String title, String body, int icon, String soundName) {
        Intent intent = new Intent(context, RMFrameworkActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Using keyId as the request code keeps the pending intents of different notifications
        // apart. FLAG_IMMUTABLE is given directly because PendingIntent.getActivity is called here
        // rather than getBroadcastIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, keyId,
                intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "pv_push_noti")
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(icon)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .setSound(soundName.length() < 1 ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) : Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + soundName));

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from API 26, and the channel must exist before a
        // notification posted to it is shown; creating it again on each call is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("pv_push_noti", "VS Notification", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Notification noti = mBuilder.build();
        notificationManager.notify(keyId, noti);
    }

    /**
     * When onCreate calls this, both arguments of UiPostTask are this activity. The thread only
     * posts ManagerInitTask, so the managers are built on the UI thread after onCreate has
     * returned. Nothing starts if initialization already finished or the activity is paused.
     */
    private void startInitThread(RMFrameworkActivity activity) {
        if (!initialized && !paused) {
            Thread initThread = new Thread(new UiPostTask(this, activity));
            initThread.start();
        }
    }

    /**
     * Changes the window, so it must run on the UI thread, and updateStatusBarHeight posts it
     * there. API 30+ uses the insets controller, while older versions swap the fullscreen flags.
     */
    private void applyStatusBarVisibility() {
        if (statusBarVisible) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                this.getWindow().getInsetsController().show(WindowInsets.Type.statusBars());
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                this.getWindow().getInsetsController().hide(WindowInsets.Type.statusBars());
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }
        }
        RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_LOG, "[FWK] Status Bar Visibility: " + statusBarVisible + "(" + statusBarHeight + "px)");
    }

    /**
     * Removes both a shown notification and a still pending alarm for keyId. FLAG_NO_CREATE only
     * looks up an existing PendingIntent, and intent matching ignores extras, so it finds the one
     * scheduleNotification created with the same keyId. A null result means no alarm is pending.
     */
    public void cancelNotification(int keyId) {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(keyId);

        Intent alarmIntent = new Intent(this, AlarmReceiver.class);
        PendingIntent pendingIntent = getBroadcastIntent(this, keyId, alarmIntent,
                PendingIntent.FLAG_NO_CREATE);

        if (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            // Cancelling the PendingIntent itself as well makes a later FLAG_NO_CREATE lookup for
            // this keyId return null.
            pendingIntent.cancel();
        }
    }

    public void cancelAllNotifications() {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Only clears shown notifications; alarms set by scheduleNotification still fire later.
        notificationManager.cancelAll();
    }

    /**
     * Receives the alarms set by scheduleNotification and turns their extras back into a
     * notification; a missing key_id or icon id reads as 0.
     */
    public static class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int requestCode = intent.getIntExtra("key_id", 0);
            String title = intent.getStringExtra("title");
            String text = intent.getStringExtra("message");
            String soundName = intent.getStringExtra("sound_name");
            int icon = intent.getIntExtra("notification_icon_id", 0);

            showNotification(context, requestCode, title, text, icon, soundName);
        }
    }

    /**
     * Meant to be called repeatedly until the engine has started; each call either returns or logs
     * how long it has waited. It proceeds only when initialization is done or the activity is
     * paused, the insets have arrived, and 300 ms have passed since the first call. If the
     * activity is paused at that point, it returns without setting glInitialized, so a later call
     * retries. Example: a first call at t=0 only logs, and a call at t=350 ms with initialized set
     * starts the engine.
     */
    public void initGL() {
        if (glInitialized) {
            return;
        }

        if (initStartTime == 0) {
            initStartTime = System.currentTimeMillis();
        }
        double waited = System.currentTimeMillis() - initStartTime;
        if ((initialized || paused) && !waitingForInsets && waited >= 300) {
            if (paused) {
                return;
            }
            RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_WARNING, "[FWK] Activity InitGL ===================================");

            // If native InitApp or StartApp fails, the loop thread is stopped before
            // AssertionError is thrown.
            if (!RMJNIMethod.InitApp(this)) {
                RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_ERROR, "[ERR] [FWK] m_JNI.InitApp Failure");
                stopMainThread();
                throw new AssertionError();
            }

            // Runs between InitApp and StartApp, so the engine has the measured screen and
            // navigation bar height before it starts.
            setupRenderOnce();
            if (!RMJNIMethod.StartApp()) {
                RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_ERROR, "[ERR] m_JNI.Init Failure");
                stopMainThread();
                throw new AssertionError();
            }

            double elapsed = System.currentTimeMillis() - initStartTime;
            RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_WARNING, "[FWK] Activity InitGL finished " + elapsed / 1000 + "s ====================");
            glInitialized = true;
        } else {
            RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_LOG, "[FWK] InitGL waiting... " + waited);
        }
    }

    void setupRenderOnce() {
        // The flag is set before the work, so any later call returns at once.
        if (renderSetupDone) return;
        renderSetupDone = true;

        // measureDisplay must come first because it updates naviBarVisible and
        // navigationBarHeight, which getNaviBarOffset reads.
        measureDisplay();
        RMJNIMethod.SetNaviBarHeight(getNaviBarOffset());
        RMJNIMethod.RenewScreen();
    }

    /**
     * timeAfter is in milliseconds and key names the notification sound. Below 1000 the
     * notification is shown at once; otherwise an alarm broadcast to AlarmReceiver carries the
     * content. Example: timeAfter 60000 schedules it about one minute from now.
     */
    public void scheduleNotification(int keyId, String title, String message, String key, long timeAfter) {
        if (timeAfter < 1000) {
            showNotification(this, keyId, title, message, notificationIconId, key);
            return;
        }

        Intent intent = new Intent(this, AlarmReceiver.class);
        intent.putExtra("key_id", keyId);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("sound_name", key);
        intent.putExtra("notification_icon_id", notificationIconId);
        // FLAG_CANCEL_CURRENT with keyId as the request code replaces an earlier schedule for the
        // same keyId, so rescheduling a key moves it instead of adding a second alarm.
        PendingIntent pendingIntent = getBroadcastIntent(this, keyId, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        long futureInMillis = System.currentTimeMillis() + timeAfter;
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP counts in wall-clock time and wakes the device; from API 19, set may deliver
        // later than the requested time.
        alarmManager.set(AlarmManager.RTC_WAKEUP, futureInMillis, pendingIntent);
    }

    /**
     * Window flags are changed on the UI thread, so this can be called from any thread and takes
     * effect once the posted task runs.
     */
    void setKeepScreenOn(final boolean alive) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (alive) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }

    /**
     * Reads the system status bar height, raised to cutoutHeight if that is larger. The engine is
     * told that height when b asks for a visible bar with a positive height, and 0 otherwise.
     * Example: a 63 px bar with an 80 px cutout gives 80 when shown and 0 when hidden. If the
     * dimension is not found, the previously stored height is kept.
     */
    protected void updateStatusBarHeight(boolean b) {
        // This local stays 0 and is what the engine receives when the bar is hidden; the field of
        // the same name holds the measured height.
        int statusBarHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            this.statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            this.statusBarHeight = Math.max(this.statusBarHeight, cutoutHeight);
        }

        statusBarVisible = b && this.statusBarHeight > 0;
        RMJNIMethod.SetStatusBarHeight(statusBarVisible ? this.statusBarHeight : statusBarHeight);

        Context context = this;
        // The window change is posted to the UI thread, so statusBarVisible and the engine's
        // height are updated before the bar itself changes.
        runOnUiThread(() -> {
            ((RMFrameworkActivity) context).applyStatusBarVisibility();
        });
    }

    /**
     * initialized is cleared first so the main loop stops calling RefreshApp and input is no
     * longer forwarded. finishAndRemoveTask needs API 21, while finishAffinity runs on every
     * version.
     */
    void exitApp() {
        initialized = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask();
        }
        finishAffinity();
    }

    /**
     * Waits off the UI thread so onResume returns at once, polling every 500 ms until initGL has
     * started the engine or the activity pauses again. On pause it gives up; otherwise it resumes
     * the engine, starts the loop thread and resumes the sensors. An interrupt is only logged and
     * polling continues.
     */
    void startResumeThread() {
        Thread resumeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    if (glInitialized || paused) {
                        break;
                    }
                    try {
                        RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_LOG, "[FWK] _onResume waiting..." + glInitialized + paused);
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (paused) {
                    return;
                }
                RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_WARNING, "[FWK] Activity _onResume ===================================");
                long startTime = System.currentTimeMillis();

                RMJNIMethod.ResumeApp();

                startMainThread();
                gameLoop.resumeSensors();

                double resumeTime = System.currentTimeMillis() - startTime;
                RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_WARNING, "[FWK] Activity _onResume finished " + resumeTime / 1000 + "s ====================");
            }
        });
        resumeThread.start();
    }

    /**
     * Measures once and afterwards returns the cached real screen size. It infers the navigation
     * bar height as the real height minus the visible status bar minus the app height. Example:
     * real height 2400, app height 2220 and an 80 px visible status bar give 100, so the bar
     * counts as visible (above 5 px). The status bar offset is 0 unless updateStatusBarHeight has
     * made the bar visible earlier.
     */
    protected Point measureDisplay() {
        if (realScreenSize.x > 0 && displaySize.x > 0) {
            return realScreenSize;
        }
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics mtr = new DisplayMetrics();
        display.getRealMetrics(mtr);
        realScreenSize.x = mtr.widthPixels;
        realScreenSize.y = mtr.heightPixels;
        mtr = getResources().getDisplayMetrics();
        displaySize.x = mtr.widthPixels;
        displaySize.y = mtr.heightPixels;

        int statusBarOffset = getStatusBarOffset();
        int iNaviH = realScreenSize.y - statusBarOffset - displaySize.y;

        RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "** m_iNavigationBarH: " + navigationBarHeight);
        RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "** iNaviH: " + iNaviH);

        naviBarVisible = iNaviH > 5;

        // A width mismatch, or an inferred height other than the stored one, makes the inferred
        // height the stored one and sets samsungGosDetected. Example: a stored 126 against an
        // inferred 100 sets navigationBarHeight to 100.
        if (realScreenSize.x != displaySize.x || navigationBarHeight != iNaviH) {
            RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "** Detected fucking samsung GOS " + navigationBarHeight + "->" + iNaviH);
            navigationBarHeight = iNaviH;
            samsungGosDetected = true;
        }

        int fullHeight = displaySize.y + statusBarOffset + getNaviBarOffset();
        if (fullHeight > realScreenSize.y) {
            navigationBarHeight = iNaviH;
        }

        RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "** Status Bar: " + statusBarHeight + "(" + statusBarVisible + ")");
        RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "** getRealMetrics: " + realScreenSize);
        RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "** getDisplayMetrics: " + displaySize);
        RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "** Dist: " + (realScreenSize.y - displaySize.y));
        RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "** " + statusBarOffset + "+" + displaySize.y + "+" + getNaviBarOffset() + "=" + (statusBarOffset + displaySize.y + getNaviBarOffset()));
        RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "** Navi Bar Visibility: " + naviBarVisible + "(" + navigationBarHeight + "px)");

        return realScreenSize;
    }

    /**
     * Request code 1 answers a callback that expects several URIs and 2 answers one that expects a
     * single URI; other codes are ignored. Each callback is answered, with null on cancel or
     * missing data, and then cleared so the next file chooser can install its own.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            case 1:
                if (webView.filePathsCallback == null) return;
                Uri[] results = null;
                if (resultCode == RESULT_OK) {
                    if (intent == null) { // no intent data: fall back to the stored file path
                        if (webView.pendingFilePath != null) results = new Uri[]{Uri.parse(webView.pendingFilePath)};
                    } else {
                        String dataString = intent.getDataString();
                        if (dataString != null) {
                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                }
                webView.filePathsCallback.onReceiveValue(results);
                webView.filePathsCallback = null;
                break;
            case 2:
                if (webView.fileCallback == null) return;
                Uri result = (intent == null || resultCode != RESULT_OK) ? null : intent.getData();
                webView.fileCallback.onReceiveValue(result);
                webView.fileCallback = null;
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Attaching or detaching a hardware keyboard closes the on-screen input;
        // HARDKEYBOARDHIDDEN_UNDEFINED leaves it alone.
        switch (newConfig.hardKeyboardHidden) {
            case Configuration.HARDKEYBOARDHIDDEN_NO:
            case Configuration.HARDKEYBOARDHIDDEN_YES:
                editBox.closeInput((true));
                break;
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_LOG, "[FWK] Activity onCreate ====================================");

        long startTime = System.currentTimeMillis();

        // On API 28+ the first insets dispatch reads the cutout and clears waitingForInsets, which
        // initGL waits for; the listener then removes itself, so this runs once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            waitingForInsets = true;
            getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @SuppressLint("NewApi")
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    WindowInsets ins = v.getRootWindowInsets();
                    DisplayCutout cutout = ins.getDisplayCutout();
                    if (cutout != null) {
                        RMUtilities.notchFound = true;
                        // The top safe inset, for example 80.
                        cutoutHeight = cutout.getSafeInsetTop();
                    }
                    waitingForInsets = false;
                    getWindow().getDecorView().setOnApplyWindowInsetsListener(null);
                    return v.onApplyWindowInsets(insets);
                }
            });
        }

        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Hardware volume keys adjust the music stream while this activity is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Starting value for the navigation bar height, which measureDisplay later compares with
        // the measured one.
        int navigationBarResourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (navigationBarResourceId > 0) {
            navigationBarHeight = getResources().getDimensionPixelSize(navigationBarResourceId);
        }

        renderView = new RenderView(this);

        setContentView(renderView);
        renderView.requestFocus();
        renderView.setVisibility(View.VISIBLE);
        setKeepScreenOn(true);

        // Started last, once the render view exists; the managers are built later on the UI
        // thread.
        startInitThread(this);

        double elapsed = System.currentTimeMillis() - startTime;
        RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_LOG, "[FWK] Activity onCreate finished " + elapsed / 1000 + "s ====================");
    }

    @Override
    protected void onDestroy() {
        RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "[FWK] Activity onDestroy ====================================");
        super.onDestroy();

        running = false;

        // The managers exist only after initialization, so teardown runs only when initialized is
        // set.
        if (initialized) {
            webView.release();
            sessionManager.dismissDialog();
            editBox.closeInput(true);
            renderView.destroyApp();
            stopMainThread();
        }

        RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "[FWK] Activity has been destroyed.");

        System.runFinalization();
        // System.exit ends the whole process, so the static managers and flags do not carry over
        // to a new activity instance.
        System.exit(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        // Key codes go to the engine as chars only while the loop runs after initialization.
        if (running && initialized) {
            RMJNIMethod.EnqueKeyInput((char) keyCode, true);
        }
        switch (keyCode) {
            // For BACK, super is skipped and false is returned, so the Activity's default back
            // handling is not started from here; the engine receives the key instead.
            case KeyEvent.KEYCODE_BACK:
                return false;
            default:
                return super.onKeyDown(keyCode, msg);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent msg) {
        if (running && initialized) {
            RMJNIMethod.EnqueKeyInput((char) keyCode, false);
        }
        switch (keyCode) {
            // Same BACK handling as onKeyDown, so the release does not start the default back
            // action either.
            case KeyEvent.KEYCODE_BACK:
                return false;
            default:
                return super.onKeyUp(keyCode, msg);
        }
    }

    @Override
    protected void onPause() {
        RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_WARNING, "[FWK] Activity onPause  ====================================");
        // paused is set before anything else so that initGL and a waiting resume thread see it and
        // give up.
        paused = true;
        if (initialized) {
            editBox.closeInput(true);
            sessionManager.dismissDialog();
            renderView.onPause();
            gameLoop.pauseSensors();
            // stopMainThread waits for the loop thread to report finished before PauseApp is
            // called.
            stopMainThread();
            RMJNIMethod.PauseApp();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_LOG, "[FWK] Activity onResume ====================================");
        long startTime = System.currentTimeMillis();

        super.onResume();
        renderView.onResume();
        renderView.requestFocus();
        renderView.setVisibility(View.VISIBLE);

        // paused must be cleared before the resume thread starts, or the thread would give up at
        // once.
        paused = false;
        startResumeThread();

        double elapsed = System.currentTimeMillis() - startTime;
        RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_LOG, "[FWK] Activity onResume finished " + elapsed / 1000 + "s ====================");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Pointer ids reach the engine plus one, so id 0 arrives as 1. Moves report every pointer
        // in the event, while downs and ups report only the pointer that changed.
        if (running && initialized) {
            final int actionMasked = event.getActionMasked();
            final int pointerIndex = event.getActionIndex();
            final int pointerId = event.getPointerId(pointerIndex);
            Point pointer = getPointerPosition(event, pointerId);

            switch (actionMasked) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN: {
                    RMJNIMethod.TouchesBegan(pointerId + 1, pointer.x, pointer.y);
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    final int pointerCount = event.getPointerCount();
                    for (int i = 0; i < pointerCount; i++) {
                        final int indexMove = i;
                        final int pointerIdMove = event.getPointerId(indexMove);
                        Point pointerMove = getPointerPosition(event, pointerIdMove);
                        RMJNIMethod.TouchesMoved(pointerIdMove + 1, pointerMove.x, pointerMove.y);
                    }
                    break;
                }

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_CANCEL:
                    RMJNIMethod.TouchesEnded(pointerId + 1, pointer.x, pointer.y);
                    break;
            }
        }
        // The event is passed on to super in every case, and its result is returned.
        return super.onTouchEvent(event);
    }

    /**
     * Each bar's height counts as 0 while that bar is hidden.
     */
    protected int getNaviBarOffset() {
        return naviBarVisible ? navigationBarHeight : 0;
    }

    protected int getStatusBarOffset() {
        return statusBarVisible ? statusBarHeight : 0;
    }

    /**
     * Rejects null with an AssertionError and hands this activity to the method object's InitJNI.
     */
    public void setJniMethod(RMJNIMethod method) {
        if (method == null) {
            throw new AssertionError();
        }
        jniMethod = method;
        jniMethod.InitJNI(this);
    }

    /**
     * Does nothing while a loop thread is running and running is set. Otherwise it starts a new
     * thread, because a finished Thread cannot be restarted. running is set before the thread
     * starts, so its first pass already refreshes.
     */
    void startMainThread() {
        if (mainThread != null && mainThread.running && running) {
            return;
        }
        running = true;
        mainThread = new MainLoopThread();
        mainThread.running = true;
        mainThread.start();
        RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "[FWK] MainThread has been created.");
    }

    /**
     * Clears both flags and blocks the caller, polling every 100 ms, until the loop thread has set
     * finished.
     */
    void stopMainThread() {
        if (mainThread != null && (mainThread.running || running)) {
            running = false;
            mainThread.running = false;
            while (mainThread.finished == false) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "[FWK] MainThread has been destroyed.");
        }
    }

    /**
     * While running is true, the loop calls RefreshApp back to back when the activity is
     * initialized and running, and sleeps 100 ms per pass otherwise. A failed refresh exits the
     * app and leaves the loop. The fields are volatile because other threads set running and read
     * finished.
     */
    private class MainLoopThread extends Thread {
        volatile boolean running = false;
        volatile boolean finished = true;

        @Override
        public void run() {
            finished = false;
            RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "[FWK] MainThread entered the loop.");
            while (this.running) {
                boolean sleep = true;
                if (initialized && RMFrameworkActivity.this.running) {
                    if (!RMJNIMethod.RefreshApp()) {
                        RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_ERROR, "[ERR] [FWK] RefreshApp has been failed.");
                        exitApp();
                        break;
                    }
                    sleep = false;
                }
                if (sleep) {
                    RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_LOG, "[FWK] MainThread is sleeping... Init:" + initialized + " Run:" + RMFrameworkActivity.this.running);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            finished = true;
            RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "[FWK] MainThread escaped from the loop.");
        }
    }
}
