/*
 * Extends start_screen1 with what the launcher entry needs: a backup reminder broadcast guarded by
 * the MyApplication flag, and the view, search and options menu items that start_screen1 hides.
 */
package com.belronor.jnmdemo;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The launcher: the new-note screen of start_screen1 with the view, search and options items of
 * its menu shown. view opens the list named in column 4 of tbl_settings.
 */
public class start_screen extends start_screen1 {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// once a run, the backup reminder
		if (!MyApplication.getBkp()) {
			MyApplication.setBkp();
			sendBroadcast(new Intent(this, BackupReceiver.class));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// super inflates menu_start and hides these three items, so they can only be shown after
		// it returns.
		super.onCreateOptionsMenu(menu);
		menu.findItem(R.id.view).setVisible(true);
		menu.findItem(R.id.search).setVisible(true);
		menu.findItem(R.id.options).setVisible(true);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.view:
			SQLiteDatabase db = openOrCreateDatabase("jnmd.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
			Cursor cur = db.query("tbl_settings", null, null, null, null, null, null);
			cur.moveToPosition(0);
			String list = cur.getString(4);
			cur.close();
			Class<?> screen = list.equals("todo") ? Todo.class : list.equals("calendar") ? CalendarActivity.class
					: list.equals("tablet") ? tablet.class : DBAdapterTest.class;
			Intent view = new Intent(this, screen);
			// CLEAR_TOP brings back an existing instance of the list screen and closes the screens
			// above it.
			view.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			view.putExtra("blank", "blank");
			startActivity(view);
			return true;
		case R.id.search:
			startActivity(new Intent(this, search_screen.class));
			return true;
		case R.id.options:
			startActivity(new Intent(this, options.class));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
