package com.belronor.jnmdemo;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * What the list screens (DBAdapterTest, Todo, CalendarActivity, tablet) do when they start: store the
 * note edit_screen hands on (update_it and the other extras of its save), or delete the note named by
 * delete_it1 with its folder, alarm and notification.
 */
class ListStart {

	static void handle(Activity a) {
		Bundle extras = a.getIntent().getExtras();
		if (extras == null) {
			return;
		}
		SQLiteDatabase db = a.openOrCreateDatabase("jnmd.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		if (extras.getString("update_it") != null) {
			// the same columns edit_screen writes itself when opened from the widget
			ContentValues values = new ContentValues();
			values.put("edit_time", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
			if ("picture".equals(extras.getString("pic_flag"))) {
				values.put("picture", "picture");
			}
			if ("video".equals(extras.getString("vid_flag"))) {
				values.put("video", "video");
			}
			if ("audio".equals(extras.getString("aud_flag"))) {
				values.put("audio", "audio");
			}
			if ("file".equals(extras.getString("file_flag"))) {
				values.put("files", "file");
			}
			if ("spen".equals(extras.getString("spen_flag"))) {
				values.put("extra3", "spen");
			}
			values.put("todo", extras.getString("todo"));
			values.put("country_name", extras.getString("update_it"));
			values.put("plain_text", Html.fromHtml(extras.getString("update_it")).toString());
			values.put("timestamp", extras.getString("compare_date").replace(a.getString(R.string.text_new_note) + " ", ""));
			if (extras.containsKey("rem")) {
				values.put("extra1", extras.getString("rem"));
			}
			if (extras.containsKey("reminder")) {
				values.put("extra1", extras.getString("reminder"));
			}
			if (extras.getString("raw_date") != null) {
				values.put("timestamp_raw", extras.getString("raw_date"));
			}
			values.put("num_stars", extras.getString("stars_number"));
			db.update("tbl_main", values, "_id=?", new String[] { extras.getString("record_number") });
		}
		if (extras.getString("delete_it1") != null) {
			String delete_it = extras.getString("delete_it1");
			deleted(db, delete_it);
			db.delete("tbl_main", "_id=?", new String[] { delete_it });
			// delete folder
			File images = new File(Environment.getExternalStorageDirectory() + "/JournalNotesDemo/notes/" + delete_it + "/");
			File[] imagelist = images.listFiles();
			if (imagelist != null) {
				for (int i = 0; i < imagelist.length; i++) {
					imagelist[i].delete();
				}
			}
			images.delete();
			// cancel alarm broadcast
			Intent intent = new Intent(a, AlarmReceiver.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("cancelit", delete_it);
			PendingIntent sender = PendingIntent.getBroadcast(a, Integer.parseInt(delete_it), intent, PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager am = (AlarmManager) a.getSystemService(Context.ALARM_SERVICE);
			am.cancel(sender);
			// cancel notification
			NotificationManager manager = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.cancel(Integer.parseInt(delete_it));
		}
		db.close();
	}

	/**
	 * Puts the sync id (extra4) of a note the phone deletes into tbl_edits, as wifi_server does for
	 * the PC's deletions: delete345fromphone sends them to the PC.
	 */
	static void deleted(SQLiteDatabase db, String id) {
		Cursor row = db.query("tbl_main", new String[] { "extra4" }, "_id=?", new String[] { id }, null, null, null);
		if (row.moveToFirst()) {
			ContentValues edit = new ContentValues();
			edit.put("note_id", row.getString(0));
			db.insert("tbl_edits", null, edit);
		}
		row.close();
	}
}
