/*
 * Posts a system notification when a scheduled alarm broadcast arrives. It reads the title,
 * message, target activity class name, icon id and package name from the intent extras, and
 * tapping the notification launches that activity. Nothing is posted while a running process named
 * after the package is in the foreground. Notification ids come from a static counter, so each
 * notification posted in a process gets its own id.
 */
package com.jaltara.rann;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

public class PVLocalNotiAlram extends BroadcastReceiver
{
	NotificationManager nm;
	static int SOME_ID = 0;
	static Class RunIntentClass;

	public void onReceive(Context context, Intent intent)
	{
		String PackageName = intent.getStringExtra("PackageName");
		//앱이 포그라운드 상태이면 알림을 띄우지 않는다.
		ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procInfos = actManager.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo procInfo : procInfos)
		{
			// Only a foreground process whose name equals the package name stops the notification;
			// background processes of the same app fall through to posting.
			if (procInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && procInfo.processName.equals(PackageName))
				return;
		}

		String sFrom = intent.getStringExtra("Title");
		String sMessage = intent.getStringExtra("Msg");
		String sClass = intent.getStringExtra("Class");
		int iIconID = intent.getIntExtra("IconID", 0);


		try {
			// The class name travels as a string extra and is resolved here; if lookup fails,
			// RunIntentClass keeps whatever value the static field held before.
			RunIntentClass = Class.forName(sClass);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			Log.d("PV", "PVLocalNotiAlram onReceive Fail :  "+sClass);
		}

		nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every notification that targets the same
		// activity class share one PendingIntent.
		PendingIntent pi = PendingIntent.getActivity(context, 0,  new Intent(context, RunIntentClass), PendingIntent.FLAG_UPDATE_CURRENT);


		Notification.Builder Builder = new Notification.Builder(context);
		Builder.setContentIntent(pi);
		Builder.setContentTitle(sFrom);
		Builder.setContentText(sMessage);
		Builder.setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE);

		Builder.setSmallIcon(iIconID);

		Notification notification = Builder.build();

		// For example, the first notification uses id 0 and the next uses 1, so later
		// notifications do not replace earlier ones until the process restarts and the counter is
		// back at 0.
		int NOTIFICATION_ID = SOME_ID;
		SOME_ID++;
		nm.notify(NOTIFICATION_ID, notification);
	}
}
