/*
 * Builds the framework's managers on the UI thread, where UiPostTask posts it: the static ones go
 * onto RMFrameworkActivity and the per-instance ones onto task.outer, each built from task.target,
 * and storage must initialize before initialized is set.
 */
package com.jaltara.rann;

class ManagerInitTask implements Runnable {
    private final UiPostTask task;

    ManagerInitTask(UiPostTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_WARNING, "[FWK] Activity _onCreate ===================================");

        long startTime = System.currentTimeMillis();

        RMFrameworkActivity.deviceInfo = new RMUtilities(task.target);
        RMFrameworkActivity.resourceManager = new ResourceManager(task.target);
        task.outer.fileSystem = new FileSystemManager(task.target);
        RMFrameworkActivity.sessionManager = new SessionManager(task.target);
        RMFrameworkActivity.gameLoop = new GameLoopManager(task.target);
        task.outer.editBox = new RMEditBox(task.target);
        task.outer.webView = new RMWebView(task.target);
        task.outer.ads = new RMAds(task.target);
        if (!task.outer.fileSystem.initStorage()) {
            RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_ERROR, "[ERR] m_FS.Init Failure");
            throw new AssertionError();
        }
        // initGL and the main loop thread wait for this flag, so it is set only after every
        // manager exists and storage has initialized.
        task.outer.initialized = true;

        double elapsed = System.currentTimeMillis() - startTime;
        RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_WARNING, "[FWK] Activity _onCreate finished " + elapsed / 1000 + "s ===================");
    }
}
