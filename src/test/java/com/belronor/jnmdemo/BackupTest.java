package com.belronor.jnmdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** B2 SD backup restored by ImpExp, ImpExp refusing other files; B3 gd_restore of a full backup zip. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

	private static List<String> notes() {
		Cursor c = Notes.db().query("tbl_main", new String[] { "timestamp", "timestamp_raw", "country_name" }, null, null, null, null, "_id");
		List<String> all = new ArrayList<String>();
		while (c.moveToNext())
			all.add(c.getString(0) + "|" + c.getInt(1) + "|" + c.getString(2));
		c.close();
		return all;
	}

	/** Opens ImpExp from options, as a user does, and restores the named file of the list. */
	private static void restore(String name) {
		options o = Robolectric.buildActivity(options.class).setup().get();
		o.findViewById(R.id.opt_restore_txt).performClick();
		ImpExp imp = Robolectric.buildActivity(ImpExp.class, shadowOf(o).getNextStartedActivity()).setup().get();
		for (int i = 0; i < imp.getListAdapter().getCount(); i++)
			if (imp.getListAdapter().getItem(i).equals("/" + name))
				imp.getListView().performItemClick(null, i, i);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void backupRestoresIntoAnEmptiedTable() {
		Notes.mounted();
		Notes.add("first <b>note</b>", "20240105", "none", "extra2");
		Notes.add("second note", "20240108", "none", "extra2");
		List<String> before = notes();
		Robolectric.buildActivity(backup.class).setup();
		String[] files = new File(Environment.getExternalStorageDirectory(), "JournalNotesDemo/BackupFiles").list();
		assertEquals(1, files.length);

		Notes.db().delete("tbl_main", null, null);
		restore(files[0]);
		assertEquals("Restored 2 Notes", ShadowToast.getTextOfLatestToast());
		assertEquals(before, notes());
	}

	@Test
	public void otherFileIsRefused() throws Exception {
		Notes.mounted();
		File dir = new File(Environment.getExternalStorageDirectory(), "JournalNotesDemo/BackupFiles");
		dir.mkdirs();
		Files.write(new File(dir, "shopping.txt").toPath(), "milk\nbread\n".getBytes());
		restore("shopping.txt");
		assertTrue(ShadowToast.showedToast("Restore file is not a valid Journal Notes file"));
		assertEquals(0, Notes.count(null));
	}

	@Test
	public void gdRestoreRestoresTheZipOfAFullBackup() throws Exception {
		Notes.mounted();
		Context app = RuntimeEnvironment.getApplication();
		File sd = Environment.getExternalStorageDirectory();
		long id = Notes.add("with picture", "20240105", "none", "extra2");
		File notesDir = new File(sd, "JournalNotesDemo/notes/");
		new File(notesDir, "" + id).mkdirs();
		Files.write(new File(notesDir, id + "/a.jpg").toPath(), "jpeg".getBytes());

		// gdrive_backup's zip step: database copy and notes folders in a dated folder, zipped beside it
		File stage = new File(sd, "JournalNotesDemo/GoogleDrive/DNM_backup_folder2024Jan05_0900/");
		stage.mkdirs();
		Files.copy(app.getDatabasePath("jnmd.db").toPath(), new File(stage, "notes_backup.db").toPath());
		Robolectric.buildActivity(gdrive_backup.class).get().copyDirectory(notesDir, stage);
		String rfile = app.getString(R.string.bkup) + " 2024Jan05_0900 " + app.getString(R.string.app_name) + ".zip";
		gdrive_backup.zipDirectory(stage, new File(sd, "JournalNotesDemo/GoogleDrive/" + rfile));

		Notes.db().delete("tbl_main", null, null);
		new File(notesDir, id + "/a.jpg").delete();
		Intent i = new Intent(app, gd_restore.class).putExtra("rfile", rfile).putExtra("zips", "zips");
		gd_restore g = Robolectric.buildActivity(gd_restore.class, i).setup().get();
		for (int n = 0; n < 200 && !g.isFinishing(); n++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("Restored 1 Notes", ShadowToast.getTextOfLatestToast());
		assertEquals(1, Notes.count("_id = ? and plain_text = ?", "" + id, "with picture"));
		assertEquals("jpeg", new String(Files.readAllBytes(new File(notesDir, id + "/a.jpg").toPath())));
	}
}
