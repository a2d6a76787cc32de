/*
 * Shows one month as a grid of day cells under a header with previous and next buttons, and a
 * tapped day opens search limited to that date. onCreate first lets ListStart.handle apply any
 * save or delete handed on in the extras, then points Cell at the database and builds the layout.
 * show_month moves the Calendar, which always stays on day 1, and drops the cells.
 * MonthView.onDraw then rebuilds them for the current month and view size. onSizeChanged drops
 * them the same way, and a lifted touch is matched against the cells to pick the day.
 */
package com.belronor.jnmdemo;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The month as a grid of Cells (each counts its day's notes and ToDos); a tapped day opens its notes
 * in search.
 */
public class CalendarActivity extends Activity {
	// drawn by Cell after the note and ToDo counts
	static String n = "";
	static String t = "";
	private Calendar month;
	private TextView month_name;
	private MonthView grid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so a note stored or deleted by the extras is already in the
		// database when the month is first drawn.
		ListStart.handle(this);
		super.onCreate(savedInstanceState);
		setTitle(getText(R.string.app_name));
		// The leading space separates the label from the count Cell draws in front of it.
		n = " " + getText(R.string.notes);
		t = " " + getText(R.string.to_do);
		// Cell's database opened when its class loaded may be another app's (a new one per test)
		Cell.db1 = openOrCreateDatabase("jnmd.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		month = Calendar.getInstance();
		// Day 1 makes DAY_OF_WEEK give the month's first weekday. It also keeps adding months from
		// clamping: from day 31, one month on would land on the 28th or 29th, and that day would
		// then stick.
		month.set(Calendar.DAY_OF_MONTH, 1);

		Button prev = new Button(this);
		prev.setText("<");
		prev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				show_month(-1);
			}
		});
		Button next = new Button(this);
		next.setText(">");
		next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				show_month(1);
			}
		});
		month_name = new TextView(this);
		month_name.setGravity(Gravity.CENTER);
		LinearLayout head = new LinearLayout(this);
		head.addView(prev);
		head.addView(month_name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		head.addView(next);
		grid = new MonthView();
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(head);
		root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		// A step of 0 only fills the header and the grid for the current month.
		show_month(0);
	}

	// 1 in portrait, 2 in landscape
	static int orient() {
		return MyApplication.getAppContext().getResources().getConfiguration().orientation;
	}

	private void show_month(int by) {
		month.add(Calendar.MONTH, by);
		// The default locale gives the full month name and a four-digit year.
		month_name.setText(new SimpleDateFormat("MMMM yyyy").format(month.getTime()));
		// A null grid makes the next onDraw lay out the new month's length and first weekday.
		grid.cells = null;
		grid.invalidate();
	}

	private void open_day(int day) {
		// MONTH is zero-based, hence +1. Month index 2 and day 5 give "03" and "05" after the
		// year, and Locale.US keeps the digits ASCII.
		String date = String.format(Locale.US, "%04d%02d%02d", month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1, day);
		Intent i = new Intent(this, search.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Equal from and to bounds confine the search to that one day; the other search fields are
		// passed empty.
		i.putExtra("date_search_from", date);
		i.putExtra("date_search_to", date);
		i.putExtra("search_it1", "");
		i.putExtra("todo", "");
		i.putExtra("stars_it", "");
		i.putExtra("cat_it", "");
		i.putExtra("blank", "blank");
		startActivity(i);
	}

	class MonthView extends View {
		Cell[] cells;
		Paint head_paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		MonthView() {
			super(CalendarActivity.this);
			head_paint.setTextSize(Cell.text_size() + 5);
			head_paint.setTextAlign(Paint.Align.CENTER);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Cell gets the shown year and month before any cell is built or drawn.
			Cell.set_year(month.get(Calendar.YEAR));
			Cell.set_month(month.get(Calendar.MONTH));
			int w = getWidth() / 7;
			// Reserves two header text heights for the weekday names, which sit at two thirds of
			// that band.
			int top = (int) (head_paint.getTextSize() * 2);
			if (cells == null) {
				int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
				// Column of day 1, counted from the locale's first weekday. With Monday (2) first
				// and a month starting on Sunday (1), (1 - 2 + 7) % 7 = 6, the last column; the +7
				// keeps the result non-negative.
				int first = (month.get(Calendar.DAY_OF_WEEK) - month.getFirstDayOfWeek() + 7) % 7;
				// Six rows always fit: 31 days starting in column 6 end in row (6 + 30) / 7 = 5.
				int h = (getHeight() - top) / 6;
				cells = new Cell[days];
				for (int d = 0; d < days; d++) {
					// Day d+1 sits at column (first + d) % 7 and row (first + d) / 7. With first =
					// 6, day 2 (d = 1) goes to column 0 of row 1.
					int x = (first + d) % 7 * w;
					int y = top + (first + d) / 7 * h;
					cells[d] = new Cell(d + 1, new Rect(x, y, x + w, y + h), Cell.text_size());
				}
			}
			// names of the week days above the grid
			String[] names = new DateFormatSymbols().getShortWeekdays();
			for (int c = 0; c < 7; c++) {
				// getShortWeekdays is indexed by the Calendar constants 1 to 7. With Monday (2)
				// first, c = 0 picks (1 + 0) % 7 + 1 = 2, Monday, and c = 6 wraps to 1, Sunday.
				canvas.drawText(names[(month.getFirstDayOfWeek() - 1 + c) % 7 + 1], c * w + w / 2, top * 2 / 3, head_paint);
			}
			for (int d = 0; d < cells.length; d++) {
				cells[d].draw(canvas);
			}
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			// The cells hold pixel rectangles, so a new size forces them to be rebuilt at the next
			// draw.
			cells = null;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Only a lifted finger opens a day, and touches before the first draw (cells still
			// null) are ignored. Returning true keeps the ACTION_UP coming after the ACTION_DOWN.
			if (event.getAction() == MotionEvent.ACTION_UP && cells != null) {
				for (int d = 0; d < cells.length; d++) {
					if (cells[d].hitTest((int) event.getX(), (int) event.getY())) {
						open_day(cells[d].getDayOfMonth());
					}
				}
			}
			return true;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_search_results, menu);
		// they act on a list of notes, which this screen has not
		menu.findItem(R.id.export_selection).setVisible(false);
		menu.findItem(R.id.delete_selection).setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i = null;
		// Options starts its screen and finishes this one, returning without the extras. Every
		// other known item opens its screen with CLEAR_TOP and "blank", and an unknown id starts
		// nothing.
		switch (item.getItemId()) {
		case R.id.tablet:
			i = new Intent(this, tablet.class);
			break;
		case R.id.journal:
			i = new Intent(this, DBAdapterTest.class);
			break;
		case R.id.todo_go:
			i = new Intent(this, Todo.class);
			break;
		case R.id.start_screen:
			i = new Intent(this, start_screen1.class);
			break;
		case R.id.Options:
			startActivity(new Intent(this, options.class));
			finish();
			return true;
		}
		if (i != null) {
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("blank", "blank");
			startActivity(i);
		}
		return true;
	}
}
