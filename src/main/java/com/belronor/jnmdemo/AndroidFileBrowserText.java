/*
 * A file picker that reads font and color settings from the local SQLite database, opens on the
 * external storage root and lets the user walk through directories in a list. When a file is
 * confirmed, its lines are joined with "<br>" and appended to the "edit_text" extra. If the
 * caller's "from" extra is "start", the result is also stored as a new tbl_main row, and then
 * edit_screen is opened. Fields shared between methods hold the current directory, the visible
 * entries, the picked file name, the built text and the incoming extras. The back key returns to
 * the editor, saves the pending text as a new note, or goes to start_screen1, depending on those
 * extras.
 */
package com.belronor.jnmdemo;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

public class AndroidFileBrowserText extends ListActivity {

	/**
	 * Fixed to RELATIVE, so each row shows the child's path with the current directory stripped
	 * off, e.g. "/Music" under "/mnt/sdcard".
	 */
	private final DISPLAYMODE mDisplayMode = DISPLAYMODE.RELATIVE;
	/**
	 * Backs the list adapter, so an index here is a list position; it also holds the
	 * current-directory and up-one-level labels.
	 */
	private ArrayList<String> mDirectoryEntries = new ArrayList<String>();
	private File mCurrentDirectory = new File("/");
	private File root;

	/**
	 * Set when a file row is clicked and forwarded as "PicFileName".
	 */
	private String FileName = "";
	/**
	 * Accumulates the caller's text plus the file's lines; built only in openFile.
	 */
	private String text = "";

	private LinearLayout bk_ad;
	private Intent pic;
	private AdView adView;
	private SQLiteDatabase db;
	/**
	 * Read from column 1 of the first tbl_settings row and applied to every list row.
	 */
	private Float fl5; // Font size
	private Bundle extras;
	private LayoutInflater mInflater;
	private String col_bk = "#EAF8F8";
	private String col_txt = "#29331A";
	private String col_line = "#95DB82";
	/**
	 * Packed ARGB values; both are replaced in onCreate before the list is first filled.
	 */
	private int currtentColor = 0xffeaf8f8; // background
	private int currtentColor_txt = 0xff29331a; // text

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Later code reads keys such as "from", "edit_text", "record_number" and "widget" from
		// this bundle.
		extras = getIntent().getExtras();
		setContentView(R.layout.main_browser);

		this.setTitle(getText(R.string.Insert_Text_From_File).toString());
		Cursor cur5; // Font size, etc.
		db = this.openOrCreateDatabase("jnmd.db",
				SQLiteDatabase.CREATE_IF_NECESSARY, null);

		// is ADS disabled
		Cursor cur_s1 = db.query("tbl_settings1", null, null, null, null, null,
				null);
		// Only the first settings row is used.
		cur_s1.moveToPosition(0);
		// A non-null column 11 marks ads as disabled, so the ad view stops loading and its
		// container is removed from the layout.
		if (!cur_s1.isNull(11)) {
			adView = (AdView) this.findViewById(R.id.adView);
			adView.stopLoading();
			bk_ad = (LinearLayout) this.findViewById(R.id.bk_ad);
			bk_ad.setVisibility(View.GONE);
		}
		cur_s1.close();

		// get bk and text colors
		cur5 = db.query("tbl_settings", null, null, null, null, null, null);

		cur5.moveToPosition(0);

		fl5 = cur5.getFloat(1);

		// Three cases: null or "extra1" uses the resource default, and anything else is parsed as
		// a color string, e.g. "#EAF8F8" gives 0xFFEAF8F8.
		col_bk = cur5.getString(6);
		/*
		 * col_bk may have one of tree strings: "extra1" - default background
		 * color color code, ex: "#EAF8F8" user choice
		 */
		if (col_bk != null) { // some value at all
			if (col_bk.equals("extra1")) // if default color
				currtentColor = Color.parseColor(getText(R.color.notes_background).toString());
			else
				currtentColor = Color.parseColor(col_bk);
		} else {
			currtentColor = Color.parseColor(getText(R.color.notes_background).toString());
		}

		// Same scheme as the background, with "extra2" as the marker for the default text color.
		col_txt = cur5.getString(7);
		/*
		 * col_txt may have one of tree strings: "extra2" - default text color
		 * color code, ex: "#29331A" user choice
		 */
		if (col_txt != null) {// some value at all
			if (col_txt.equals("extra2")) // if default color
				currtentColor_txt = Color.parseColor(getText(R.color.notes_text).toString());
			else
				currtentColor_txt = Color.parseColor(col_txt);
		} else {
			currtentColor_txt = Color.parseColor(getText(R.color.notes_text).toString());
		}

