/*
 * Schedules and cancels one-shot local notifications through AlarmManager, each identified by a
 * string key. Initialize must run first, because it stores the context, target activity class,
 * icon id and package name in static fields that Push reads. Push arms an RTC_WAKEUP alarm that
 * broadcasts to PVLocalNotiAlram and records the key in a list. Pop and Clear rebuild a matching
 * broadcast intent for each key to cancel its alarm, and Clear also removes the app's posted
 * notifications.
 */
package com.jaltara.rann;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;

public class PVLocalNotification
   {
   private static final String TAG = "PV";
   public static Context m_Context;
   private static PVLocalNotification s_Instance = null;
   public static String m_sPackageName;

   private static int m_iNotificationIconID;
   public static Class RunIntentClass;
   private static ArrayList<String> mArrayList = new ArrayList<String>();

   public static PVLocalNotification GetInstance()
      {
      if (s_Instance == null)
         {
         s_Instance = new PVLocalNotification();
         }
      return s_Instance;
      }

   public boolean Initialize(Context Context, Class IntentClass, int iIconID)
      {
      m_Context = Context;
      RunIntentClass =  IntentClass;
      m_iNotificationIconID = iIconID;
      m_sPackageName = m_Context.getPackageName();
      return true;
      }

   public  static void Push(String sKey, int nTime, String title, String msg)
      {
      Intent alarmIntent = new Intent(m_Context, PVLocalNotiAlram.class);
      alarmIntent.putExtra("Title", title);
      alarmIntent.putExtra("Msg", msg);
      alarmIntent.putExtra("Class", RunIntentClass.getName());
      alarmIntent.putExtra("IconID", m_iNotificationIconID);
      alarmIntent.putExtra("PackageName", m_sPackageName);
      // The key is stored as the intent's MIME type so intents with different keys are not equal
      // under Intent.filterEquals, which ignores extras; each key therefore gets its own
      // PendingIntent even though the request code is always 0.
      alarmIntent.setType(sKey);

      PendingIntent pendingIntent = PendingIntent.getBroadcast(m_Context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
      AlarmManager am = (AlarmManager) m_Context.getSystemService(Context.ALARM_SERVICE);
      // nTime is in seconds from now and is multiplied as a long to avoid int overflow; for
      // example, 90 adds 90000 ms to the current wall-clock time.
      am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+ (nTime*1000L), pendingIntent);
      // Pushing an existing key again replaces its alarm, because the PendingIntent matches, but
      // the key is added to the list once more.
      mArrayList.add(sKey);
      }

   public static void PopNotification(String sKey)
      {
      Intent alarmIntent = new Intent(m_Context, PVLocalNotiAlram.class);
      alarmIntent.setType(sKey);
      // No extras are needed to cancel: the component and the type alone match the PendingIntent
      // that Push created for this key.
      PendingIntent pendingIntent = PendingIntent.getBroadcast(m_Context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
      AlarmManager am = (AlarmManager) m_Context.getSystemService(Context.ALARM_SERVICE);

      am.cancel(pendingIntent);
      }

   public static void Pop(String sKey)
      {
      String sListedKey = null;
      for (int i = 0; i < mArrayList.size(); i++)
         {
         sListedKey = mArrayList.get(i);
         if (TextUtils.equals(sKey, sListedKey))
            {
            PopNotification(sKey);
            // Stepping i back makes up for the shift after removal, so the next entry is not
            // skipped; every duplicate entry of the key is removed and each one triggers a cancel.
            mArrayList.remove(i--);
            }
         }
      }

   public static void Clear()
      {
      String sListedKey;
      for (int i = 0; i < mArrayList.size(); i++)
         {
         sListedKey = mArrayList.get(i);
         PopNotification(sListedKey);
         }
      mArrayList.clear();
      NotificationManager nm = (NotificationManager) m_Context.getSystemService(Context.NOTIFICATION_SERVICE);
      // cancelAll removes every notification this app has posted, not only those created by these
      // alarms.
      nm.cancelAll();
      }
   }
