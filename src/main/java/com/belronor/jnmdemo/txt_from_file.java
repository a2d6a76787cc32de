/*
 * Lists files on external storage so the user can pick a text file and import each of its
 * non-empty lines as a note row in the local SQLite database. onCreate reads text size and colours
 * from the settings tables and hides the ad banner when a settings column is set. It then lists
 * the storage root. List clicks call browseTo, which either relists a directory or asks for
 * confirmation before openFile starts a background import. The worker thread stores the result
 * text in a field and posts to a Handler created in onCreate, which shows it as a toast.
 */
package com.belronor.jnmdemo;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class txt_from_file extends ListActivity {

	/**
	 * Chooses whether list entries hold full paths or paths with the current directory cut off;
	 * mDisplayMode is final, so RELATIVE is the mode in use.
	 */
	private enum DISPLAYMODE {
		ABSOLUTE, RELATIVE;
	}

	private Intent pic;
	private File root;
	private final DISPLAYMODE mDisplayMode = DISPLAYMODE.RELATIVE;
	/**
	 * Backs the list adapter directly, so a clicked position is also an index into this list.
	 */
	private ArrayList<String> mDirectoryEntries = new ArrayList<String>();
	private File mCurrentDirectory = new File("/");
	private String FileName = "";
	private LayoutInflater mInflater;
	private Bundle extras;
	// google ad start
	private AdView adView;
	// google ad end
	private LinearLayout bk_ad;
	/**
	 * Text size from column 1 of the first tbl_settings row, applied to every list row.
	 */
	private Float fl5;
	private SQLiteDatabase db;
	private ProgressDialog dialog1;
	private String col_bk = "#EAF8F8";
	private String col_txt = "#29331A";
	private String col_line = "#95DB82";
	private int currtentColor = (Color.parseColor("#EAF8F8"));
	private int currtentColor_txt = (Color.parseColor("#29331A"));
	private LinearLayout bk_mlayout;
	/**
	 * Written by the import thread and read by the Handler when the message arrives.
	 */
	private String connection_text2 = "";
	private Handler mHandler2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		extras = getIntent().getExtras();
		this.setContentView(R.layout.main_browser);
		setTitle(getText(R.string.Insert_Text_From_File).toString());
		dialog1 = new ProgressDialog(this);
		// first read settings
		db = openOrCreateDatabase("jnmd.db", SQLiteDatabase.CREATE_IF_NECESSARY,
				null);
		// hide the ads when column 11 of tbl_settings1 is set
		Cursor cur_s1 = db.query("tbl_settings1", null, null, null, null, null,
				null);
		cur_s1.moveToPosition(0);
		// Any non-null value in column 11 of the first tbl_settings1 row hides the ad area; the
		// value itself is not inspected.
		if (!cur_s1.isNull(11)) {
			// google ad start
			adView = (AdView) findViewById(R.id.adView);
			adView.stopLoading();
			// google ad end
			bk_ad = (LinearLayout) findViewById(R.id.bk_ad);
			bk_ad.setVisibility(LinearLayout.GONE);
		}
		cur_s1.close();

		Cursor cur5 = db.query("tbl_settings", null, null, null, null, null,
				null);
		cur5.moveToPosition(0);
		fl5 = cur5.getFloat(1);
		col_bk = cur5.getString(6);
		// Column 6 holds a colour string for Color.parseColor such as "#EAF8F8", the marker
		// "extra1", or null; both of the last two fall back to the notes_background resource.
		if (col_bk != null) {
			if (col_bk.equals("extra1")) {
				currtentColor = Color.parseColor(getText(
						R.color.notes_background).toString());
			} else {
				currtentColor = (Color.parseColor(col_bk));
			}
		} else {
			currtentColor = Color.parseColor(getText(R.color.notes_background)
					.toString());
		}

		// Same scheme as the background: the marker "extra2" or null selects the notes_text
		// resource.
		col_txt = cur5.getString(7);
		if (col_txt != null) {
			if (col_txt.equals("extra2")) {
				currtentColor_txt = (Color.parseColor(getText(R.color.notes_text)
						.toString()));
			} else {
				currtentColor_txt = (Color.parseColor(col_txt));
			}
		} else {
			currtentColor_txt = (Color.parseColor(getText(R.color.notes_text)
					.toString()));
		}

		col_line = cur5.getString(8);
		if (col_line != null) {
			if (col_line.equals("extra")) {
				Color.parseColor(getText(R.color.bar).toString());
			} else {
				Color.parseColor(col_line);
			}
		} else {
			Color.parseColor(getText(R.color.bar).toString());
		}
		cur5.close();

		mCurrentDirectory = root;
		// browseToRoot sets root and mCurrentDirectory itself through browseTo, so the listing
		// starts at the external storage directory.
		browseToRoot();
		// The Handler is created here on the main thread, so its toast is shown there when the
		// import thread posts to it.
		handel();
	}

	/**
	 * This function browses to the root-directory of the external storage.
	 */
	private void browseToRoot() {
		root = Environment.getExternalStorageDirectory();
		this.browseTo(root);
	}

	/**
	 * This function lists a directory, or asks whether to import a file.
	 */
	private void browseTo(final File dir) {
		// Anything that is not a directory is treated as a file to import, and the current listing
		// stays unchanged.
		if (dir.isDirectory()) {
			mCurrentDirectory = dir;
			fill(mCurrentDirectory.listFiles());
		} else {
			DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					// Open the file
					openFile(dir);
				}
			};
			DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					// Do nothing
				}
			};

			new AlertDialog.Builder(this)
					.setTitle(
							getString(R.string.Select_File) + ": "
									+ dir.getName())
					.setMessage(getString(R.string.line_warning))
					.setPositiveButton(R.string.Import, okButtonListener)
					.setNegativeButton(R.string.Cancel, cancelButtonListener)
					.show();
			// Runs as soon as the dialog is shown, before the user answers.
			FileName = dir.getName();
		}
	}

	/**
	 * This function fills the list with the entries of the current directory.
	 */
	private void fill(File[] files) {
		// The list is rebuilt from scratch: the current-directory entry first, then the
		// up-one-level entry only when a parent exists, so at "/" it is absent.
		this.mDirectoryEntries.clear();
		// Add the "." == "current directory"
		this.mDirectoryEntries.add(getString(R.string.current_dir));
		if (this.mCurrentDirectory.getParent() != null)
			this.mDirectoryEntries.add(getString(R.string.up_one_level));
		switch (this.mDisplayMode) {
		case ABSOLUTE:
			for (File file : files) {
				this.mDirectoryEntries.add(file.getPath());
			}
			break;
		case RELATIVE: // On relative Mode, the current path is cut
						// from the beginning
			int currentPathStringLenght = this.mCurrentDirectory
					.getAbsolutePath().length();
			Toast toast;
			// listFiles returns null for a directory it cannot read; the loop then throws, the
			// toast appears, and only the navigation entries remain.
			try {

				for (File file : files) {
					this.mDirectoryEntries.add(file.getAbsolutePath().substring(
							currentPathStringLenght));
				}
			} catch (Exception e1) {
				toast = Toast.makeText(this, getString(R.string.Access_denied),
						Toast.LENGTH_SHORT);
				toast.show();
			}

			break;
		}
		// The two navigation entries are sorted along with the files, so they are placed by their
		// text. Click positions refer to this sorted order.
		Collections.sort(this.mDirectoryEntries, String.CASE_INSENSITIVE_ORDER);
		mInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ArrayAdapter<String> directoryList = new ArrayAdapter<String>(this,
				R.layout.list_items_browser, R.id.txtAlertText,
				mDirectoryEntries) {
			// Rows are reused when convertView is given; each row gets the settings text size and
			// colours, and the bk_br layout gets the same background.
			public View getView(int position, View convertView,
					android.view.ViewGroup parent) {

				View row;
				if (convertView == null) {
					row = mInflater.inflate(R.layout.list_items_browser, null);
				} else {
					row = convertView;
				}

				TextView tv = (TextView) row.findViewById(R.id.txtAlertText);
				tv.setText(getItem(position));
				tv.setTextSize(fl5);
				tv.setTextColor(currtentColor_txt);
				tv.setBackgroundColor(currtentColor);
				
				bk_mlayout = (LinearLayout) findViewById(R.id.bk_br);
				bk_mlayout.setBackgroundColor(currtentColor);
				return (row);
			}
		};
		this.setListAdapter(directoryList);
	}

	/**
	 * This function imports each line of the file as a note
	 * 
	 */
	private void openFile(final File f) {
		// dialog
		dialog1.setMessage(getText(R.string.Please_wait).toString());
		dialog1.setIndeterminate(true);
		dialog1.show();

		// The file is read on a separate thread that shares db with the activity.
		new Thread(new Runnable() {
			String line;

			public void run() {

				try {
					InputStream instream = new FileInputStream(f);
					if (instream != null) {
						// prepare the file for reading
						BufferedReader buffreader = new BufferedReader(
								new InputStreamReader(new FileInputStream(f),
										"UTF-8"));
						int added = 0;
						// Lines are decoded as UTF-8; only completely empty lines are skipped, so
						// a line holding only spaces still becomes a note.
						while ((line = buffreader.readLine()) != null) {
							// skip empty lines
							if (line.equals("")) {
								continue;
							}
							// get time
							SimpleDateFormat formatter1 = new SimpleDateFormat(
									"yyyy, MMM dd, h:mm a");
							Date day = new Date();
							String compare_date = formatter1.format(day);
							// get timestamp_raw
							SimpleDateFormat formatter_raw = new SimpleDateFormat(
							"yyyyMMdd");
							String timestamp_raw = formatter_raw.format(day);
							// insert to db
							ContentValues values1 = new ContentValues();
							// The line text fills both the title column and the body column; the
							// other columns get fixed placeholder values.
							values1.put("country_name", line);
							values1.put("plain_text", line);
							values1.put("num_stars", "5");
							values1.put("timestamp", compare_date);
							values1.put("todo", "none");
							values1.put("extra1", "nnn");
							values1.put("extra2", "extra2");
							values1.put("extra3", "extra3");
							values1.put("extra4", ("" + System.currentTimeMillis()));
							values1.put("picture", "none");
							values1.put("video", "none");
							values1.put("audio", "none");
							values1.put("files", "none");
							values1.put("timestamp_raw", timestamp_raw);
							values1.put("unixtime", System.currentTimeMillis());
							db.insert("tbl_main", null, values1);
							// Counts non-empty lines; the count is reported in the toast text.
							added++;
						}
						buffreader.close();
						instream.close();
						connection_text2 = getText(R.string.Added_) + " "
								+ added + " "
								+ getText(R.string.notes);
						// The Handler does not read obj; it shows the connection_text2 field
						// instead.
						Message mesg2 = new Message();
						mesg2.obj = connection_text2;
						mHandler2.sendMessage(mesg2);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}).start();
		// Runs right after the thread starts, without waiting for it; the import carries on after
		// the activity finishes.
		dialog1.cancel();
		finish();
	}

	/**
	 * This function browses up one level according to the field:
	 * currentDirectory
	 */
	private void upOneLevel() {
		// At the filesystem root getParent is null, so nothing happens.
		if (this.mCurrentDirectory.getParent() != null)
			this.browseTo(this.mCurrentDirectory.getParentFile());
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int selectionRowID = position;
		String selectedFileString = this.mDirectoryEntries.get(selectionRowID);
		// Navigation entries are recognised by comparing their text with the string resources.
		if (selectedFileString.equals(getString(R.string.current_dir))) {
			// Refresh
			this.browseTo(this.mCurrentDirectory);
		} else if (selectedFileString.equals(getString(R.string.up_one_level))) {
			this.upOneLevel();
		} else {
			File clickedFile = null;
			switch (this.mDisplayMode) {
			case RELATIVE:
				// Relative entries begin with the path separator, so plain concatenation rebuilds
				// the absolute path.
				clickedFile = new File(this.mCurrentDirectory
						.getAbsolutePath()
						+ this.mDirectoryEntries.get(selectionRowID));
				break;
			case ABSOLUTE:
				clickedFile = new File(this.mDirectoryEntries
						.get(selectionRowID));
				break;
			}
			if (clickedFile != null)
				this.browseTo(clickedFile);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back opens the options activity and closes this one, instead of moving up the directory
		// tree.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent opt = new Intent(txt_from_file.this,
					options.class);
			startActivity(opt);
			finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	private void handel() {
		mHandler2 = new Handler() {
			public void handleMessage(Message mesg) {
				Toast toast = Toast.makeText(getBaseContext(), connection_text2,
						Toast.LENGTH_LONG);
				toast.show();
			}
		};
	}
}