		col_line = cur5.getString(8);
		/*
		 * col_line may have one of tree strings: "extra" - default line color
		 * color code user choice
		 */
		if (col_line != null) {// some value at all
			if (col_line.equals("extra"))
				Color.parseColor(getText(R.color.bar).toString());
			else
				Color.parseColor(col_line);
		} else {
			Color.parseColor(getText(R.color.bar).toString());
		}

		cur5.close();

		mCurrentDirectory = root;
		// Replaces the current directory with the external storage root and fills the list.
		browseToRoot();
	}

	private void browseToRoot() {
		root = Environment.getExternalStorageDirectory();
		browseTo(root);
	}

	/**
	 * A directory becomes current and the list is rebuilt. A file only raises a confirmation
	 * dialog, and its Insert button runs openFile on that file.
	 */
	private void browseTo(final File dir) {
		if (dir.isDirectory()) {
			mCurrentDirectory = dir;
			fill(mCurrentDirectory.listFiles());
		} else {
			DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					// insert the text of the clicked file
					openFile(dir);
				}

			};
			DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Do nothing
				}
			};
			new AlertDialog.Builder(this)
					.setTitle(
							getString(R.string.Select_File) + ":")
					.setMessage(dir.getName())
					.setPositiveButton(R.string.Insert, okButtonListener)
					.setNegativeButton(R.string.Cancel, cancelButtonListener)
					.show();
			// show() returns before any button can be pressed, so FileName is already set when
			// openFile reads it.
			FileName = dir.getName();
		}
	}

	/**
	 * Starts with the current-directory label, adds the up-one-level label only when a parent
	 * exists, then adds the children and sorts everything case-insensitively. The labels can
	 * therefore land anywhere in the list, which is why clicks match them by text, not by
	 * position.
	 */
	private void fill(File[] files) {
		this.mDirectoryEntries.clear();
		this.mDirectoryEntries.add(getString(R.string.current_dir));

		if (this.mCurrentDirectory.getParent() != null)
			this.mDirectoryEntries.add(getString(R.string.up_one_level));

		switch (mDisplayMode) {
		case ABSOLUTE:
			for (File file : files) {
				this.mDirectoryEntries.add(file.getPath());
			}
			break;
		case RELATIVE: // On relative Mode, we strip the current path from
						// the beginning
			int currentPathStringLenght = this.mCurrentDirectory
					.getAbsolutePath().length();
			// listFiles returns null for an unreadable directory, and iterating that throws. The
			// toast then shows and only the labels remain in the list.
			try {
				for (File file : files) {
					this.mDirectoryEntries.add(file.getAbsolutePath().substring(
							currentPathStringLenght));
				}
			} catch (Exception e) { // Access denied
				Toast.makeText(AndroidFileBrowserText.this,
						getString(R.string.Access_denied), Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}

		Collections.sort(this.mDirectoryEntries, String.CASE_INSENSITIVE_ORDER);

		// Stored in a field because the adapter's getView below inflates rows with it.
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setListAdapter(new ArrayAdapter<String>(this,
				R.layout.list_items_browser, R.id.txtAlertText,
				mDirectoryEntries) {

			private LinearLayout bk_mlayout;

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				View row;
				// Recycled rows are reused; a new row is inflated only when none is offered.
				if (convertView == null) {
					row = mInflater.inflate(R.layout.list_items_browser, null);
				} else {
					row = convertView;
				}

				TextView tv = (TextView) row.findViewById(R.id.txtAlertText);
				tv.setText(getItem(position)); // field txtAlertText
				tv.setTextSize(fl5);
				tv.setTextColor(currtentColor_txt);
				tv.setBackgroundColor(currtentColor);

				// List background color
				bk_mlayout = (LinearLayout) findViewById(R.id.bk_br);
				bk_mlayout.setBackgroundColor(currtentColor);

				return row;

			}
		});

	}

	// Open the clicked file...
	private void openFile(File f) {
		// load data from the file to the edited text
		text = extras.getString("edit_text") + "\n";

		// Example: edit_text "Hi" with file lines "a" and "b" gives "Hi\na<br>b<br>".
		InputStream instream;

		try {
			instream = new FileInputStream(f);

			if (instream != null) {
				// prepare the file for reading
				BufferedReader buffreader = new BufferedReader(
						new InputStreamReader(new FileInputStream(f),
								"UTF-8"));

				String line;

				// read the input file line by line
				while ((line = buffreader.readLine()) != null) {
					// Lines are joined with HTML breaks, so the result is stored and shown as
					// markup.
					text += line + "<br>";
				}

				// Only a call from the start screen creates a new note here; other callers just
				// get the text forwarded.
				if (extras.getString("from").equals("start")) {
					// insert new record into the database
					ContentValues values5 = new ContentValues();
					values5.put("country_name", text);
					// Html.fromHtml turns the markup into plain text, so "<br>" becomes a line
					// break in this column.
					values5.put("plain_text", Html.fromHtml(text).toString());
					values5.put("num_stars", extras.getString("stars_number"));
					values5.put("timestamp", extras.getString("date_it"));
					values5.put("todo", extras.getString("todo"));
					values5.put("extra1", extras.getString("extra1"));
					values5.put("extra2", extras.getString("category"));
					values5.put("extra3", "extra3");
					values5.put("extra4", String.valueOf(System
							.currentTimeMillis()));
					values5.put("picture", "none");
					values5.put("video", "none");
					values5.put("audio", "none");
					values5.put("files", "none");

					// timestamp_raw is copied only when the caller supplied it.
					if (getIntent().hasExtra("timestamp_raw"))
						values5.put("timestamp_raw", extras
								.getString("timestamp_raw"));

					values5.put("unixtime", System.currentTimeMillis());
					db.insert("tbl_main", null, values5);
					Toast.makeText(this, R.string.Note_saved, Toast.LENGTH_SHORT)
							.show();
				}
			}

		} catch (FileNotFoundException e) {
			// Read errors are only logged, and execution falls through, so edit_screen still opens
			// with the text built so far.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// call next activity
		pic = new Intent(AndroidFileBrowserText.this, edit_screen.class);

		// widget call
		if (extras.getString("widget") != null)
			pic.putExtra("widget", extras.getString("widget"));

		pic.putExtra("PicFileName", FileName);
		pic.putExtra("record_number", extras.getString("record_number"));
		pic.putExtra("edit_text", text);

		// Maps the caller's mode for the editor: "edit" becomes "edit_menu", "start" and
		// "edit_menu" pass through, and anything else becomes "none".
		if (extras.getString("from").equals("edit_menu"))
			pic.putExtra("from", "edit_menu");
		else if (extras.getString("from").equals("start"))
			pic.putExtra("from", "start");
		else if (extras.getString("from").equals("edit"))
			pic.putExtra("from", "edit_menu");
		else
			pic.putExtra("from", "none");

		pic.putExtra("stars_number", extras.getString("stars_number"));
		pic.putExtra("date_it", extras.getString("date_it"));

		if (getIntent().hasExtra("timestamp_raw")) {
			pic.putExtra("timestamp_raw", extras.getString("timestamp_raw"));
		}

		if (extras.getString("reminder") != null)
			pic.putExtra("reminder", extras.getString("reminder"));

		pic.putExtra("todo", extras.getString("todo"));
		// No media is attached to inserted text, so all four media flags are "none".
		pic.putExtra("pic_flag", "none");
		pic.putExtra("aud_flag", "none");
		pic.putExtra("vid_flag", "none");
		pic.putExtra("file_flag", "none");
		pic.putExtra("extra1", "extra1");
		pic.putExtra("extra2", extras.getString("category"));
		pic.putExtra("extra3", "extra3");
		pic.putExtra("extra4", "extra4");

		startActivity(pic);
		// Closing the picker keeps the editor's back key from returning here.
		finish();
	}

	private void upOneLevel() {
		// The filesystem root has no parent, so the up-one-level row does nothing there.
		if (this.mCurrentDirectory.getParent() != null)
			this.browseTo(this.mCurrentDirectory.getParentFile());
	}

	private enum DISPLAYMODE {
		ABSOLUTE, RELATIVE;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int selectionRowID = position;
		String selectedFileString = this.mDirectoryEntries.get(selectionRowID);
		// Rows are identified by comparing their text with the localized labels.
		if (selectedFileString.equals(getString(R.string.current_dir))) {
			// Refresh
			this.browseTo(this.mCurrentDirectory);
		} else if (selectedFileString.equals(getString(R.string.up_one_level))) {
			this.upOneLevel();
		} else {
			File clickedFile = null;
			switch (this.mDisplayMode) {
			case RELATIVE:
				// Rebuilds the absolute path by prefixing the current directory, e.g.
				// "/mnt/sdcard" + "/Music".
				clickedFile = new File(this.mCurrentDirectory
						.getAbsolutePath()
						+ this.mDirectoryEntries.get(selectionRowID));
				break;
			case ABSOLUTE:
				clickedFile = new File(selectedFileString);
				break;
			}
			if (clickedFile != null)
				this.browseTo(clickedFile);
		}
	}

	// Handle the Back button from this activity
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back has four outcomes, chosen by the "from" and "widget" extras and by the pending
		// text.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Coming from the editor, the caller's original text is returned unchanged with "from"
			// set to "read"; no file text is added.
			if (extras.getString("from").equals("edit_menu")
					|| extras.getString("from").equals("edit")) {
				Intent pic = new Intent(AndroidFileBrowserText.this,
						edit_screen.class);
				pic.putExtra("record_number", extras
						.getString("record_number"));
				pic.putExtra("edit_text", extras.getString("edit_text"));
				pic.putExtra("date_it", extras.getString("date_it"));
				pic.putExtra("stars_number", extras.getString("stars_number"));
				pic.putExtra("todo", extras.getString("todo"));

				if (getIntent().hasExtra("timestamp_raw")) {
					pic
							.putExtra("timestamp_raw", extras
									.getString("timestamp_raw"));
				}
				pic.putExtra("from", "read");
				// Start the new activity...
				startActivity(pic);
				finish();
			} else if (extras.getString("from").equals("start")
					&& !extras.getString("edit_text").equals("")) {
				ContentValues values5 = new ContentValues();
				values5.put("country_name", extras.getString("edit_text"));
				values5.put("plain_text", Html.fromHtml(
						extras.getString("edit_text")).toString());

				values5.put("num_stars", extras.getString("stars_number"));
				values5.put("timestamp", extras.getString("date_it"));
				values5.put("todo", extras.getString("todo"));

				values5.put("extra1", extras.getString("extra1"));
				values5.put("extra2", extras.getString("category"));
				values5.put("extra3", "extra3");
				values5.put("extra4", String.valueOf(System
						.currentTimeMillis()));
				values5.put("picture", "none");
				values5.put("video", "none");
				values5.put("audio", "none");
				values5.put("files", "none");

				if (getIntent().hasExtra("timestamp_raw"))
					values5.put("timestamp_raw", extras
							.getString("timestamp_raw"));

				db.insert("tbl_main", null, values5);

				pic = new Intent(AndroidFileBrowserText.this,
						edit_screen.class);

				// widget call
				if (extras.getString("widget") != null)
					pic.putExtra("widget", extras.getString("widget"));

				pic.putExtra("PicFileName", FileName);
				pic.putExtra("record_number", extras
						.getString("record_number"));
				pic.putExtra("edit_text", extras.getString("edit_text"));

				if (extras.getString("from").equals("edit_menu"))
					pic.putExtra("from", "edit_menu");
				else if (extras.getString("from").equals("start"))
					pic.putExtra("from", "start");
				else if (extras.getString("from").equals("edit"))
					pic.putExtra("from", "edit_menu");
				else
					pic.putExtra("from", "none");

				pic
						.putExtra("stars_number", extras
								.getString("stars_number"));
				pic.putExtra("date_it", extras.getString("date_it"));

				if (getIntent().hasExtra("timestamp_raw")) {
					pic
							.putExtra("timestamp_raw", extras
									.getString("timestamp_raw"));
				}

				if (extras.getString("reminder") != null)
					pic.putExtra("reminder", extras.getString("reminder"));

				pic.putExtra("todo", extras.getString("todo"));
				pic.putExtra("pic_flag", "none");
				pic.putExtra("aud_flag", "none");
				pic.putExtra("vid_flag", "none");
				pic.putExtra("file_flag", "none");
				pic.putExtra("extra1", "extra1");
				pic.putExtra("extra2", extras.getString("category"));
				pic.putExtra("extra3", "extra3");
				pic.putExtra("extra4", "extra4");

				// Start the new activity...
				startActivity(pic);
				finish();
			} else if (extras.getString("widget") == null) {
				Intent i = new Intent(AndroidFileBrowserText.this,
						start_screen1.class);
				startActivity(i);
				finish();
			} else {
				finish();
			}
			// Returning true consumes the back key, so the default back handling is skipped.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
