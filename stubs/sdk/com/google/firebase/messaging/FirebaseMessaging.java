// Stand-in for Firebase Messaging's FirebaseMessaging: the install's token, the one
// FirebaseInstanceId keeps, handed out through a task done on the main looper.
package com.google.firebase.messaging;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<String> getToken() {
        Task<String> task = new Task<>();
        new Handler(Looper.getMainLooper()).post(() -> task.setResult(FirebaseInstanceId.getInstance().getToken()));
        return task;
    }
}
