package com.belronor.jnmdemo;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes every note to a text file in /JournalNotesDemo/BackupFiles/ and closes. Each note is one
 * line "timestamp: \ttext", the form ImpExp reads back: it finds a note by ": \t" after the
 * timestamp's last character and joins any further lines with "<br>". The note HTML is written on
 * one line, its line breaks (white space to HTML) as spaces.
 */
public class backup extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getText(R.string.Backup_Journal_to_SD_Card).toString());

		File dir = new File(Environment.getExternalStorageDirectory() + "/JournalNotesDemo/BackupFiles/");
		dir.mkdirs();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
		File out = new File(dir, "backup_" + formatter.format(new Date()) + ".txt");

		SQLiteDatabase db = openOrCreateDatabase("jnmd.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		Cursor cur = db.query("tbl_main", null, null, null, null, null, "_id");
		try {
			Writer w = new OutputStreamWriter(new FileOutputStream(out));
			cur.moveToPosition(0);
			while (!cur.isAfterLast()) {
				String text = cur.getString(3);
				if (text == null) text = "";
				w.write(cur.getString(1) + ": \t" + text.replace("\r", "").replace("\n", " ") + "\n");
				cur.moveToNext();
			}
			w.close();
			Toast.makeText(this, getString(R.string.Backed_up_to) + " " + out.getPath(), Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.Backup_incomplete_do_not_use_for_restore, Toast.LENGTH_LONG).show();
		}
		cur.close();
		db.close();
		finish();
	}
}
