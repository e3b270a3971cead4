/*
 * Checks the blocking message box behind PopMessageBox: its text and buttons, the value returned
 * for each way of closing it, and its result on bad input. pop() starts the call through
 * host.submit, so the caller waits while the test presses buttons on the shown AlertDialog. The
 * test then pumps until the Future completes. The spec is charset, message, positive label,
 * negative label; NULL as a label removes that button.
 */
package com.jaltara.rann;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Future;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MessageBoxTest extends Started {
    /**
     * The Future leaves through a one-element array because the dialog must be returned as well.
     * The dialog is read right after submit, so it must already be showing by then.
     */
    private AlertDialog pop(String source, Future<Integer>[] answer) {
        answer[0] = host.submit(() -> jni.PopMessageBox(bytes(source)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void answersYesNoAndBack() throws Exception {
        @SuppressWarnings("unchecked") Future<Integer>[] answer = new Future[1];
        AlertDialog dialog = pop("UTF-8|Save?|Yes|No", answer);
        assertEquals("Save?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pumpUntil(answer[0]::isDone, 2000);
        // The positive button answers 1; the negative button and the back key both answer 0.
        assertEquals(1, (int) answer[0].get());

        pop("UTF-8|Save?|Yes|No", answer).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.pumpUntil(answer[0]::isDone, 2000);
        assertEquals(0, (int) answer[0].get());

        pop("UTF-8|Save?|Yes|No", answer).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        host.pumpUntil(answer[0]::isDone, 2000);
        assertEquals(0, (int) answer[0].get());
    }

    @Test
    public void answerToPopOnUiThreadIsNotTheNextAnswer() throws Exception {
        // Called directly on the test thread, which is the UI thread under Robolectric,
        // PopMessageBox cannot wait, so it returns -1 at once while its dialog still shows.
        assertEquals(-1, jni.PopMessageBox(bytes("UTF-8|Save?|Yes|No")));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Clicking that earlier dialog must not leave an answer behind for the next blocking pop,
        // which must return its own 0.
        host.pump(100);
        @SuppressWarnings("unchecked") Future<Integer>[] answer = new Future[1];
        pop("UTF-8|Save?|Yes|No", answer).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.pumpUntil(answer[0]::isDone, 2000);
        assertEquals(0, (int) answer[0].get());
    }

    @Test
    public void nullButtonsLeaveOneCloseButton() throws Exception {
        @SuppressWarnings("unchecked") Future<Integer>[] answer = new Future[1];
        AlertDialog dialog = pop("UTF-8|Hi|NULL|NULL", answer);
        // With both labels NULL, one positive button labelled Close remains, and it answers 1.
        assertEquals("Close", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pumpUntil(answer[0]::isDone, 2000);
        assertEquals(1, (int) answer[0].get());
    }

    @Test
    public void nullButtonsAfterTwoButtonsLeaveNoSecondButton() throws Exception {
        @SuppressWarnings("unchecked") Future<Integer>[] answer = new Future[1];
        // A two-button box comes first, so the NULL-labelled box that follows must hide the
        // negative button left from before.
        pop("UTF-8|Save?|Yes|No", answer).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pumpUntil(answer[0]::isDone, 2000);
        AlertDialog dialog = pop("UTF-8|Hi|NULL|NULL", answer);
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void fewerThanFourFieldsIsAnError() throws Exception {
        // Only three fields give -1.
        assertEquals(-1, (int) host.call(() -> jni.PopMessageBox(bytes("UTF-8|Hi|OK"))));
    }
}
