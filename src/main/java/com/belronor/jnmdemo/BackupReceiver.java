/*
 * Posts a notification, on any broadcast it receives, that invites the user to back up the
 * journal; tapping it opens the backup activity. The fixed notification id makes repeated
 * broadcasts replace one notification instead of stacking.
 */
package com.belronor.jnmdemo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

public class BackupReceiver extends BroadcastReceiver{

	private NotificationManager manager;
	private Notification notification;
	private PendingIntent contentIntent;
	private Intent openbackup;

	@Override
	public void onReceive(Context context, Intent intent) {
		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification(R.drawable.icon, context.getString(R.string.Backup_Journal_to_SD_Card), System.currentTimeMillis());
		//for click action
		openbackup = new Intent(context, backup.class);
		// FLAG_CANCEL_CURRENT drops any earlier pending intent with this request code and builds a
		// new one.
		contentIntent = PendingIntent.getActivity(context, 192833, openbackup, PendingIntent.FLAG_CANCEL_CURRENT);
		notification.setLatestEventInfo(context, context.getString(R.string.Backup_Journal_to_SD_Card), context.getString(R.string.Backup_now), contentIntent);

				//led


			notification.ledOnMS = 200;
			notification.ledOffMS = 1000;
			notification.ledARGB = Color.YELLOW;
			// The LED blinks yellow, 200 ms on and 1000 ms off, and auto-cancel removes the
			// notification once it is tapped.
			notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;


	manager.notify(192839, notification);
	}
}
