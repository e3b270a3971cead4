package com.jaltara.rann;

// Hands the edit box request over to the UI thread.
class PopEditBoxTask implements Runnable {
    /**
     * Holds the caller, but the UI step reaches the activity through the static field instead.
     */
    final RMJNIMethod outer;
    final long x;
    final long y;
    final long length;
    final String text;

    PopEditBoxTask(RMJNIMethod outer, long x, long y, long length, String text) {
        this.outer = outer;
        this.x = x;
        this.y = y;
        this.length = length;
        this.text = text;
    }

    @Override
    public void run() {
        RMJNIMethod.activity.runOnUiThread(new PopEditBoxUiTask(this));
    }
}
