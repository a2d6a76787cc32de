package com.belronor.jnmdemo;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

/**
 * search's list showing the notes marked ToDo, newest first.
 */
public class Todo extends search {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ListStart.handle(this);
		super.onCreate(savedInstanceState);
		setTitle(getText(R.string.to_do).toString() + " - " + getText(R.string.app_name).toString());
	}

	@Override
	protected Cursor notes(SQLiteDatabase db) {
		// A note ticked done holds "done" and drops out; timestamp_raw orders by day, and unixtime
		// orders within a day.
		return db.query("tbl_main", null, "todo = ?", new String[] { "todo" }, null, null, "timestamp_raw DESC, unixtime DESC");
	}
}
