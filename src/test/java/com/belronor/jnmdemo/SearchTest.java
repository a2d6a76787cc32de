package com.belronor.jnmdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** search_screen's filters, the results, "Add note", and deleting the selection. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * Overwrites the "5" stars that Notes.add stores with the given count.
	 */
	private static long note(String text, String date, String todo, String cat, int stars) {
		long id = Notes.add(text, date, todo, cat);
		ContentValues v = new ContentValues();
		v.put("num_stars", stars);
		Notes.db().update("tbl_main", v, "_id=?", new String[] { "" + id });
		return id;
	}

	private static search results(Intent i) {
		return Robolectric.buildActivity(search.class, i).setup().get();
	}

	@Test
	public void filtersCombineAndTheHitIsHighlightedAndOpens() {
		ContentValues v = new ContentValues();
		v.put("extra5", "#FF0000Work, Home");
		Notes.db().update("tbl_settings", v, "_id=?", new String[] { "1" });
		long hit = note("Buy milk", "20240105", "todo", "#FF0000Work", 1);
		note("Buy milk later", "20240105", "none", "#FF0000Work", 1); // not ToDo
		note("milk old", "20231201", "todo", "#FF0000Work", 1); // before the range
		note("Buy milk", "20240106", "todo", "Home", 1); // other category
		note("milk", "20240107", "todo", "#FF0000Work", 5); // no stars
		note("bread", "20240107", "todo", "#FF0000Work", 1); // other text

		search_screen s = Robolectric.buildActivity(search_screen.class).setup().get();
		((EditText) s.findViewById(R.id.EditText01)).setText("milk");
		s.findViewById(R.id.search_check_button).performClick();
		s.findViewById(R.id.any_star_rating).performClick();
		// Only notes with stars value 1 pass; the note stored with 5 is left out.
		s.findViewById(R.id.one_star).performClick();
		((LinearLayout) s.findViewById(R.id.ll)).getChildAt(0).performClick(); // Work
		s.findViewById(R.id.pickDate).performClick();
		DatePickerDialog from = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The start date is 2024-01-01 (month 0 is January), which excludes the 20231201 note.
		from.updateDate(2024, 0, 1);
		from.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		s.findViewById(R.id.Button02).performClick();

		search r = results(shadowOf(s).getNextStartedActivity());
		ListView lv = r.getListView();
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals(hit, lv.getAdapter().getItemId(0));
		View row = lv.getAdapter().getView(0, null, lv);
		Spanned shown = (Spanned) ((TextView) row.findViewById(R.id.text1)).getText();
		BackgroundColorSpan[] marks = shown.getSpans(0, shown.length(), BackgroundColorSpan.class);
		// A single span, because "Buy milk" contains the term once.
		assertEquals(1, marks.length);
		assertEquals("milk", shown.subSequence(shown.getSpanStart(marks[0]), shown.getSpanEnd(marks[0])).toString());
		lv.performItemClick(row, 0, hit);
		Intent open = shadowOf(r).getNextStartedActivity();
		assertEquals(read_note.class.getName(), open.getComponent().getClassName());
		assertEquals("" + hit, open.getStringExtra("record_number"));
		// The search term travels on to read_note as the highlight.
		assertEquals("milk", open.getStringExtra("highlight"));

		// Copies the result intent with the text set to "zzz", so nothing matches and the add
		// button shows.
		search none = results(new Intent(r.getIntent()).putExtra("search_it1", "zzz"));
		assertEquals(View.VISIBLE, none.findViewById(R.id.add_note).getVisibility());
		none.findViewById(R.id.add_note).performClick();
		assertEquals(start_screen1.class.getName(), shadowOf(none).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void deleteSelectionRemovesRowsFoldersAndAlarms() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		long[] trips = { Notes.add("trip one", "20240101", "none", "extra2"), Notes.add("trip two", "20240102", "none", "extra2") };
		Notes.add("stay", "20240103", "none", "extra2");
		for (long id : trips) {
			File dir = new File(Environment.getExternalStorageDirectory(), "JournalNotesDemo/notes/" + id);
			dir.mkdirs();
			java.nio.file.Files.write(new File(dir, "a.jpg").toPath(), new byte[] { 1 });
			// One alarm per note, with the note id as request code and AlarmReceiver as target;
			// none may remain after the delete.
			am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000, PendingIntent.getBroadcast(app, (int) id,
					new Intent(app, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		search r = results(new Intent(app, search.class).putExtra("date_search_from", "0").putExtra("date_search_to", "99999999")
				.putExtra("search_it1", "trip").putExtra("todo", "").putExtra("stars_it", "").putExtra("cat_it", ""));
		shadowOf(r).clickMenuItem(R.id.delete_selection);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, Notes.count("plain_text LIKE 'trip%'"));
		// Only "stay" is left.
		assertEquals(1, Notes.count(null));
		for (long id : trips)
			assertFalse(new File(Environment.getExternalStorageDirectory(), "JournalNotesDemo/notes/" + id).exists());
		assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
		// After deleting, search starts the DBAdapterTest class.
		assertEquals(DBAdapterTest.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
	}
}
