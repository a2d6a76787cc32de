/*
 * Builds and posts a status-bar notification when an alarm broadcast arrives for a note. It reads
 * the lock state and password from the first tbl_settings row and the clock style from
 * tbl_settings1, then reformats the note's date string to that style. The notification opens
 * read_note, or the locka screen with the password attached when the setup is locked. The keyName2
 * extra, parsed as an int, serves as both the PendingIntent request code and the notification id.
 */
package com.belronor.jnmdemo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AlarmReceiver extends BroadcastReceiver {
	private NotificationManager manager;
	private Notification notification;
	private Intent openread;
	private PendingIntent contentIntent;
	private MediaPlayer mMediaPlayer;
	private Bundle extras;
	/**
	 * Clock style for the date: "pm" picks the 12-hour output form and any other value the 24-hour
	 * form; it stays "pm" when column 9 of the settings row is null.
	 */
	private String pm ="pm";


	@Override
	public void onReceive(Context context, Intent intent) {
		
		//get values from intent
		extras = intent.getExtras();
		
		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// tbl_settings needs at least one row, because columns 3 and 2 of the first row are read
		// straight after moveToPosition(0).
		SQLiteDatabase db1 = MyApplication.getAppContext().openOrCreateDatabase("jnmd.db",
				SQLiteDatabase.CREATE_IF_NECESSARY, null);
		Cursor cur = db1.query("tbl_settings", null, null, null, null, null,
				null);
		cur.moveToPosition(0);
		String locko = cur.getString(3);
		String pwo = cur.getString(2);
		cur.close();
		
		Cursor cur_s1 = db1.query("tbl_settings1", null, null, null, null, null,
				null);
		cur_s1.moveToPosition(0);
		// With no settings1 row the style follows the device language: any language code
		// containing "en" gets "pm", and all others get "24".
		if (cur_s1.getCount()==0){
			if (Locale.getDefault().getLanguage().contains("en")) { 
				pm = "pm";
			}else{
				pm = "24";
			}
		}else{
			if (!cur_s1.isNull(9)) pm = cur_s1.getString(9);
		}
		cur_s1.close();
		
		// create the notification
		notification = new Notification(R.drawable.icon,context.getString(R.string.Overdue_ToDo),
				System.currentTimeMillis());
		
		String dtStart = extras.getString("date_it");
		// A 3:07 PM time comes out as "...-3:07 PM" in the pm form and "...-15:07" in the 24-hour
		// form, because H counts hours 0-23.
		SimpleDateFormat format_in = new SimpleDateFormat(
						"yyyy, MMM dd, h:mm a");
		SimpleDateFormat format_out_en = new SimpleDateFormat("EE d MMM/yy-h:mm a");
		SimpleDateFormat format_out_de = new SimpleDateFormat("EE d MMM/yy-H:mm");

		 try {
            Date date1 = format_in.parse(dtStart);
            if (pm.equals("pm")){
            	dtStart = format_out_en.format(date1);
            }else{
            	dtStart = format_out_de.format(date1);
            }
		} catch (ParseException e) {
			// If the stored text does not fit the input pattern, it is passed on unchanged.
			e.printStackTrace();
			dtStart = extras.getString("date_it");
		}


		if (!locko.equals("locked")){
			openread = new Intent(context, read_note.class);
			openread.putExtra("record_number", extras.getString("keyName2"));
			openread.putExtra("date_it", dtStart);
			openread.putExtra("keyName1", extras.getString("keyName1"));
			openread.putExtra("stars_number", extras.getString("stars_number"));
		}
		else{
		openread = new Intent(context, locka.class);
		openread.putExtra("record_number", extras.getString("keyName2"));
		openread.putExtra("date_it", dtStart);
		openread.putExtra("keyName1", extras.getString("keyName1"));
		openread.putExtra("stars_number", extras.getString("stars_number"));
		openread.putExtra("pwo",pwo);
		openread.putExtra("todo", "read");
		}
		

		// keyName2 must parse as an int; as the request code it keeps one PendingIntent per
		// record, and FLAG_CANCEL_CURRENT drops any older one so the new extras apply.
		contentIntent = PendingIntent.getActivity(context, Integer.parseInt(extras.getString("keyName2")), openread,
				PendingIntent.FLAG_CANCEL_CURRENT);

		if (locko.equals("locked"))
			notification.setLatestEventInfo(context, context.getString(R.string.ToDo_Notes_overdue_notice), context.getString(R.string.Locked_Note),
				contentIntent);
		else{
		try {
		// The note body is rendered as HTML; if that throws, the raw string is shown instead.
		notification.setLatestEventInfo(context, context.getString(R.string.ToDo_Notes_overdue_notice), Html.fromHtml(extras.getString("keyName1")),
				contentIntent);
		}catch (Exception e){
			notification.setLatestEventInfo(context, context.getString(R.string.ToDo_Notes_overdue_notice), extras.getString("keyName1"),
					contentIntent);
			e.printStackTrace();
		}
		}

		notification.ledOnMS = 200;
		notification.ledOffMS = 1000;
		notification.ledARGB = Color.YELLOW;

		// Vibrate depending on user preference.
		if (intent.hasExtra("short_vibrate")) {
			// Vibration arrays alternate wait and buzz times in milliseconds, starting with a
			// wait, so this pattern buzzes three times, for 250, 500 and 250 ms.
			notification.vibrate = new long[] { 100, 250, 100, 500, 100,
                    250 };

		}
		else if (intent.hasExtra("long_vibrate")) {
		     // After a 100 ms wait this gives ten 1000 ms buzzes separated by 500 ms pauses.
		     notification.vibrate = new long[] { 100, 1000, 500, 1000, 500,
	                1000, 500, 1000, 500, 1000, 500, 1000, 500, 1000, 500,
	                1000, 500, 1000, 500, 1000, 500 };

		}
		
				// Sounds depending on user preference.
		if (intent.hasExtra("short_sound")) {
					// The sound is a raw resource addressed by an android.resource URI built from
					// the package name and resource id; with neither extra, no sound is set.
					notification.sound = Uri.parse("android.resource://"
							+ context.getPackageName() + "/" + R.raw.short_sound);
				} else if (intent.hasExtra("long_sound")) {
					notification.sound = Uri.parse("android.resource://"
							+ context.getPackageName() + "/" + R.raw.long_sound);
				}

		notification.flags = Notification.FLAG_AUTO_CANCEL
				| Notification.FLAG_SHOW_LIGHTS;

		// Posting under the record number replaces any earlier notification for the same note.
		manager.notify(Integer.parseInt(extras.getString("keyName2")), notification);
		
	}

}
