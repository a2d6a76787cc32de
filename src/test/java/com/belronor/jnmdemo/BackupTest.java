/*
 * These tests exercise the restore paths end to end under Robolectric. Notes are written through
 * the Notes helper, and a backup file then comes from one of three sources: the backup activity, a
 * hand-written text file, or gdrive_backup's copy and zip helpers. The note table or files are
 * then wiped, and the restore screen is driven as a user would drive it. notes() snapshots
 * tbl_main in _id order, so comparing a before and an after list checks both content and order.
 * restore() walks options, then ImpExp, then the confirmation dialog, and drains the main looper
 * so the toast and the database writes are done before any assertion.
 */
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
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** SD backup restored by ImpExp, ImpExp refusing other files; gd_restore of a full backup zip. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

	private static List<String> notes() {
		// Three columns are read: the display timestamp, the raw yyyyMMdd day, and the note text,
		// which is kept in country_name. Ordering by _id keeps the list stable across a delete and
		// a restore.
		Cursor c = Notes.db().query("tbl_main", new String[] { "timestamp", "timestamp_raw", "country_name" }, null, null, null, null, "_id");
		List<String> all = new ArrayList<String>();
		while (c.moveToNext())
			all.add(c.getString(0) + "|" + c.getInt(1) + "|" + c.getString(2));
		// The cursor is closed here so repeated calls within one test do not leave cursors open.
		c.close();
		return all;
	}

	/** Opens ImpExp from options, as a user does, and restores the named file of the list. */
	private static void restore(String name) {
		// setup() runs the lifecycle up to resumed, so the restore entry exists before it is
		// clicked.
		options o = Robolectric.buildActivity(options.class).setup().get();
		o.findViewById(R.id.opt_restore_txt).performClick();
		// ImpExp is built from the exact intent options started, so it sees the same extras as in
		// the app.
		ImpExp imp = Robolectric.buildActivity(ImpExp.class, shadowOf(o).getNextStartedActivity()).setup().get();
		// Entries are listed as paths with a leading slash, so "b.txt" is matched as "/b.txt".
		// Each matching row is clicked.
		for (int i = 0; i < imp.getListAdapter().getCount(); i++)
			if (imp.getListAdapter().getItem(i).equals("/" + name))
				imp.getListView().performItemClick(null, i, i);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work posted by the positive button, so the toast and the inserted rows
		// exist before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void backupRestoresIntoAnEmptiedTable() {
		Notes.mounted();
		Notes.add("first <b>note</b>", "20240105", "none", "extra2");
		Notes.add("second note", "20240108", "none", "extra2");
		List<String> before = notes();
		// Setting up the backup activity is enough to write the backup file; no click is needed.
		Robolectric.buildActivity(backup.class).setup();
		String[] files = new File(Environment.getExternalStorageDirectory(), "JournalNotesDemo/BackupFiles").list();
		// Exactly one file is expected, so files[0] is the backup that was just written.
		assertEquals(1, files.length);

		// Emptying the table first means the restored count must be exactly 2, with no duplicates
		// beside the old rows.
		Notes.db().delete("tbl_main", null, null);
		restore(files[0]);
		assertEquals("Restored 2 Notes", ShadowToast.getTextOfLatestToast());
		// List equality also compares order, so the restored rows must come back in their original
		// _id order.
		assertEquals(before, notes());
	}

	/** Restores a backup file of the given lines; returns the yyyyMMdd stored for each note. */
	private static List<String> restoredDays(String... lines) throws Exception {
		Notes.mounted();
		File dir = new File(Environment.getExternalStorageDirectory(), "JournalNotesDemo/BackupFiles");
		dir.mkdirs();
		// The lines are joined with "\n" and a trailing "\n" is added, so the last line is
		// terminated like every other.
		Files.write(new File(dir, "b.txt").toPath(), (String.join("\n", lines) + "\n").getBytes("UTF-8"));
		restore("b.txt");
		List<String> days = new ArrayList<String>();
		for (String note : notes())
			days.add(note.split("\\|")[1]);
		return days;
	}

	@Test
	public void monthsAsTheLocalesAbbreviateThemAreRestored() throws Exception {
		// Each input line reads "yyyy, MMM dd, h:mm AM: \ttext", with the month written as that
		// locale abbreviates it. For example, "iun. 02" in 2024 must be stored as 20240602 and
		// "März 09" as 20240309, each in file order.
		assertEquals(Arrays.asList("20240401", "20240602", "20240703", "20240804", "20241205", "20240606", "20240707",
				"20240608", "20240309", "20240210", "20241011", "20241212"),
				restoredDays("2024, apr. 01, 9:00 AM: \ta", "2024, iun. 02, 9:00 AM: \tb", "2024, iul. 03, 9:00 AM: \tc",
						"2024, aug. 04, 9:00 AM: \td", "2024, dec. 05, 9:00 AM: \te", // Romanian
						"2024, juin 06, 9:00 AM: \tf", "2024, juil. 07, 9:00 AM: \tg", // French
						"2024, giu 08, 9:00 AM: \th", "2024, März 09, 9:00 AM: \ti", // Italian, German
						"2024, fev. 10, 9:00 AM: \tj", "2024, out. 11, 9:00 AM: \tk", "2024, dez. 12, 9:00 AM: \tl")); // Portuguese
	}

	@Test
	public void lastNoteWithAOneDigitDayIsRestored() throws Exception {
		// notes from the PC program are dated with a one-digit day (wifi_server's "MMM d")
		assertEquals(Arrays.asList("20240605", "20240605"),
				restoredDays("2024, Jun 5, 9:00 AM: \tfirst", "2024, Jun 5, 9:00 AM: \tlast"));
		// The toast counting 2 confirms that the final line, with its one-digit day "Jun 5" read
		// as 20240605, is restored rather than dropped.
		assertEquals("Restored 2 Notes", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void otherFileIsRefused() throws Exception {
		Notes.mounted();
		File dir = new File(Environment.getExternalStorageDirectory(), "JournalNotesDemo/BackupFiles");
		dir.mkdirs();
		// This text has none of the dated-line format of a backup.
		Files.write(new File(dir, "shopping.txt").toPath(), "milk\nbread\n".getBytes());
		restore("shopping.txt");
		assertTrue(ShadowToast.showedToast("Restore file is not a valid Journal Notes file"));
		// count(null) counts every row, so nothing at all may be inserted from a refused file.
		assertEquals(0, Notes.count(null));
	}

	@Test
	public void gdRestoreRestoresTheZipOfAFullBackup() throws Exception {
		Notes.mounted();
		Context app = RuntimeEnvironment.getApplication();
		File sd = Environment.getExternalStorageDirectory();
		// The note's id doubles as the name of its folder under notes/.
		long id = Notes.add("with picture", "20240105", "none", "extra2");
		File notesDir = new File(sd, "JournalNotesDemo/notes/");
		new File(notesDir, "" + id).mkdirs();
		Files.write(new File(notesDir, id + "/a.jpg").toPath(), "jpeg".getBytes());

		// gdrive_backup's zip step: database copy and notes folders in a dated folder, zipped beside it
		File stage = new File(sd, "JournalNotesDemo/GoogleDrive/DNM_backup_folder2024Jan05_0900/");
		stage.mkdirs();
		// The live database file is copied into the staging folder under the name the restore
		// looks for, beside the notes folders.
		Files.copy(app.getDatabasePath("jnmd.db").toPath(), new File(stage, "notes_backup.db").toPath());
		// The activity is only built, with no lifecycle run, just to reach its copyDirectory
		// method.
		Robolectric.buildActivity(gdrive_backup.class).get().copyDirectory(notesDir, stage);
		// The zip name combines two string resources with the stamp. The same name is passed to
		// gd_restore as "rfile", so the two must match.
		String rfile = app.getString(R.string.bkup) + " 2024Jan05_0900 " + app.getString(R.string.app_name) + ".zip";
		gdrive_backup.zipDirectory(stage, new File(sd, "JournalNotesDemo/GoogleDrive/" + rfile));

		// Both the row and the picture are removed, so the restore has to bring back the database
		// and the files.
		Notes.db().delete("tbl_main", null, null);
		new File(notesDir, id + "/a.jpg").delete();
		Intent i = new Intent(app, gd_restore.class).putExtra("rfile", rfile).putExtra("zips", "zips");
		gd_restore g = Robolectric.buildActivity(gd_restore.class, i).setup().get();
		// This polls at most 200 times with 50 ms sleeps, about 10 s in all, and idles the main
		// looper on each pass so posted work runs. It stops as soon as gd_restore is finishing.
		for (int n = 0; n < 200 && !g.isFinishing(); n++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("Restored 1 Notes", ShadowToast.getTextOfLatestToast());
		// The restored row keeps its original _id and text.
		assertEquals(1, Notes.count("_id = ? and plain_text = ?", "" + id, "with picture"));
		// The picture's bytes come back out of the zip unchanged.
		assertEquals("jpeg", new String(Files.readAllBytes(new File(notesDir, id + "/a.jpg").toPath())));
	}
}
