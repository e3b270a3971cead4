package com.jaltara.rann;

/**
 * Runs on the UI thread and opens the shared edit box with the max length, max lines, input mode and text
 * captured in the task.
 */
class PopEditBoxUiTask implements Runnable {
    final PopEditBoxTask task;

    PopEditBoxUiTask(PopEditBoxTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        RMEditBox editBox = RMJNIMethod.activity.editBox;
        editBox.open(task.maxLength, task.maxLines, task.inputMode, task.text);
    }
}
