package com.belronor.jnmdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Date, stars, ToDo, category, GPS position and chart point of a new note. */
@RunWith(RobolectricTestRunner.class)
public class NoteDetailsTest {

	/**
	 * Every step reads this right after the action that opens the next dialog, so calls must
	 * follow the order the dialogs appear in.
	 */
	private static Dialog latest() {
		return ShadowDialog.getLatestDialog();
	}

	private static void click(Dialog d, int button) {
		((AlertDialog) d).getButton(button).performClick();
		// Idling runs the work the button posted, such as opening the next dialog or updating
		// fields, before the test goes on.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static void pick(Dialog d, int item) {
		((AlertDialog) d).getListView().performItemClick(null, item, item);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * Stores the category list in extra5 of the settings row with _id 1, entries split by ", " and
	 * the first carrying a colour prefix.
	 */
	private static void categories(String list) {
		ContentValues v = new ContentValues();
		v.put("extra5", list);
		Notes.db().update("tbl_settings", v, "_id=?", new String[] { "1" });
	}

	@Test
	public void pickedDetailsAreSavedWithTheNote() {
		start_screen1 a = Robolectric.buildActivity(start_screen1.class).setup().get();
		((EditText) a.findViewById(R.id.EditText01)).setText("dentist");
		a.findViewById(R.id.TextView_Main).performClick();
		((DatePickerDialog) latest()).updateDate(2020, 0, 5);
		click(latest(), DialogInterface.BUTTON_POSITIVE);
		((TimePickerDialog) latest()).updateTime(14, 30);
		click(latest(), DialogInterface.BUTTON_POSITIVE);
		// Two clicks leave the star count at "2", as column 4 checks below.
		shadowOf(a).clickMenuItem(R.id.star_it);
		shadowOf(a).clickMenuItem(R.id.star_it);
		shadowOf(a).clickMenuItem(R.id.todo_mark);
		// With no categories stored yet, the item only shows a toast instead of a list.
		shadowOf(a).clickMenuItem(R.id.category);
		assertEquals("No Category", ShadowToast.getTextOfLatestToast());
		categories("#FF0000Work, Home");
		shadowOf(a).clickMenuItem(R.id.category);
		// The list shows the name without its "#FF0000" prefix, while column 11 below keeps the
		// prefix.
		assertEquals("Work", ((AlertDialog) latest()).getListView().getItemAtPosition(0).toString());
		pick(latest(), 0);
		assertEquals("Category Work", ((TextView) a.findViewById(R.id.categories)).getText().toString());
		shadowOf(a).clickMenuItem(R.id.save_it);

		// Reads the first row, which is the note just saved.
		Cursor c = Notes.db().query("tbl_main", null, null, null, null, null, null);
		c.moveToFirst();
		// 14:30 is shown in 12-hour form as "2:30 PM"; the raw date is yyyymmdd as an int,
		// 2020*10000 + 1*100 + 5 = 20200105.
		assertEquals("2020, Jan 05, 2:30 PM", c.getString(1));
		assertEquals(20200105, c.getInt(2));
		assertEquals("2", c.getString(4));
		assertEquals("todo", c.getString(9));
		assertEquals("#FF0000Work", c.getString(11));
		c.close();
	}

	@Test
	public void gpsFixIsAppendedInTheTickedFormats() {
		start_screen1 a = Robolectric.buildActivity(start_screen1.class).setup().get();
		EditText text = (EditText) a.findViewById(R.id.EditText01);
		text.setText("here");
		shadowOf(a).clickMenuItem(R.id.gps);
		Dialog formats = latest();
		// Item 0 is never clicked here, yet the decimal line checked below still appears.
		pick(formats, 1); // minutes
		pick(formats, 2); // seconds
		click(formats, DialogInterface.BUTTON_POSITIVE);

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.8584);
		fix.setLongitude(2.2945);
		fix.setTime(System.currentTimeMillis());
		// The shadow hands the fix to the registered listeners, and idling runs whatever they post
		// to the main thread.
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(android.os.Looper.getMainLooper()).idle();

		String s = text.getText().toString();
		// The position lines are added after the existing text rather than replacing it.
		assertTrue(s, s.startsWith("here"));
		assertTrue(s, s.contains("GPS latitude: 48.8584, GPS longitude: 2.2945\n"));
		// The expected parts come from Location.convert, so they match the platform's own
		// degrees:minutes and degrees:minutes:seconds formatting.
		assertTrue(s, s.contains("GPS latitude minutes: " + Location.convert(48.8584, Location.FORMAT_MINUTES)
				+ ", GPS longitude minutes: " + Location.convert(2.2945, Location.FORMAT_MINUTES) + "\n"));
		assertTrue(s, s.contains("GPS latitude seconds: " + Location.convert(48.8584, Location.FORMAT_SECONDS)
				+ ", GPS longitude seconds: " + Location.convert(2.2945, Location.FORMAT_SECONDS)));
	}

	@Test
	public void chartPointInsertsValueAndUnit() {
		start_screen1 a = Robolectric.buildActivity(start_screen1.class).setup().get();
		EditText text = (EditText) a.findViewById(R.id.EditText01);
		shadowOf(a).clickMenuItem(R.id.chart_point);
		// With no rows in tbl_settings1, the menu shows an alert with this message instead of a
		// chart list.
		assertEquals("No Charts defined", shadowOf((AlertDialog) latest()).getMessage().toString());

		ContentValues chart = new ContentValues();
		chart.put("txt12", "weight");
		chart.put("txt13", "kg");
		Notes.db().insert("tbl_settings1", null, chart);
		// Runs the same dialog twice: "70" is inserted, and the empty value is refused with a
		// toast and leaves the text unchanged.
		for (String value : new String[] { "70", "" }) {
			shadowOf(a).clickMenuItem(R.id.chart_point);
			pick(latest(), 0);
			((EditText) latest().findViewById(R.id.chart_point)).setText(value);
			click(latest(), DialogInterface.BUTTON_POSITIVE);
		}
		// The value and unit are wrapped in « and » with a space on each side; they appear only
		// once because the empty pass added nothing.
		assertEquals(" \u00ab70 kg\u00bb ", text.getText().toString());
		assertEquals("Empty point not saved", ShadowToast.getTextOfLatestToast());
	}
}
