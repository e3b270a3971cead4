/*
 * Receives Firebase Cloud Messaging events and passes the registration token and each
 * notification's title and body to native code. requestToken reports the cached token at once, or
 * asks FirebaseMessaging for it when none is cached; onNewToken only updates the cache and reports
 * nothing.
 */
package com.jaltara.pv;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class PVPush extends FirebaseMessagingService
{
  static private PVPush instance = null;

  static synchronized public PVPush getInstance()
  {
    if (instance == null)
    {
      instance = new PVPush();
    }
    return instance;
  }

  /**
   * Set by onNewToken or by a successful token task; once it is set, requestToken no longer calls
   * Firebase.
   */
  private String token;

  public static native void onGetPushTokenResult(String token);
  public static native void onOccuredPush(String title, String body);

  private void onTokenTask(Task<String> task)
  {
    // A failed task is only logged, so native code gets no token callback.
    if (!task.isSuccessful()) {
      Log.d("RANN", "getInstanceID failed", task.getException());
      return;
    }

    // Get new FCM registration token
    token = task.getResult();
    onGetPushTokenResult(token);
  }

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage)
  {
    // Messages where getNotification() is null are ignored.
    if (remoteMessage.getNotification() != null)
    {
      onOccuredPush(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
    }
  }

  @Override
  public void onNewToken(String token)
  {
    this.token = token;
  }

  public void requestToken()
  {
    if(token != null)
    {
      onGetPushTokenResult(token);
    }
    else
    {
      FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> PVPush.this.onTokenTask(task));
    }
  }
}
