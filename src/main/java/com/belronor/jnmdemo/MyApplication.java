/*
 * Prepares process-wide state when the application starts: onCreate keeps the application context
 * in a static field and makes sure jnmd.db has its tables and first settings rows before any
 * screen opens the database. Static accessors also hold a backup flag and two sizes.
 */
package com.belronor.jnmdemo;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

public class MyApplication extends Application{
	/**
	 * Starts false and setBkp only sets it true, so it stays true for the life of the process.
	 */
	private static boolean backupDone;
	/**
	 * Set in onCreate; getAppContext returns null before that.
	 */
	private static Context context;
	/**
	 * Defaults until setW or setH change them; the setters are instance methods but write these
	 * shared static values.
	 */
	private static int  w=200,h=300;
	

	
	public static boolean getBkp(){ return backupDone; }	
	public static void setBkp(){ backupDone= true; }
	public static int getW(){ return w; }
	public void setW(int i){ w = i; }
	public static int getH(){ return h; }
	public void setH(int i){ h = i; }
	  public void onCreate(){
	    MyApplication.context = getApplicationContext(); 
	    createDatabase();
	    
	  }
	  /**
	   * Creates the tables of jnmd.db in the column order the screens read them, and the first
	   * rows of tbl_settings and tbl_settings1 with the defaults, before any screen reads them.
	   */
	  private void createDatabase() {
		SQLiteDatabase db = openOrCreateDatabase("jnmd.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		// IF NOT EXISTS leaves an existing table untouched, so a column added here does not reach
		// a database created earlier.
		db.execSQL("CREATE TABLE IF NOT EXISTS tbl_main (_id INTEGER PRIMARY KEY AUTOINCREMENT, timestamp TEXT,"
				+ " timestamp_raw INTEGER, country_name TEXT, num_stars INTEGER, picture TEXT, video TEXT, audio TEXT,"
				+ " files TEXT, todo TEXT, extra1 TEXT, extra2 TEXT, extra3 TEXT, extra4 TEXT, unixtime INTEGER,"
				+ " edit_time TEXT, plain_text TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS tbl_settings (_id INTEGER PRIMARY KEY AUTOINCREMENT, text_size REAL,"
				+ " password TEXT, lock TEXT, list TEXT, extra1 TEXT, extra2 TEXT, extra3 TEXT, extra4 TEXT, extra5 TEXT,"
				+ " extra6 TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS tbl_settings1 (_id INTEGER PRIMARY KEY AUTOINCREMENT, int1 INTEGER,"
				+ " int2 INTEGER, int3 INTEGER, int4 INTEGER, txt5 TEXT, txt6 TEXT, txt7 TEXT, txt8 TEXT, txt9 TEXT,"
				+ " txt10 TEXT, txt11 TEXT, txt12 TEXT, txt13 TEXT, txt14 TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS tbl_edits (_id INTEGER PRIMARY KEY AUTOINCREMENT, note_id TEXT)");
		// Seeded only when empty, so saved settings survive restarts; extra2 to extra4 are the
		// colour strings ImpExp parses.
		if (DatabaseUtils.queryNumEntries(db, "tbl_settings") == 0) {
			ContentValues settings = new ContentValues();
			settings.put("text_size", 18);
			settings.put("password", "");
			settings.put("lock", "unlocked");
			settings.put("list", "journal");
			settings.put("extra1", "extra1");
			settings.put("extra2", "#EAF8F8");
			settings.put("extra3", "#29331A");
			settings.put("extra4", "#95DB82");
			settings.put("extra5", "extra5");
			settings.put("extra6", "#FFFF00");
			db.insert("tbl_settings", null, settings);
		}
		if (DatabaseUtils.queryNumEntries(db, "tbl_settings1") == 0) {
			// An empty ContentValues needs a null-column name to form a valid insert; the row gets
			// every column null, which ImpExp reads as "show the ad".
			db.insert("tbl_settings1", "txt7", new ContentValues());
		}
		db.close();
	  }

	  public static Context getAppContext() {
	        return MyApplication.context;
	  }

	
}
