package com.belronor.jnmdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The journal, the ToDo list, and the edit hand-off and the delete through the list screen. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

	/**
	 * Intent for a list screen, with the "blank" extra set to "blank".
	 */
	static Intent blank(Class<?> c) {
		return new Intent(RuntimeEnvironment.getApplication(), c).putExtra("blank", "blank");
	}

	/**
	 * Builds a fresh row view from the adapter; the null convertView means none is reused.
	 */
	static View row(ListView lv, int pos) {
		return lv.getAdapter().getView(pos, null, lv);
	}

	/** edit_screen opened for a note as read_note's edit item opens it. */
	static edit_screen edit(long id, String text) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), edit_screen.class);
		i.putExtra("record_number", Long.toString(id));
		i.putExtra("edit_text", text);
		i.putExtra("date_it", "2024, Jan 03, 9:00 AM");
		i.putExtra("stars_number", "5");
		i.putExtra("todo", "none");
		i.putExtra("from", "read");
		return Robolectric.buildActivity(edit_screen.class, i).setup().get();
	}

	@Test
	public void journalShowsNotesNewestFirstAndTapOpensTheNote() {
		// The newer note is inserted first, so the order checked below comes from the dates, not
		// the ids.
		long newer = Notes.add("<p>newer</p>", "20240105", "none", "extra2");
		long older = Notes.add("<p>older</p>", "20240103", "none", "extra2");
		DBAdapterTest a = Robolectric.buildActivity(DBAdapterTest.class, blank(DBAdapterTest.class)).setup().get();
		ListView lv = a.getListView();
		ListAdapter ad = lv.getAdapter();
		assertEquals(2, ad.getCount());
		assertEquals(newer, ad.getItemId(0));
		assertEquals(older, ad.getItemId(1));

		View v = row(lv, 1);
		// The row shows the text without its <p> markup.
		assertEquals("older", ((TextView) v.findViewById(R.id.text1)).getText().toString().trim());
		lv.performItemClick(v, 1, older);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(read_note.class.getName(), open.getComponent().getClassName());
		assertEquals(Long.toString(older), open.getStringExtra("record_number"));
		// The date handed to read_note is the same formatted text the row shows in text0.
		assertEquals(((TextView) v.findViewById(R.id.text0)).getText().toString(), open.getStringExtra("date_it"));
		assertTrue(open.getStringExtra("date_it").contains("3 Jan"));
		assertEquals("5", open.getStringExtra("stars_number"));
		// keyName1 carries the stored markup unchanged.
		assertEquals("<p>older</p>", open.getStringExtra("keyName1"));
		org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.export_selection).isVisible()); // no search to export
	}

	@Test
	public void todoListShowsOnlyToDoNotesAndIconToggles() {
		Notes.add("plain", "20240105", "none", "extra2");
		long todo = Notes.add("buy milk", "20240103", "todo", "extra2");
		Todo a = Robolectric.buildActivity(Todo.class, blank(Todo.class)).setup().get();
		ListView lv = a.getListView();
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals(todo, lv.getAdapter().getItemId(0));

		View icon = row(lv, 0).findViewById(R.id.img_todo);
		icon.performClick();
		assertEquals(1, Notes.count("_id=? AND todo='done'", Long.toString(todo)));
		icon.performClick();
		assertEquals(1, Notes.count("_id=? AND todo='todo'", Long.toString(todo)));
	}

	@Test
	public void editedNoteReachesTableThroughTheListScreen() {
		long id = Notes.add("before", "20240103", "none", "extra2");
		edit_screen e = edit(id, "before");
		((EditText) e.findViewById(R.id.EditText012)).setText("after");
		shadowOf(e).clickMenuItem(R.id.save_it);
		Intent handoff = shadowOf(e).getNextStartedActivity();
		assertEquals(DBAdapterTest.class.getName(), handoff.getComponent().getClassName()); // settings: journal
		assertEquals(0, Notes.count("plain_text LIKE 'after%'")); // the list screen stores it, not the editor

		DBAdapterTest list = Robolectric.buildActivity(DBAdapterTest.class, handoff).setup().get();
		// After the hand-off, the row with the same id has the new text in plain_text and
		// country_name and keeps its date 20240103.
		assertEquals(1, Notes.count("_id=? AND plain_text LIKE 'after%' AND country_name LIKE '%after%' AND timestamp_raw=20240103",
				Long.toString(id)));
		assertEquals(1, list.getListAdapter().getCount());
	}

	@Test
	public void afternoonEditTimeSortsAfterTheMorning() {
		TimeZone was = TimeZone.getDefault();
		int offset = 15 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// Picks the offset that makes local time 15:00. For example, UTC hour 10 gives +5,
		// "GMT+05:00"; UTC hour 0 gives 15, which is over 14, so it becomes -9, "GMT-09:00".
		// Offsets stay between -9 and +14.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 14 ? offset - 24 : offset))); // 3 PM here
		try {
			String id = Long.toString(Notes.add("before", "20240103", "none", "extra2"));
			// Characters 9–10 of edit_time are read as a number that must be at least 13. A 3 PM
			// edit written as "03" would not match.
			String afternoon = "_id=? AND CAST(substr(edit_time, 9, 2) AS INTEGER) >= 13";
			edit_screen e = edit(Long.parseLong(id), "before");
			shadowOf(e).clickMenuItem(R.id.add_todo);
			assertEquals(1, Notes.count(afternoon, id));
			// Clears edit_time, so the second check proves that the save through the list screen
			// writes it again.
			Notes.db().execSQL("UPDATE tbl_main SET edit_time = NULL");
			shadowOf(e).clickMenuItem(R.id.save_it);
			Robolectric.buildActivity(DBAdapterTest.class, shadowOf(e).getNextStartedActivity()).setup();
			assertEquals(1, Notes.count(afternoon, id));
		} finally {
			TimeZone.setDefault(was);
		}
	}

	@SuppressWarnings("unchecked")
	@Test
	public void fileAddedInTheEditorKeepsTheNotesDate() throws Exception {
		Notes.mounted();
		java.nio.file.Files.write(new File(Environment.getExternalStorageDirectory(), "report.pdf").toPath(), "%PDF".getBytes());
		long id = Notes.add("trip", "20240103", "none", "extra2");
		edit_screen e = edit(id, "trip");
		shadowOf(e).clickMenuItem(R.id.add_file);
		AndroidFileBrowser b = Robolectric.buildActivity(AndroidFileBrowser.class, shadowOf(e).getNextStartedActivity()).setup().get();
		// Finds the browser's entry for the file at the storage root.
		int at = ((android.widget.ArrayAdapter<String>) b.getListAdapter()).getPosition("/report.pdf");
		b.getListView().performItemClick(null, at, at);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Insert
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The browser returns to edit_screen with the file, and the save from there goes through
		// the list screen.
		edit_screen again = Robolectric.buildActivity(edit_screen.class, shadowOf(b).getNextStartedActivity()).setup().get();
		shadowOf(again).clickMenuItem(R.id.save_it);
		Robolectric.buildActivity(DBAdapterTest.class, shadowOf(again).getNextStartedActivity()).setup();
		// Adding the file sets files='file' but keeps the note's date 20240103.
		assertEquals(1, Notes.count("_id=? AND files='file' AND timestamp_raw=20240103", Long.toString(id)));
	}

	@Test
	public void deletedNoteLosesRowFolderAndAlarm() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Notes.mounted();
		long keep = Notes.add("keep", "20240105", "none", "extra2");
		long id = Notes.add("gone", "20240103", "none", "extra2");
		File dir = new File(Environment.getExternalStorageDirectory() + "/JournalNotesDemo/notes/" + id + "/");
		dir.mkdirs();
		new File(dir, "a.JPG").createNewFile();
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The alarm's request code is the note id, and its intent targets AlarmReceiver.
		PendingIntent alarm = PendingIntent.getBroadcast(app, (int) id, new Intent(app, AlarmReceiver.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000, alarm);

		edit_screen e = edit(id, "gone");
		shadowOf(e).clickMenuItem(R.id.delete_it);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent del = shadowOf(e).getNextStartedActivity();
		// Delete confirmation starts the list screen with the note id in delete_it1.
		assertEquals(Long.toString(id), del.getStringExtra("delete_it1"));

		DBAdapterTest list = Robolectric.buildActivity(DBAdapterTest.class, del).setup().get();
		assertEquals(0, Notes.count("_id=?", Long.toString(id)));
		assertEquals(1, Notes.count("_id=?", Long.toString(keep)));
		// The note's folder and its file are removed.
		assertFalse(dir.exists());
		// No alarm is left scheduled, and only the kept note remains listed.
		assertNull(shadowOf(am).getNextScheduledAlarm());
		assertEquals(1, list.getListAdapter().getCount());
	}
}
