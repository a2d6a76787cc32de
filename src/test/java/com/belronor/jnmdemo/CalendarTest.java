/*
 * These tests drive CalendarActivity's month grid and read what each day cell draws by handing it
 * a Canvas subclass that records drawText strings. shown() forces a 480×800 measure and layout on
 * the decor view, then draws the grid once; day() redraws a single cell into a fresh recorder. The
 * first test seeds notes in the current month and taps a day to reach search. The second switches
 * the settings row's list to "calendar" and follows the save hand-off from edit_screen.
 */
package com.belronor.jnmdemo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The month's cells count the notes of their day; a tapped day opens its notes; the edit hand-off. */
@RunWith(RobolectricTestRunner.class)
// the counts are checked in the second calendar of the JVM, after Cell's class has loaded in another app
@org.junit.FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING)
public class CalendarTest {

	/** A canvas that keeps the texts drawn on it. */
	static class Texts extends Canvas {
		/**
		 * The strings are kept in drawing order, so an assertion on the list checks the order of
		 * the cell's texts too.
		 */
		final List<String> drawn = new ArrayList<String>();

		Texts() {
			// The backing bitmap matches the 480×800 layout used in shown(), giving the canvas a
			// real target.
			super(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			// Only the text is recorded; nothing is painted.
			drawn.add(text);
		}
	}

	static CalendarActivity.MonthView shown(CalendarActivity a) {
		View root = a.getWindow().getDecorView();
		// Exact measure specs pin the window to 480×800, independent of the emulated screen.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		// The content frame's first child is the activity's own root view. Index 1 of that root is
		// cast to MonthView, so the cast depends on the layout's child order.
		ViewGroup content = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		CalendarActivity.MonthView grid = (CalendarActivity.MonthView) content.getChildAt(1);
		// The whole grid is drawn once before any cell is read, as it would be on screen.
		grid.draw(new Texts());
		return grid;
	}

	static List<String> day(CalendarActivity.MonthView grid, int d) {
		Texts t = new Texts();
		// Cells are indexed from 0, so day d is cells[d - 1]; for example, day 3 is cells[2].
		grid.cells[d - 1].draw(t);
		return t.drawn;
	}

	@Test
	public void monthCountsNotesOfTwoDaysAndTapOpensTheDay() {
		Calendar now = Calendar.getInstance();
		// This builds the current yyyyMM, with Locale.US keeping ASCII digits; for example, March
		// 2025 gives "202503".
		String month = String.format(Locale.US, "%04d%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
		Notes.add("one", month + "03", "todo", "extra2");
		Notes.add("two", month + "03", "none", "extra2");
		Notes.add("three", month + "05", "none", "extra2");
		// The same month and day a year earlier must not be counted on day 5.
		Notes.add("last year", (now.get(Calendar.YEAR) - 1) + month.substring(4) + "05", "none", "extra2");

		CalendarActivity a = Robolectric.buildActivity(CalendarActivity.class, ListsTest.blank(CalendarActivity.class)).setup().get();
		CalendarActivity.MonthView grid = shown(a);
		assertEquals("[2 Notes, 3, 1 ToDo]", day(grid, 3).toString());
		// A day without notes draws only its number.
		assertEquals("[4]", day(grid, 4).toString());
		assertEquals("[1 Notes, 5]", day(grid, 5).toString());

		Rect r = grid.cells[2].getBound();
		// Only an ACTION_UP at the centre of day 3's bounds is sent.
		grid.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(search.class.getName(), open.getComponent().getClassName());
		// search receives the tapped day as yyyyMMdd.
		assertEquals(month + "03", open.getStringExtra("date_search_from"));
		search s = Robolectric.buildActivity(search.class, open).setup().get();
		// The search list shows the two notes of day 3.
		assertEquals(2, s.getListAdapter().getCount());
	}

	@Test
	public void editedNoteReachesTableThroughTheCalendar() {
		ContentValues v = new ContentValues();
		v.put("list", "calendar");
		// Settings row 1 holds the list choice that decides which screen edit_screen hands off to.
		Notes.db().update("tbl_settings", v, "_id=?", new String[] { "1" });
		long id = Notes.add("before", "20240103", "none", "extra2");
		edit_screen e = ListsTest.edit(id, "before");
		((EditText) e.findViewById(R.id.EditText012)).setText("after");
		shadowOf(e).clickMenuItem(R.id.save_it);
		Intent handoff = shadowOf(e).getNextStartedActivity();
		assertEquals(CalendarActivity.class.getName(), handoff.getComponent().getClassName());

		CalendarActivity a = Robolectric.buildActivity(CalendarActivity.class, handoff).setup().get();
		// The edited text is found in the row once the hand-off screen has been created.
		assertEquals(1, Notes.count("_id=? AND country_name LIKE '%after%'", Long.toString(id)));
		shown(a); // the month still draws
	}
}
