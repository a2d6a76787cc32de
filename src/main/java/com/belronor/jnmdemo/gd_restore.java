package com.belronor.jnmdemo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Restores a backup zip that gdrive_restore downloaded to /JournalNotesDemo/GoogleDrive/ (extra
 * "rfile", its name). The zip, made by gdrive_backup, holds notes_backup.db (a copy of jnmd.db)
 * and the notes' "<id>/" folders. The tables of jnmd.db are refilled from the copy, the notes
 * folder is replaced by the zip's folders, and the download folder is removed.
 */
public class gd_restore extends Activity {
	private static final String[] TABLES = { "tbl_main", "tbl_settings", "tbl_settings1", "tbl_edits" };
	private ProgressDialog dialog;
	private String message;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String rfile = getIntent().getExtras().getString("rfile");

		dialog = new ProgressDialog(this);
		dialog.setMessage(getText(R.string.Please_wait).toString());
		dialog.setCanceledOnTouchOutside(false);
		dialog.setIndeterminate(true);
		dialog.show();

		Thread t = new Thread(new Runnable() {
			public void run() {
				message = restore(rfile);
				runOnUiThread(new Runnable() {
					public void run() {
						dialog.dismiss();
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
						finish();
					}
				});
			}
		});
		t.start();
	}

	/**
	 * Returns the message to show: the number of notes restored, or why nothing was restored.
	 */
	String restore(String rfile) {
		File gdDir = new File(Environment.getExternalStorageDirectory() + "/JournalNotesDemo/GoogleDrive/");
		File notesDir = new File(Environment.getExternalStorageDirectory() + "/JournalNotesDemo/notes/");
		String result;
		try {
			ZipFile zf = new ZipFile(new File(gdDir, rfile));
			ZipEntry dbEntry = zf.getEntry("notes_backup.db");
			if (dbEntry == null) {
				zf.close();
				result = getText(R.string.Restore_file_is_not_a_valid_Journal_Notes_file).toString();
			} else {
				File dbCopy = new File(gdDir, "notes_backup.db");
				copy(zf.getInputStream(dbEntry), dbCopy);

				SQLiteDatabase db = openOrCreateDatabase("jnmd.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
				db.execSQL("ATTACH DATABASE ? AS bk", new Object[] { dbCopy.getPath() });
				db.beginTransaction();
				try {
					for (String table : TABLES) {
						db.delete(table, null, null);
						db.execSQL("INSERT INTO " + table + " SELECT * FROM bk." + table);
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
					db.execSQL("DETACH DATABASE bk");
				}
				long notes = DatabaseUtils.queryNumEntries(db, "tbl_main");
				db.close();

				// the notes' folders: every entry but the database copy
				DeleteRecursive(notesDir);
				Enumeration<? extends ZipEntry> entries = zf.entries();
				while (entries.hasMoreElements()) {
					ZipEntry entry = entries.nextElement();
					if (entry.isDirectory() || entry.getName().equals("notes_backup.db")) continue;
					File f = new File(notesDir, entry.getName());
					f.getParentFile().mkdirs();
					copy(zf.getInputStream(entry), f);
				}
				zf.close();
				result = getString(R.string.Restored) + " " + notes + " " + getString(R.string.Notes);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = getText(R.string.Restore_cancelled).toString();
		}
		DeleteRecursive(gdDir);
		return result;
	}

	private void copy(InputStream in, File target) throws IOException {
		OutputStream out = new FileOutputStream(target);
		byte[] buf = new byte[8192];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}

	void DeleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			for (File child : fileOrDirectory.listFiles())
				DeleteRecursive(child);
		}
		fileOrDirectory.delete();
	}
}
