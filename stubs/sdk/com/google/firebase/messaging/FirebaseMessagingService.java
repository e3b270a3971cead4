// Stand-in for Firebase Messaging's service: the app overrides onMessageReceived and onNewToken.
// A message arrives only through deliver(), the stand-in's own call for a run or a test.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Delivers a message to each FirebaseMessagingService subclass the app's manifest declares: a
     * new instance of it, on the calling thread. Title and body both null: a message without a
     * notification. Returns how many services received it.
     */
    public static int deliver(Context context, String title, String body) throws Exception {
        RemoteMessage message = new RemoteMessage(title == null && body == null ? null : new RemoteMessage.Notification(title, body));
        ServiceInfo[] services = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
        int count = 0;
        for (ServiceInfo info : services == null ? new ServiceInfo[0] : services) {
            Class<?> type = Class.forName(info.name, true, context.getClassLoader());
            if (FirebaseMessagingService.class.isAssignableFrom(type)) {
                FirebaseMessagingService service = (FirebaseMessagingService) type.getDeclaredConstructor().newInstance();
                service.attachBaseContext(context.getApplicationContext());
                // onCreate is never called in this stub before onMessageReceived, unlike Android,
                // which creates the service first.
                service.onMessageReceived(message);
                count++;
            }
        }
        return count;
    }
}
