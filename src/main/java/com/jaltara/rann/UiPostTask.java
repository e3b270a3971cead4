/*
 * Runs on a background thread and posts a ManagerInitTask built from itself to outer's UI thread;
 * target is the activity the managers are built from.
 */
package com.jaltara.rann;

class UiPostTask implements Runnable {
    final RMFrameworkActivity target;
    final RMFrameworkActivity outer;

    UiPostTask(RMFrameworkActivity rmFrameworkActivity, RMFrameworkActivity activity) {
        outer = rmFrameworkActivity;
        target = activity;
    }

    @Override
    public void run() {
        outer.runOnUiThread(new ManagerInitTask(this));
    }
}
