/*
 * Reads the first rows of tbl_settings and tbl_settings1 into the widgets once, in onCreate, and
 * writes them back only when Save is pressed, so leaving the screen discards any edits. Each
 * colour button keeps its stored value in its tag, and an untouched colour is written back as it
 * was read, marker names included. Adding a chart inserts a row at once and rebuilds the chart
 * list from the table. One database handle, opened in onCreate, serves every method until
 * onDestroy closes it.
 */
package com.belronor.jnmdemo;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Settings screen. It edits the first row of tbl_settings (1 text size, 2 password, 3 lock state,
 * 4 list to open, 5 audio recorder, 6 background, 7 text, 8 bar colour, 9 categories, 10 highlight
 * colour) and of tbl_settings1 (9 clock), adds charts as further tbl_settings1 rows (12 name,
 * 13 unit, 14 colour), and opens the backup, restore, import and sync screens. Colours are
 * stored as "#RRGGBB" for Color.parseColor.
 */
public class options extends Activity {
	private SQLiteDatabase db;
	private EditText text_size, password, categories, chart_name, chart_unit;
	private CheckBox lock, recorder, clock;
	private RadioGroup list;
	private TextView chart_list;
	private Button col_bk, col_txt, col_line, col_highlight, chart_color;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.options);
		setTitle(getText(R.string.opt_title).toString() + " - " + getText(R.string.app_name).toString());
		db = openOrCreateDatabase("jnmd.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);

		text_size = (EditText) findViewById(R.id.opt_text_size);
		password = (EditText) findViewById(R.id.opt_password);
		lock = (CheckBox) findViewById(R.id.opt_lock);
		list = (RadioGroup) findViewById(R.id.opt_list);
		recorder = (CheckBox) findViewById(R.id.opt_recorder);
		clock = (CheckBox) findViewById(R.id.opt_clock);
		categories = (EditText) findViewById(R.id.opt_categories);
		chart_list = (TextView) findViewById(R.id.opt_chart_list);
		chart_name = (EditText) findViewById(R.id.opt_chart_name);
		chart_unit = (EditText) findViewById(R.id.opt_chart_unit);

		// moveToPosition(0) on an empty tbl_settings leaves no current row, so the reads below
		// would throw; a first row must exist.
		Cursor cur5 = db.query("tbl_settings", null, null, null, null, null, null);
		cur5.moveToPosition(0);
		// A stored 14 shows as "14.0", which save parses back with Float.parseFloat.
		text_size.setText(String.valueOf(cur5.getFloat(1)));
		password.setText(cur5.getString(2));
		lock.setChecked("locked".equals(cur5.getString(3)));
		String start = cur5.getString(4);
		// Any value other than the three names, null included, selects the journal button, and
		// save then stores "journal".
		if ("todo".equals(start)) list.check(R.id.opt_todo);
		else if ("calendar".equals(start)) list.check(R.id.opt_calendar);
		else if ("tablet".equals(start)) list.check(R.id.opt_tablet);
		else list.check(R.id.opt_journal);
		// "extra1" stands for the unticked recorder; start_screen1 compares this column with
		// "app".
		recorder.setChecked("app".equals(cur5.getString(5)));
		col_bk = colourButton(R.id.opt_col_bk, cur5.getString(6), R.color.notes_background);
		col_txt = colourButton(R.id.opt_col_txt, cur5.getString(7), R.color.notes_text);
		col_line = colourButton(R.id.opt_col_bar, cur5.getString(8), R.color.bar);
		String cats = cur5.getString(9);
		// "extra5" marks no categories; it shows as an empty field, and save writes it back when
		// the field is left blank.
		categories.setText(cats == null || cats.equals("extra5") ? "" : cats);
		col_highlight = colourButton(R.id.opt_col_high, cur5.getString(10), R.color.highlight);
		cur5.close();

		Cursor cur_s1 = db.query("tbl_settings1", null, null, null, null, null, null);
		cur_s1.moveToPosition(0);
		// Only "24" ticks the box; save writes "24" or "pm", so a null or any other value becomes
		// "pm" on the next save.
		clock.setChecked("24".equals(cur_s1.getString(9)));
		cur_s1.close();

		// Charts default to "#0000FF"; the black resource is used only if the tag cannot be
		// parsed.
		chart_color = colourButton(R.id.opt_chart_color, "#0000FF", R.color.black);
		showCharts();

		View.OnClickListener go = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.opt_save:
					save();
					break;
				case R.id.opt_add_chart:
					addChart();
					break;
				case R.id.opt_backup:
					startActivity(new Intent(options.this, backup.class));
					break;
				case R.id.opt_restore_txt:
					// ImpExp and txt_from_file come back by starting options anew
					startActivity(new Intent(options.this, ImpExp.class));
					finish();
					break;
				case R.id.opt_import_txt:
					startActivity(new Intent(options.this, txt_from_file.class));
					finish();
					break;
				case R.id.opt_gdocs_import:
					startActivity(new Intent(options.this, gdocs_import.class));
					break;
				case R.id.opt_gdrive_backup:
					startActivity(new Intent(options.this, gdrive_backup.class));
					break;
				case R.id.opt_gdrive_restore:
					startActivity(new Intent(options.this, gdrive_restore.class));
					break;
				case R.id.opt_wifi:
					startActivity(new Intent(options.this, wifi_server.class));
					break;
				}
			}
		};
		// Every button shares the one listener above, which picks the action by view id.
		int[] ids = { R.id.opt_save, R.id.opt_add_chart, R.id.opt_backup, R.id.opt_restore_txt, R.id.opt_import_txt,
				R.id.opt_gdocs_import, R.id.opt_gdrive_backup, R.id.opt_gdrive_restore, R.id.opt_wifi };
		for (int id : ids) findViewById(id).setOnClickListener(go);
	}

	/**
	 * The button shows the colour and keeps the stored value as its tag; a colour picked replaces
	 * the tag with "#RRGGBB".
	 */
	private Button colourButton(int id, String value, final int default_colour) {
		final Button b = (Button) findViewById(id);
		b.setTag(value);
		paint(b, colour(b, default_colour));
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The picker opens on the button's current colour, so a second pick starts from
				// the first.
				new AmbilWarnaDialog(options.this, colour(b, default_colour), new AmbilWarnaDialog.OnAmbilWarnaListener() {
					public void onCancel(AmbilWarnaDialog dialog) {
					}

					public void onOk(AmbilWarnaDialog dialog, int color) {
						// Masking drops the alpha byte and %06X pads to six digits: 0xFF00A0B0
						// becomes "#00A0B0".
						b.setTag(String.format("#%06X", 0xFFFFFF & color));
						paint(b, color);
					}
				}).show();
			}
		});
		return b;
	}

	/**
	 * Shows the colour on the button, with dark text on a light colour and light text on a dark one.
	 */
	private static void paint(Button b, int color) {
		b.setBackgroundColor(color);
		// Weighted sum of the channels, scaled by 1000 and compared with 140000, a brightness of
		// 140: white gives 255000 and black text, pure blue gives 29070 and white text.
		b.setTextColor(Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114 > 140000 ? Color.BLACK : Color.WHITE);
	}

	/**
	 * A stored name such as "extra2" (or none) stands for the default colour.
	 */
	private int colour(Button b, int default_colour) {
		try {
			// A null tag or a marker name makes parseColor throw, and the catch falls back to the
			// resource colour, which must itself parse.
			return Color.parseColor((String) b.getTag());
		} catch (Exception e) {
			return Color.parseColor(getText(default_colour).toString());
		}
	}

	private void save() {
		ContentValues values = new ContentValues();
		try {
			// A size that does not parse, such as "12a", is left out of values, so the update
			// keeps the stored size.
			values.put("text_size", Float.parseFloat(text_size.getText().toString()));
		} catch (NumberFormatException e) {
		}
		values.put("password", password.getText().toString());
		values.put("lock", lock.isChecked() ? "locked" : "unlocked");
		int checked = list.getCheckedRadioButtonId();
		if (checked == R.id.opt_todo) values.put("list", "todo");
		else if (checked == R.id.opt_calendar) values.put("list", "calendar");
		else if (checked == R.id.opt_tablet) values.put("list", "tablet");
		else values.put("list", "journal");
		values.put("extra1", recorder.isChecked() ? "app" : "extra1");
		values.put("extra2", (String) col_bk.getTag());
		values.put("extra3", (String) col_txt.getTag());
		values.put("extra4", (String) col_line.getTag());
		String cats = categories.getText().toString().trim();
		values.put("extra5", cats.equals("") ? "extra5" : cats);
		values.put("extra6", (String) col_highlight.getTag());
		// Only the row with _id 1 is written, while onCreate read whichever row the cursor
		// returned first.
		db.update("tbl_settings", values, "_id=?", new String[] { "1" });

		ContentValues values1 = new ContentValues();
		values1.put("txt9", clock.isChecked() ? "24" : "pm");
		db.update("tbl_settings1", values1, "_id=?", new String[] { "1" });
		Toast.makeText(this, R.string.opt_saved, Toast.LENGTH_SHORT).show();
	}

	private void addChart() {
		String name = chart_name.getText().toString().trim();
		// A blank name adds nothing; the unit may be empty.
		if (name.equals("")) {
			Toast.makeText(this, R.string.Please_add_chart, Toast.LENGTH_SHORT).show();
			return;
		}
		ContentValues values = new ContentValues();
		values.put("txt12", name);
		values.put("txt13", chart_unit.getText().toString().trim());
		values.put("txt14", (String) chart_color.getTag());
		// Each chart is a new row holding only txt12 to txt14; the colour is "#0000FF" unless one
		// was picked.
		db.insert("tbl_settings1", null, values);
		chart_name.setText("");
		chart_unit.setText("");
		showCharts();
	}

	private void showCharts() {
		// Rows without a chart name are skipped.
		Cursor cur1c = db.query("tbl_settings1", null, "txt12 is not null", null, null, null, null);
		cur1c.moveToPosition(0);
		String text = "";
		while (!cur1c.isAfterLast()) {
			// One line per chart, for example "Weight (kg)"; a chart saved with no unit shows
			// "Weight ()".
			text = text + cur1c.getString(12) + " (" + cur1c.getString(13) + ")\n";
			cur1c.moveToNext();
		}
		cur1c.close();
		chart_list.setText(text);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		db.close();
	}
}
