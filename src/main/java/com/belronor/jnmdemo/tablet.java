/*
 * Shows the journal list and, beside it, the picked note's date, categories, HTML text and
 * attached pictures, read straight from tbl_main. onCreate sends a list tap to show_note and shows
 * the first row at start. show_note fills the fields that the text-tap handler and the PDF dialog
 * later use. Every setContentView call loads the tablet layout, whatever layout is asked for.
 */
package com.belronor.jnmdemo;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FilenameFilter;

/**
 * For large screens: the journal list with the picked note shown beside it, and the note's PDF
 * (ExportOptionsListener). The fields below are read by ExportOptionsListener, PdfWriterTask,
 * ResultHandler and the click listeners; mFiles and mFiles1 are search's.
 */
public class tablet extends DBAdapterTest {
	boolean flag_pdf;
	Handler mHandler2;
	String date_text_string = "";
	String note_id;
	int r;
	String category = "";
	String main_text_string = "";
	File noteDir;
	private SQLiteDatabase db;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This activity opens its own handle on the database for show_note's queries; it is opened
		// after super.onCreate and before the first show_note call below.
		db = openOrCreateDatabase("jnmd.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter's item id is used as the _id that show_note looks up.
				show_note(Long.toString(id));
			}
		});
		// the open note, tapped, opens in read_note as a row of search does
		findViewById(R.id.tablet_text).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(tablet.this, read_note.class);
				// With CLEAR_TOP, a read_note already in the task has the activities above it
				// cleared instead of a second copy being stacked.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("record_number", note_id);
				i.putExtra("date_it", date_text_string);
				i.putExtra("stars_number", Integer.toString(r));
				i.putExtra("keyName1", main_text_string);
				startActivity(i);
			}
		});
		// Filling the pane with the first row also sets note_id, so the Create PDF item is
		// offered; with an empty list, note_id stays null.
		if (getListAdapter().getCount() > 0) {
			show_note(Long.toString(getListAdapter().getItemId(0)));
		}
	}

	// search sets R.layout.main: the tablet layout holds it beside the note
	@Override
	public void setContentView(int layoutResID) {
		// layoutResID is ignored on purpose.
		super.setContentView(R.layout.tablet);
	}

	private void show_note(String id) {
		// The row must exist: moveToPosition(0) is not checked, and the columns are read by index
		// (1 date, 3 text, 4 stars, 11 category).
		Cursor cur = db.query("tbl_main", null, "_id=?", new String[] { id }, null, null, null);
		cur.moveToPosition(0);
		note_id = id;
		date_text_string = cur.getString(1);
		main_text_string = cur.getString(3);
		r = cur.getInt(4);
		// A category value starting with "#" and longer than 6 characters loses its first 7
		// characters, e.g. "#123456Home" becomes "Home"; a shorter one is kept whole.
		if ((cur.getString(11).length() > 6) && (cur.getString(11).substring(0, 1).equals("#"))) {
			category = cur.getString(11).substring(7);
		} else {
			category = cur.getString(11);
		}
		cur.close();
		String categories = "";
		// "extra2" on its own means no category; otherwise each "extra2" separates names, e.g.
		// "Homeextra2Work" shows as "Home, Work".
		if (!category.equals("extra2")) {
			category = category.replace("extra2", ", ");
			categories = getText(R.string.Category) + " " + category + "<p></p>";
		} else {
			category = "";
		}
		((TextView) findViewById(R.id.tablet_date)).setText(date_text_string);
		((TextView) findViewById(R.id.tablet_text)).setText(Html.fromHtml(categories + main_text_string));

		// the attachments' pictures, as read_note lists them
		mFiles = null;
		mFiles1 = null;
		LinearLayout files = (LinearLayout) findViewById(R.id.tablet_files);
		files.removeAllViews();
		File images = new File(Environment.getExternalStorageDirectory() + "/JournalNotesDemo/notes/" + id + "/");
		// The match is case-sensitive: only names ending in upper-case ".PNG" or ".JPG" are
		// listed.
		File[] imagelist = images.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(".PNG") || name.endsWith(".JPG");
			}
		});
		// listFiles gives null when the folder is missing or unreadable; the arrays then stay null
		// and no picture is shown.
		if (imagelist != null) {
			mFiles = new String[imagelist.length];
			mFiles1 = new String[imagelist.length];
			for (int i = 0; i < imagelist.length; i++) {
				mFiles[i] = imagelist[i].getAbsolutePath();
				mFiles1[i] = imagelist[i].getAbsolutePath().replace(".PNG", "");
				ImageView iv = new ImageView(this);
				iv.setAdjustViewBounds(true);
				// With adjustViewBounds, a picture taller than 300 px is scaled down and keeps its
				// aspect ratio.
				iv.setMaxHeight(300);
				iv.setImageURI(Uri.parse(mFiles[i]));
				files.addView(iv);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The item is only added once show_note has set note_id.
		if (note_id != null) {
			menu.add(Menu.NONE, R.id.Create_PDF, Menu.NONE, R.string.Create_PDF_noprint);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != R.id.Create_PDF) {
			return super.onOptionsItemSelected(item);
		}
		// the order ExportOptionsListener reads: email, Drive, date, images, category, stars
		boolean[] checked = { false, false, true, true, true, true };
		CharSequence pdf_out[] = new CharSequence[] { getText(R.string.Email_PDF), getText(R.string.Save_PDF_to_Google_Drive),
				getText(R.string.Include_date), getText(R.string.Include_images), getText(R.string.Include_category),
				getText(R.string.Include_stars) };
		new AlertDialog.Builder(this).setTitle(R.string.PDF_Options)
				.setMultiChoiceItems(pdf_out, checked, null)
				.setPositiveButton(R.string.OK, new ExportOptionsListener(this))
				.setNegativeButton(R.string.Cancel, null).show();
		return true;
	}
}
