/*
 * Lets the user pick a file from external storage and attach it to a note. Browsing starts at the
 * external storage directory. fill turns a directory listing into sorted list rows,
 * onListItemClick turns a tapped row back into a File, and browseTo either descends into it or
 * asks whether to insert the file. Confirming copies the file into the note's folder, may insert a
 * new tbl_main row, and then opens edit_screen with flags that describe the file's kind. The
 * extras received in onCreate (record_number, from, edit_text and others) are read throughout and
 * passed on at every exit.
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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

public class AndroidFileBrowser extends ListActivity {
	private enum DISPLAYMODE {
		ABSOLUTE, RELATIVE;
	}

	/**
	 * Fixed to RELATIVE, so list rows hold paths with the current directory's prefix removed, and
	 * onListItemClick rebuilds full paths by concatenation.
	 */
	private final DISPLAYMODE mDisplayMode = DISPLAYMODE.RELATIVE;
	/**
	 * Row labels in display order; the current-directory and up-one-level labels sit in the same
	 * list and are sorted along with the entries.
	 */
	private ArrayList<String> mDirectoryEntries = new ArrayList<String>();
	private File mCurrentDirectory = new File("/");
	private Float fl5;
	private Bundle extras;
	private Intent pic;
	private File src;
	private File dst;
	private File root;
	/**
	 * Name of the file last offered in the insert dialog; openFile uses it as the name of the
	 * copy, and copy uses it to classify the file.
	 */
	private String FileName="";
	private LayoutInflater mInflater;
	private AdView adView;
	private LinearLayout bk_ad;

	private String col_bk = "#EAF8F8";
	private String col_txt = "#29331A";
	private String col_line = "#95DB82";
	private int currtentColor = 0xffeaf8f8;
	private int currtentColor_txt = 0xff29331a;
	private SQLiteDatabase db;

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		extras = getIntent().getExtras();
		setContentView(R.layout.main_browser);
		setTitle(getText(R.string.menu_attach_files).toString());
		// This handle stays open for the insert done on the back key in onKeyDown.
		db = openOrCreateDatabase("jnmd.db",
				SQLiteDatabase.CREATE_IF_NECESSARY, null);
        
        
		Cursor cur_s1 = db.query("tbl_settings1", null, null, null, null, null, null);
		 cur_s1.moveToPosition(0);
		 // A non-null column 11 in the first tbl_settings1 row stops the ad banner and hides its
		 // container.
		 if (!cur_s1.isNull(11)){
		 adView = (AdView)findViewById(R.id.adView);
		 adView.stopLoading();
		 bk_ad = (LinearLayout) findViewById(R.id.bk_ad);
		 bk_ad.setVisibility(View.GONE);
		 }
		 cur_s1.close();

		 //set colors
		 Cursor cur5 = db.query("tbl_settings", null, null, null, null, null,
				null);
		cur5.moveToPosition(0);
		// Column 1 of the first tbl_settings row is the text size applied to every list row.
		fl5 = cur5.getFloat(1);
		
		// Stored colours are hex strings for Color.parseColor, so "#FFFFFF" gives a white
		// background; null or the sentinel "extra1" (or "extra2" for text) selects the app's
		// resource defaults instead.
		col_bk = cur5.getString(6);
		if (col_bk != null) {
			if (col_bk.equals("extra1")) {
				currtentColor = Color.parseColor(getText(R.color.notes_background).toString());
			} else {
				currtentColor = Color.parseColor(col_bk);
			}
		} else {
			currtentColor = Color.parseColor(getText(R.color.notes_background).toString());
		}
		col_txt = cur5.getString(7);
		if (col_txt != null) {
			if (col_txt.equals("extra2")) {
				currtentColor_txt = Color.parseColor(getText(R.color.notes_text).toString());
			} else {
				currtentColor_txt = Color.parseColor(col_txt);
			}
		} else {
			currtentColor_txt = Color.parseColor(getText(R.color.notes_text).toString());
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
		// browseToRoot assigns root and, through browseTo, the current directory, so the list
		// starts at external storage.
		browseToRoot();
	}

	/**
	 * This function browses to the external storage directory.
	 */
	private void browseToRoot() {
		root = Environment.getExternalStorageDirectory();
		browseTo(root);
	}

	/**
	 * This function browses up one level according to the field:
	 * currentDirectory
	 */
	private void upOneLevel() {
		// getParent is null only at the filesystem root, so nothing happens there.
		if (this.mCurrentDirectory.getParent() != null)
			this.browseTo(this.mCurrentDirectory.getParentFile());
	}

	/**
	 * This function browses to the passed in file-object.
	 * 
	 * @param dir
	 */
	private void browseTo(final File dir) {
		// A directory becomes current and the list is refilled; a file only gets a confirmation
		// dialog, and the copy starts only from its Insert button.
		if (dir.isDirectory()) {
			this.mCurrentDirectory = dir;
			this.fill(this.mCurrentDirectory.listFiles());
		} else {
			DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					AndroidFileBrowser.this.openFile(dir);
				}
			};
			// Lets a user cancel an operation.
			DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					// nothing to do here
				}
			};
			
			new AlertDialog.Builder(this)
			.setTitle(
					getString(R.string.Select_File)
							+ ":")
					.setMessage(dir.getName()).setPositiveButton(R.string.Insert,
						okButtonListener)
				.setNegativeButton(R.string.Cancel, cancelButtonListener)
				.show();
		// show() returns before the user answers, so FileName already holds this file's name when
		// Insert runs openFile.
		FileName = dir.getName();
		}
	}

	private void fill(File[] files) {
		// The list is rebuilt from scratch on each visit; the up-one-level row is left out at the
		// root.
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
		case RELATIVE: // On relative Mode, we strip the current-path from
						// the beginning
			int currentPathStringLenght = this.mCurrentDirectory
					.getAbsolutePath().length();
			// Example: in "/a" the entry "/a/DCIM" becomes "/DCIM"; at "/" the prefix length is 1,
			// so "/etc" becomes "etc".
			try {
				for (File file : files) {
					this.mDirectoryEntries.add(file.getAbsolutePath().substring(
							currentPathStringLenght));
				}
			} catch (Exception e) {
				// listFiles returns null for an unreadable directory; the loop then throws, only
				// the header rows remain, and an access-denied toast appears.
				Toast.makeText(this, getString(R.string.Access_denied), Toast.LENGTH_SHORT)
						.show();
			}

			break;
		}

		// Sorting mixes the header labels in with the entries, so onListItemClick recognises them
		// by text rather than by position.
		Collections.sort(this.mDirectoryEntries, String.CASE_INSENSITIVE_ORDER);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);		

		ArrayAdapter<String> directoryList = new ArrayAdapter<String>(this,
				R.layout.list_items_browser, R.id.txtAlertText, mDirectoryEntries) {
			private LinearLayout bk_mlayout;

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row;

				// Recycled views are reused, so each row is fully restyled here rather than
				// relying on earlier settings.
				if (convertView == null)
					row = mInflater.inflate(R.layout.list_items_browser, null);
				else
					row = convertView;


					TextView tv = (TextView) row.findViewById(R.id.txtAlertText);

		                //Set text
					tv.setText(getItem(position));
		              //Set size
					tv.setTextSize(fl5);
		             //Set text color
					tv.setTextColor(currtentColor_txt);
		             //Set background
					tv.setBackgroundColor(currtentColor);
					// This findViewById is the activity's, so every row refresh also paints the
					// bk_br container with the background colour.
					bk_mlayout=(LinearLayout)findViewById(R.id.bk_br);
					bk_mlayout.setBackgroundColor(currtentColor);
				


				return row;
			}
		};
		this.setListAdapter(directoryList);
	}
	
	
	 private void openFile(File f) {
		 
		 src = f;
		 // The target is <external storage>/JournalNotesDemo/notes/<record_number>/<FileName>;
		 // FileOutputStream does not create folders, so that note folder must already exist. If
		 // the copy throws, the error is only logged and the browser stays open, because the
		 // insert and the move to edit_screen run inside copy after the byte transfer.
		 dst = new File(Environment.getExternalStorageDirectory() + "/JournalNotesDemo/notes/"+extras.getString("record_number")+"/"+FileName);
		 try {
			copy(src, dst);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


     /**
      * Copies in 1 KB chunks until read returns -1, then does all the follow-up work: it records
      * the copy's size, inserts a new note row when launched from "start", and hands over to
      * edit_screen.
      */
     void copy(File src, File dst) throws IOException {
         InputStream in = new FileInputStream(src);
         OutputStream out = new FileOutputStream(dst);

         // Transfer bytes from in to out
         byte[] buf = new byte[1024];
         int len;
         while ((len = in.read(buf)) > 0) {
             out.write(buf, 0, len);
         }
         in.close();
         out.close();

		String file_size = Long.toString(dst.length());
		// Coming from "start" means no note row exists yet, so one is inserted with the HTML text,
		// its plain-text rendering and the kind of attachment.
		if (extras.getString("from").equals("start"))
			{
				SQLiteDatabase db5 = openOrCreateDatabase("jnmd.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
				ContentValues values5 = new ContentValues();
				values5.put("country_name",extras.getString("edit_text"));
				values5.put("plain_text",Html.fromHtml(extras.getString("edit_text")).toString());
				values5.put("num_stars",extras.getString("stars_number"));
				values5.put("timestamp",extras.getString("date_it"));
				values5.put("todo", extras.getString("todo"));
				values5.put("extra1",extras.getString("extra1"));
				values5.put("extra2",extras.getString("category"));
				values5.put("extra3","extra3");
				values5.put("extra4",String.valueOf(System.currentTimeMillis()));
				
				// matches() must cover the whole name, so these patterns test its ending:
				// "IMG.jpg" fits ".*.jpg" and is marked as a picture, ".3gpp" counts as audio and
				// ".3gp" as video, and any other name falls through to file.
				if (FileName.matches(".*.jpg")||FileName.matches(".*.JPG")||FileName.matches(".*.jpg")||FileName.matches(".*.jpeg")||FileName.matches(".*.JPEG")||FileName.matches(".*.gif")||FileName.matches(".*.GIF")) 
					{
							values5.put("picture", "picture");
							values5.put("video", "none");
							values5.put("audio", "none");
							values5.put("files", "none");
					}
				else if(FileName.matches(".*.mp3")||FileName.matches(".*.MP3")||FileName.matches(".*.3gpp")||FileName.matches(".*.3GPP"))
					{
							values5.put("picture", "none");
							values5.put("video", "none");
							values5.put("audio", "audio");
							values5.put("files", "none");
					}
				else if(FileName.matches(".*.mp4")||FileName.matches(".*.MP4")||FileName.matches(".*.3gp")||FileName.matches(".*.3GP"))
					{
									values5.put("picture", "none");
									values5.put("video", "video");
									values5.put("audio", "none");
									values5.put("files", "none");
					}
				else {
								values5.put("picture", "none");
								values5.put("video", "none");
								values5.put("audio", "none");
								values5.put("files", "file");
					}	
					values5.put("timestamp_raw",extras.getString("timestamp_raw"));
					// unixtime holds the insert time in milliseconds.
					values5.put("unixtime",System.currentTimeMillis());
					db5.insert("tbl_main", null, values5);			
					Toast.makeText(this, R.string.Note_saved, Toast.LENGTH_SHORT).show();			
			}
		
		
		pic = new Intent(this, edit_screen.class);
		if (extras.getString("widget")!=null) pic.putExtra("widget", extras.getString("widget"));
		pic.putExtra("pics", "pics");
		pic.putExtra("PicFileName",FileName);
		pic.putExtra("record_number", extras.getString("record_number"));
		pic.putExtra("edit_text", extras.getString("edit_text"));
		// "from" must be present; it is mapped for edit_screen so that "edit_menu" and "edit" both
		// become "edit_menu", "start" stays "start", and any other value becomes "none".
		if (extras.getString("from").equals("edit_menu")){
			pic.putExtra("from", "edit_menu");
		}
		else{ if (extras.getString("from").equals("start"))
		{
			pic.putExtra("from", "start");
		}else{ if (extras.getString("from").equals("edit"))
			{
				pic.putExtra("from", "edit_menu");
			}
			else{
				pic.putExtra("from", "none");
		}
		}
		}
		pic.putExtra("stars_number", extras.getString("stars_number"));
		pic.putExtra("date_it", extras.getString("date_it"));
		if (getIntent().hasExtra("timestamp_raw")) pic.putExtra("timestamp_raw", extras.getString("timestamp_raw"));
		if (extras.getString("reminder")!=null) pic.putExtra("reminder",extras.getString("reminder"));
		pic.putExtra("todo", extras.getString("todo"));
		// Same classification as in the insert above, now sent as four *_flag extras, exactly one
		// of which names the kind.
		if (FileName.matches(".*.jpg")||FileName.matches(".*.JPG")||FileName.matches(".*.jpg")||FileName.matches(".*.jpeg")||FileName.matches(".*.JPEG")||FileName.matches(".*.gif")||FileName.matches(".*.GIF")) 
		{
		pic.putExtra("pic_flag", "picture");
		pic.putExtra("aud_flag", "none");
		pic.putExtra("vid_flag", "none");
		pic.putExtra("file_flag", "none");
		}
		else if(FileName.matches(".*.mp3")||FileName.matches(".*.MP3")||FileName.matches(".*.3gpp")||FileName.matches(".*.3GPP"))
				{
		pic.putExtra("pic_flag", "none");
		pic.putExtra("aud_flag", "audio");
		pic.putExtra("vid_flag", "none");
		pic.putExtra("file_flag", "none");
				}
		else if(FileName.matches(".*.mp4")||FileName.matches(".*.MP4")||FileName.matches(".*.3gp")||FileName.matches(".*.3GP"))
		{
		pic.putExtra("pic_flag", "none");
		pic.putExtra("aud_flag", "none");
		pic.putExtra("vid_flag", "video");
		pic.putExtra("file_flag", "none");
		}
		
		else
		{
			pic.putExtra("pic_flag", "none");
			pic.putExtra("aud_flag", "none");
			pic.putExtra("vid_flag", "none");
			pic.putExtra("file_flag", "file");
			
		}				
		pic.putExtra("file_name", FileName);
		// The copy's length in bytes, as a decimal string.
		pic.putExtra("file_size",file_size );
		pic.putExtra("extra1","extra1");
		pic.putExtra("extra2",extras.getString("category"));
		pic.putExtra("extra3","extra3");
		pic.putExtra("extra4","extra4");
		startActivity(pic);
		// finish removes the browser from the back stack once edit_screen has been started.
		finish();
     }

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int selectionRowID = position;
		// Header rows are matched by label first; any other row is a path fragment appended to the
		// current absolute path, so "/DCIM" under "/a" gives "/a/DCIM".
		String selectedFileString = this.mDirectoryEntries.get(selectionRowID);
		if (selectedFileString.equals(getString(R.string.current_dir))) {
			// Refresh
			this.browseTo(this.mCurrentDirectory);
		} else if (selectedFileString.equals(getString(R.string.up_one_level))) {
			this.upOneLevel();
		} else {
			File clickedFile = null;
			switch (this.mDisplayMode) {
			case RELATIVE:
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
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		// Back returns true in every case, so the default back handling never runs; other keys go
		// to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

				// Coming from editing: return to edit_screen for the same record with from set to
				// "read", saving nothing.
				if (extras.getString("from").equals("edit_menu") || extras.getString("from").equals("edit") ){

					Intent i = new Intent(this, edit_screen.class);
					i.putExtra("record_number", extras.getString("record_number"));
					i.putExtra("edit_text", extras.getString("edit_text"));
					i.putExtra("date_it", extras.getString("date_it"));
					i.putExtra("stars_number", extras.getString("stars_number"));
					i.putExtra("todo", extras.getString("todo"));
					if (getIntent().hasExtra("timestamp_raw")) i.putExtra("timestamp_raw", extras.getString("timestamp_raw"));
					i.putExtra("from", "read");
					startActivity(i);
					finish();
				}
				else if (extras.getString("from").equals("start") && !extras.getString("edit_text").equals(""))
					{
					
						// A new note with text is saved without an attachment (all kind columns
						// "none") through the handle from onCreate, then reopened in edit_screen.
						ContentValues values5 = new ContentValues();
						values5.put("country_name",extras.getString("edit_text"));
						values5.put("plain_text",Html.fromHtml(extras.getString("edit_text")).toString());
						values5.put("num_stars",extras.getString("stars_number"));
						values5.put("timestamp",extras.getString("date_it"));
						values5.put("todo", extras.getString("todo"));
						values5.put("extra1",extras.getString("extra1"));
						values5.put("extra2",extras.getString("category"));
						values5.put("extra3","extra3");
						values5.put("extra4","extra4");
						values5.put("picture", "none");
						values5.put("video", "none");
						values5.put("audio", "none");
						values5.put("files", "none");
						values5.put("timestamp_raw",extras.getString("timestamp_raw"));
						
						db.insert("tbl_main", null, values5);
								
						pic = new Intent(this, edit_screen.class);
						if (extras.getString("widget")!=null) pic.putExtra("widget", extras.getString("widget"));
						pic.putExtra("PicFileName",FileName);
						pic.putExtra("record_number", extras.getString("record_number"));
						pic.putExtra("edit_text", extras.getString("edit_text"));
						// Inside this branch from is "start", so this mapping always yields
						// "start".
						if (extras.getString("from").equals("edit_menu")){
							pic.putExtra("from", "edit_menu");
						}
						else{ if (extras.getString("from").equals("start"))
							{
								pic.putExtra("from", "start");
							}else{ if (extras.getString("from").equals("edit"))
								{
									pic.putExtra("from", "edit_menu");
								}
								else{
									pic.putExtra("from", "none");
							}
							}
						}						
						pic.putExtra("stars_number", extras.getString("stars_number"));
						pic.putExtra("date_it", extras.getString("date_it"));
						if (getIntent().hasExtra("timestamp_raw")) pic.putExtra("timestamp_raw", extras.getString("timestamp_raw"));
						if (extras.getString("reminder")!=null) pic.putExtra("reminder",extras.getString("reminder"));
						pic.putExtra("todo", extras.getString("todo"));
						pic.putExtra("pic_flag", "none");
						pic.putExtra("aud_flag", "none");
						pic.putExtra("vid_flag", "none");
						pic.putExtra("file_flag", "none");
						pic.putExtra("extra1","extra1");
						pic.putExtra("extra2",extras.getString("category"));
						pic.putExtra("extra3","extra3");
						pic.putExtra("extra4","extra4");
						startActivity(pic);
						finish();
					
							
					}
				else {if (extras.getString("widget")!=null) finish();
					else{
					Intent i;
						i = new Intent(this, start_screen1.class);
						startActivity(i);
				finish();}
				}
			result = true;
		}
		else {

			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}


}
