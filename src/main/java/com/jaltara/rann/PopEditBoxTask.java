/*
 * Carries the edit box settings that RMJNIMethod.PopEditBox parsed from its worker thread to the
 * UI thread, where PopEditBoxUiTask reads them to open the activity's edit box.
 */
package com.jaltara.rann;

// Hands the edit box request over to the UI thread.
class PopEditBoxTask implements Runnable {
    final RMJNIMethod outer;
    final long maxLength;
    final long maxLines;
    final long inputMode;
    final String text;

    PopEditBoxTask(RMJNIMethod outer, long maxLength, long maxLines, long inputMode, String text) {
        this.outer = outer;
        this.maxLength = maxLength;
        this.maxLines = maxLines;
        this.inputMode = inputMode;
        this.text = text;
    }

    @Override
    public void run() {
        RMJNIMethod.activity.runOnUiThread(new PopEditBoxUiTask(this));
    }
}
