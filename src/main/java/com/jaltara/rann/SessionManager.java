/*
 * Shows a modal message box on the UI thread and, when called from another thread, blocks that
 * thread until the user answers. popMessageBox stores the text in static fields, showAndWait posts
 * run to the UI thread and waits on a semaphore, and selectPositive, selectNegative and
 * dismissDialog each dismiss the dialog and release it. The answer is 1 for positive, 0 for
 * negative or back, and -1 when dismissed, interrupted or called before the activity is
 * initialized. Called on the main thread, it returns -1 at once without waiting for the answer.
 */
package com.jaltara.rann;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;

import java.util.concurrent.Semaphore;

class SessionManager implements Runnable, DialogInterface.OnClickListener, DialogInterface.OnKeyListener {
    /**
     * Text, dialog and result are static, shared by every instance and handed between
     * popMessageBox and run.
     */
    private static RMFrameworkActivity activity;

    /**
     * Starts with no permits, so acquire blocks until an answer or dismissal releases one.
     */
    private Semaphore responseSemaphore = new Semaphore(0, true);

    private static int result = -1;
    private static String message;
    private static String positiveText;
    private static String negativeText;

    private static AlertDialog.Builder dialogBuilder;
    private static AlertDialog dialog;

    SessionManager(RMFrameworkActivity ptr) {
        activity = ptr;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialogBuilder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            dialogBuilder = new AlertDialog.Builder(activity);
        }
        RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "[FWK] RMModalDialog has been created.");
    }

    private void showAndWait() {
        // Drops a permit left by the answer to a call on the main thread, which did not wait.
        responseSemaphore.drainPermits();
        activity.runOnUiThread(this);

        if (!Looper.getMainLooper().equals(Looper.myLooper())) {
            try {
                responseSemaphore.acquire();
            } catch (InterruptedException e) {
                RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_ERROR, "[FWK] [ERR] PopMessageBox exception occurred " + e);
                // The interrupt is kept for the caller, and the dialog it no longer waits for is closed.
                Thread.currentThread().interrupt();
                dismissDialog();
            }
        } else {
            RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "[FWK] Non-block Popup spawned. Please check your process.");
        }
    }

    private void selectPositive() {
        // The isShowing check keeps a second click or key from releasing an extra permit.
        if (!isShowing()) return;
        result = 1;
        dialog.dismiss();
        responseSemaphore.release();
    }

    private void selectNegative() {
        if (!isShowing()) return;
        result = 0;
        dialog.dismiss();
        responseSemaphore.release();
    }

    public boolean isShowing() {
       return dialog != null ? dialog.isShowing() : false;
    }

    public int popMessageBox(String msg, String ok, String cancel) {
        if (!activity.initialized) return -1;
        result = -1;

        message = msg;
        positiveText = ok;
        negativeText = cancel;
        showAndWait();

        return result;
    }

    public void dismissDialog() {
        if (!isShowing()) return;
        dialog.dismiss();
        responseSemaphore.release();

        result = -1;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With no negative text, any button counts as positive.
        if (which == DialogInterface.BUTTON_POSITIVE || negativeText == null) {
            selectPositive();
        } else {
            selectNegative();
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the key-up of back answers, so one press gives one answer; returning true consumes
        // it.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_UP)) {
            selectNegative();
            return true;
        }
        return false;
    }

    @Override
    public void run() {
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton(positiveText, this);
        if (negativeText != null) {
            dialogBuilder.setNegativeButton(negativeText, this);
        } else {
            // The builder is shared, so an earlier call's negative button is dropped.
            dialogBuilder.setNegativeButton(null, null);
        }
        dialogBuilder.setOnKeyListener(this);
        // Not cancelable, so touching outside or pressing back closes it only through onKey.
        dialogBuilder.setCancelable(false);
        dialog = dialogBuilder.show();
    }
}
