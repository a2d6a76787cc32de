/*
 * The journal reuses search's list but fills it with every row of tbl_main, newest timestamp_raw
 * first, with ties ordered by unixtime.
 */
package com.belronor.jnmdemo;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

/**
 * The journal: search's list showing every note, newest first.
 */
public class DBAdapterTest extends search {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Applies a pending save or delete before the list is queried.
		ListStart.handle(this);
		super.onCreate(savedInstanceState);
		setTitle(getText(R.string.Notes).toString() + " - " + getText(R.string.app_name).toString());
	}

	@Override
	protected Cursor notes(SQLiteDatabase db) {
		return db.query("tbl_main", null, null, null, null, null, "timestamp_raw DESC, unixtime DESC");
	}
}
