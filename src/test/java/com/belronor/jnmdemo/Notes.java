package com.belronor.jnmdemo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Test helper: the app's database, notes made as start_screen1 saves them, and mounted storage. */
final class Notes {
	private Notes() {
	}

	static SQLiteDatabase db() {
		return RuntimeEnvironment.getApplication().openOrCreateDatabase("jnmd.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
	}

	/** Inserts a note as start_screen1's save does; returns its _id. */
	static long add(String text, String rawDate, String todo, String category) {
		ContentValues v = new ContentValues();
		v.put("country_name", text);
		v.put("plain_text", text);
		v.put("num_stars", "5");
		v.put("timestamp", rawDate.substring(0, 4) + ", Jan 0" + rawDate.charAt(7) + ", 9:00 AM");
		v.put("timestamp_raw", Integer.parseInt(rawDate));
		v.put("todo", todo);
		v.put("extra1", "nnn");
		v.put("extra2", category);
		v.put("extra3", "extra3");
		v.put("extra4", "1");
		for (String media : new String[] { "picture", "video", "audio", "files" })
			v.put(media, "none");
		v.put("unixtime", System.currentTimeMillis());
		return db().insert("tbl_main", null, v);
	}

	static int count(String where, String... args) {
		Cursor c = db().query("tbl_main", null, where, args.length == 0 ? null : args, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/** Waits (up to 20 s) for the app's worker threads, running the main looper meanwhile. */
	static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		}
	}

	/** Writes a w x h picture name into notes/<id>/ with its ".PNG" preview and marks the row, as the app keeps them. */
	static File picture(long id, String name, int w, int h) throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory(), "JournalNotesDemo/notes/" + id);
		dir.mkdirs();
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		File pic = new File(dir, name);
		for (File f : new File[] { pic, new File(dir, name + ".PNG") }) {
			try (FileOutputStream out = new FileOutputStream(f)) {
				b.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		}
		ContentValues v = new ContentValues();
		v.put("picture", "picture");
		db().update("tbl_main", v, "_id=?", new String[] { Long.toString(id) });
		return pic;
	}

	static void mounted() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}
}
