/*
 * Lets the user pick a backup text file on external storage and restores its notes into the
 * tbl_main table of jnmd.db. onCreate reads text size and colours from the first rows of
 * tbl_settings and tbl_settings1, then browseToRoot starts the listing. browseTo, fill and
 * onListItemClick form the browsing loop, with mDirectoryEntries as both the shown list and the
 * list clicks are resolved against. Picking a file asks for confirmation, then openFile parses it
 * into notes and the screen hands over to the options activity, as the Back key also does.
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
import java.util.Locale;
import java.util.regex.Pattern;

public class ImpExp extends ListActivity {
	/**
	 * Text size for list rows, read from column 1 (text_size) of the first tbl_settings row.
	 */
	private Float textSize ;
	/**
	 * Fixed at RELATIVE, so list entries are paths relative to mCurrentDirectory and a click
	 * rebuilds the File by prefixing that folder's absolute path.
	 */
	private final DISPLAYMODE mDisplayMode = DISPLAYMODE.RELATIVE;
	/**
	 * Labels shown in the list and the adapter's backing list, so a click position indexes
	 * straight into it; each fill rebuilds it.
	 */
	private ArrayList<String> mDirectoryEntries = new ArrayList<String>();
	private File mCurrentDirectory = new File("/");
	private LayoutInflater mInflater;
	/**
	 * External storage root; fill hides the up-one-level entry when the listing is this folder.
	 */
	private File root ;
	/**
	 * Import state used across the lines read by openFile: import_flag goes from "start" to "ok"
	 * at the first note header and to "stop" when a date cannot be read; import_no counts inserted
	 * notes; start holds the pending note's date text and body; day holds the space-split date.
	 * openFile does not reset these fields.
	 */
	private String import_flag= "start"; private Integer import_no= 0; private String[] start = new String[2]; private String[] day = new String[5];
	private LinearLayout bk_ad;
	/**
	 * Defaults, replaced in onCreate by the values saved in tbl_settings; currtentColor is the row
	 * background and currtentColor_txt the text colour.
	 */
	private String col_bk="#EAF8F8" ,col_txt="#29331A" , col_line= "#95DB82" ;private int currtentColor=0xffEAF8F8 ,currtentColor_txt= 0xff29331A;
	private AdView adView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_browser);
		setTitle(getText(R.string.Choose_restore_file).toString());
		//open-create the sql dtb
		SQLiteDatabase db = openOrCreateDatabase("jnmd.db", SQLiteDatabase.CREATE_IF_NECESSARY,null);
		
		//hide the ad when column 11 of the settings row is set
		Cursor cur_s1 = db.query("tbl_settings1", null, null, null, null, null, null);cur_s1.moveToPosition(0);
		// Column 11 of tbl_settings1 is txt11; any non-null value there stops the ad from loading
		// and hides its container. MyApplication seeds that row with every column null, so the ad
		// shows by default.
		if (cur_s1.isNull(11)==false){  
			adView = (AdView)this.findViewById(R.id.adView);adView.stopLoading();
			bk_ad = (LinearLayout)findViewById(R.id.bk_ad); bk_ad.setVisibility(View.GONE);
		 }
		cur_s1.close();
		
		//make the query
		Cursor cur5 = db.query("tbl_settings", null, null, null, null, null, null);cur5.moveToPosition(0);
		// Columns are read by position: 1 is text_size and 6 to 8 are extra2 to extra4 in the
		// order MyApplication creates them, so reordering that table's columns changes what is
		// read here.
		textSize = cur5.getFloat(1);
		
		//note BK
		col_bk=  cur5.getString(6);
		
		// Null, or the value "extra1", falls back to the resource colour; any other value must be
		// a string Color.parseColor accepts, such as the default "#EAF8F8", or it throws
		// IllegalArgumentException.
		if (col_bk!=null){
			if (col_bk.equals("extra1")){ currtentColor = Color.parseColor(getText(R.color.notes_background).toString()); }
			else { currtentColor = Color.parseColor((col_bk)); }
		}else{ currtentColor = Color.parseColor(getText(R.color.notes_background).toString());}

		//Text BK
		col_txt= cur5.getString(7);
		// Same fallback rule as the background, with "extra2" as the value that picks the resource
		// text colour.
		if (col_txt!=null){ if (col_txt.equals("extra2")){ currtentColor_txt = Color.parseColor(getText(R.color.notes_text).toString()); }
		else { currtentColor_txt = Color.parseColor((col_txt)); }
		}else{ currtentColor_txt = Color.parseColor(getText(R.color.notes_text).toString());}

		//LINES
		col_line= cur5.getString(8);
		if (col_line!=null){ if (col_line.equals("extra")){ Color.parseColor(getText(R.color.bar).toString()); }
		else { Color.parseColor((col_line)); }
		}else{ Color.parseColor(getText(R.color.bar).toString());}
		cur5.close();
		
		// Runs after text size and colours are set because the adapter built in fill reads them
		// for every row.
		browseToRoot();

	}

	/**
	 * Browses to the backup folder on external storage,
	 * or to the external storage root if that folder does not exist.
	 */
	private void browseToRoot() {
		// root is set before browseTo so that fill can compare the listed folder against it.
		root = Environment.getExternalStorageDirectory();
		File root1 = new File (Environment.getExternalStorageDirectory()+"/JournalNotesDemo/BackupFiles/");
		if (root1.exists()){browseTo(root1);} else { browseTo(root);}
		
	}

	/**
	 * A directory replaces the listing; any other path is taken as a chosen backup file and gets a
	 * confirm dialog. A path that is neither, such as a deleted file, still reaches the dialog,
	 * and openFile then catches the FileNotFoundException without a message.
	 */
	private void browseTo(final File dir){
		if (dir.isDirectory()){
			this.mCurrentDirectory = dir;
			fill(mCurrentDirectory.listFiles());
		}
		else {
			DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					// Import the chosen file, then return to the options screen
					openFile( dir);

					// The options screen is started and this one finished after the import,
					// whether or not any note was restored.
					Intent opt= new Intent(ImpExp.this,options.class);
					startActivity(opt);
					finish();

				}
			}; 
			// Cancel-Button was clicked
			DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener() {
				// Empty: the dialog closes itself and the listing stays as it was.
				public void onClick(DialogInterface arg0, int arg1) {
				}
			};

			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.Select_File)+":")
			.setMessage(dir.getName())
			.setPositiveButton(R.string.Restore, okButtonListener)
			.setNegativeButton(R.string.Cancel, cancelButtonListener)
			.show();
		}
	}

	/**
	 * Builds the entries in order: the refresh label, the up-one-level label unless the folder has
	 * no parent or is root, then one entry per file, all sorted together; then installs a new
	 * adapter over them.
	 */
	private void fill(File[] files) {
		this.mDirectoryEntries.clear();

		this.mDirectoryEntries.add(getString(R.string.current_dir));

		if(this.mCurrentDirectory.getParent() != null && !this.mCurrentDirectory.getPath().equals(root.getPath()))
			this.mDirectoryEntries.add(getString(R.string.up_one_level));

		// listFiles gives null for a folder it cannot read; such a folder lists as empty.
		if (files == null) files = new File[0];
		switch (this.mDisplayMode){

		case ABSOLUTE:
			for (File file : files){
				this.mDirectoryEntries.add(file.getPath());
			}
			break;

		case RELATIVE: 

			// Cutting the folder's path length leaves each entry with its leading separator: in
			// /sdcard, the file /sdcard/notes.txt lists as "/notes.txt", which onListItemClick
			// appends back to the same folder path.
			int currentPathStringLenght = this.mCurrentDirectory.getAbsolutePath().length();
			for (File file : files){
				this.mDirectoryEntries.add(file.getAbsolutePath().substring(currentPathStringLenght));
			}
			break;
		}

		// The two labels are sorted in with the file names, so their positions vary;
		// onListItemClick matches them by text, not by position.
		Collections.sort(this.mDirectoryEntries, String.CASE_INSENSITIVE_ORDER);

		this.mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ArrayAdapter<String> directoryList = new ArrayAdapter<String>(this,R.layout.list_items_browser,R.id.txtAlertText,this.mDirectoryEntries)
		{
			private LinearLayout bk_mlayout;

			// Reuses convertView when given and restyles every row with the saved size and
			// colours, also painting the activity's bk_br layout.
			public View getView(int position, View convertView, ViewGroup parent) {
				View row;
				if (convertView == null)
				{
					row = mInflater.inflate(R.layout.list_items_browser, null);
				}
				else
				{
					row = convertView;
				}
				TextView tv = (TextView) row.findViewById(R.id.txtAlertText);

				tv.setText(getItem(position));tv.setTextSize(textSize); 
				tv.setTextColor(currtentColor_txt);tv.setBackgroundColor(currtentColor);
				bk_mlayout = (LinearLayout) findViewById(R.id.bk_br);bk_mlayout.setBackgroundColor(currtentColor);

				return row;
			}
		};

		this.setListAdapter(directoryList);
	}


	/**
	 * Parses the file into notes and inserts each into tbl_main. A note starts at a header line
	 * holding the date text, one more character, ": " and a tab, then the first body line;
	 * following lines without that marker join the body after "<br>". A note is written when the
	 * next header arrives, and the last one after the loop. Always returns null;
	 * FileNotFoundException and IOException end the import without a message.
	 */
	private InputStream openFile(File file) {
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(file);
			if (inputStream != null){
				InputStreamReader inputreader = new InputStreamReader(inputStream);
				BufferedReader buffreader = new BufferedReader(inputreader);
				// drop turns "line" at the first header; until then no body lines are collected.
				String  line; String drop= "start";
				//open-create the sql dtb
				SQLiteDatabase db = openOrCreateDatabase("jnmd.db", SQLiteDatabase.CREATE_IF_NECESSARY,null);	
				ContentValues values = new ContentValues();
				start[0]=""; start[1]="";
				while (( line = buffreader.readLine()) != null) {
					//start import
					if (((line.matches(".*M: \\t.*")) || (line.matches(".*.: \\t.*")) ) && import_flag.equals("start")){
						drop= "line"; import_flag= "ok";
						Pattern s = Pattern.compile("M: \\t");
						// A header ending right at the marker has an empty body, and cutting 4
						// characters removes the marker and the character before it. Splitting
						// removes that character too: "2013, Dec 5, 10:30 PM: \tHello" gives
						// "2013, Dec 5, 10:30 P" and "Hello"; the stored timestamp adds "M" or "."
						// back.
						if (line.matches(".*M: \\t.*")){if (line.matches(".*M: \\t")){start[0]=line.substring(0, line.length()-4); start[1]="";} else
						{start = s.split(line);}	}
						// Any character matches the dot, so this block re-splits every header the
						// "M" block handled, and its result is the one kept.
						Pattern ss = Pattern.compile(".: \\t");
						if (line.matches(".*.: \\t.*")){if (line.matches(".*.: \\t")){start[0]=line.substring(0, line.length()-4); start[1]="";} else
						{start= ss.split(line);}	}
					} else{
						// A line without a marker continues the pending note's body.
						if (!line.matches(".*M: \\t.*") && !line.matches(".*.: \\t.*") && drop.equals("line")){
							start[1]= start[1]+"<br>"+line;
						} else {
							// A new header closes the pending note: it is inserted first, then the
							// header is split into start for the next one.
							if (((line.matches(".*M: \\t.*")) || (line.matches(".*.: \\t.*"))) && drop.equals("line")){
								//make date
								String raw1= start[0].substring(0, 4); String raw2= "01"; //后面的初始为一月
								Pattern space = Pattern.compile(" ");
								// For "2013, Dec 5, 10:30 P" the pieces are "2013,", "Dec", "5,",
								// and so on; the day is the first two characters of the third
								// piece, and "5," becomes "05". With month "Dec" from characters 6
								// to 8, raw is "20131205".
								day = space.split(start[0]);
								String raw3 = "";
								try{
									// A date with fewer than three space-separated pieces, or a
									// third piece shorter than 2 characters, throws here;
									// import_flag becomes "stop" and the loop ends without
									// inserting the pending note.
									raw3 = day[2]; raw3= raw3.substring(0, 2);
									if (raw3.contains(",")){ raw3="0"+raw3.substring(0, 1);}
								} catch (Exception e) {import_flag= "stop"; break;}

								// month abbreviation, in several languages
								String month= start[0].substring(6, 9);
								// The slice is the first three characters of the month as the
								// device's locale writes it (e.g. "iun." gives "iun"); French June
								// and July share "jui" and are told apart by their fourth letter.
								if(month.equals("Jan") || month.equals("gen") || month.equals("jan") || month.equals("ian") || month.equals("ene")){ raw2= "01";}
								if(month.equals("Feb") || month.equals("fév")  || month.equals("Fév") || month.equals("feb.") || month.equals("feb") || month.equals("fev")){ raw2= "02";}
								if(month.equals("Mar") || month.equals("mar") || month.equals("Mrz") || month.equals("mar.")|| month.equals("mar") || month.equals("Mär")){ raw2= "03";}
								if(month.equals("Apr")|| month.equals("avr")  || month.equals("Abr")  || month.equals("apr")|| month.equals("abr")) {raw2= "04";}
								if(month.equals("May")|| month.equals("mag") || month.equals("mai") || month.equals("Mai") || month.equals("may")){ raw2= "05";}
								if(month.equals("Jun")|| month.equals("giu") || start[0].startsWith("juin", 6) || month.equals("iun") || month.equals("jun")){ raw2= "06";}
								if(month.equals("Jul")|| month.equals("lug") || start[0].startsWith("juil", 6) || month.equals("iul") || month.equals("jul")){ raw2= "07";}
								if(month.equals("Aug")|| month.contains("aoû") || month.equals("Ago") || month.equals("aug") || month.equals("ago")){ raw2= "08";}
								if(month.equals("Sep")|| month.equals("set") || month.equals("Set")|| month.equals("sept.") || month.equals("sep")) {raw2= "09";}
								if(month.equals("Oct") || month.equals("ott") || month.equals("Out") || month.equals("oct")|| month.equals("oct.") || month.equals("Okt") || month.equals("oct") || month.equals("out")){ raw2= "10";}
								if(month.equals("Nov")|| month.equals("nov.") || month.equals("nov"))  {raw2= "11";}
								if(month.equals("Dec") || month.equals("déc") || month.equals("dec") || month.equals("Dez") || month.equals("dez") || month.equals("dic")){ raw2= "12";}

								// Year, month and day digits, stored below as the integer
								// timestamp_raw; a month no check matches stays "01".
								String raw= raw1+raw2+raw3;

								// values is reused for every note; each put overwrites the
								// previous note's value for that key.
								values.put("country_name",start[1]); 
								values.put("plain_text",start[1]);
								values.put("num_stars",5);
								// toString gives forms like "en_US", and the test matches the
								// letters anywhere in it.
								if (Locale.getDefault().toString().matches(".*en.*") || Locale.getDefault().toString().matches(".*fr.*") || Locale.getDefault().toString().matches(".*ro.*"))
									values.put("timestamp",start[0]+"M");
								else
									values.put("timestamp",start[0]+".");
								values.put("todo", "none");
								values.put("timestamp_raw",Integer.parseInt(raw));
								values.put("video", "none");
								values.put("audio", "none");
								values.put("picture", "none");
								values.put("files", "none");
								values.put("extra1", "nnn");  //nnn= normal note!
								values.put("extra2", "extra2");
								values.put("extra3", "extra3");
								// extra4 and unixtime both take the import time in milliseconds,
								// not the note's date.
								values.put("extra4", String.valueOf(System.currentTimeMillis()));
								values.put("unixtime", System.currentTimeMillis());
								db.insert("tbl_main", null, values);
								import_no++;
								// Cleared before the new header is split into start.
								start[0]=""; start[1]="";

								Pattern s = Pattern.compile("M: \\t");
								if (line.matches(".*M: \\t.*")){if (line.matches(".*M: \\t")){start[0]=line.substring(0, line.length()-4); start[1]="";} else
								{start = s.split(line);}	}
								Pattern ss = Pattern.compile(".: \\t");
								if (line.matches(".*.: \\t.*")){if (line.matches(".*.: \\t")){start[0]=line.substring(0, line.length()-4); start[1]="";} else
								{start= ss.split(line);}	}
							}
						}
					}
					// import_flag is still "start" here only when the first line was not a header,
					// so the file is rejected after one line.
					if (import_flag.equals("start")){/*nu e fisier Jurnal*/Toast.makeText(this, R.string.Restore_file_is_not_a_valid_Journal_Notes_file, Toast.LENGTH_SHORT).show(); break;}
				}
				// The last note has no following header to close it, so it is inserted here. After
				// a "stop" it is not, nor when its date cannot be read (the loop stops there too).
				if (import_flag.equals("ok")){
					//make date
					try{

					// Same date and row building as in the loop; an exception anywhere in it sets
					// "stop", and the last note is skipped.
					String raw1= start[0].substring(0, 4); String raw2= "01"; //后面的初始为一月
					Pattern space = Pattern.compile(" ");
					day = space.split(start[0]);
					String raw3 = day[2]; raw3= raw3.substring(0, 2);
					if (raw3.contains(",")){ raw3="0"+raw3.substring(0, 1);}
					// month abbreviation, in several languages
					String month= start[0].substring(6, 9);
					if(month.equals("Jan") || month.equals("gen") || month.equals("jan") || month.equals("ian") || month.equals("ene")){ raw2= "01";}
					if(month.equals("Feb") || month.equals("fév")  || month.equals("Fev") || month.equals("feb.") || month.equals("feb") || month.equals("fev")){ raw2= "02";}
					if(month.equals("Mar") || month.equals("mar") || month.equals("Mrz") || month.equals("mar.")|| month.equals("mar") || month.equals("Mär")){ raw2= "03";}
					if(month.equals("Apr")|| month.equals("avr")  || month.equals("Abr")  || month.equals("apr")|| month.equals("abr")) {raw2= "04";}
					if(month.equals("May")|| month.equals("mag") || month.equals("mai") || month.equals("Mai") || month.equals("may")){ raw2= "05";}
					if(month.equals("Jun")|| month.equals("giu") || start[0].startsWith("juin", 6) || month.equals("iun") || month.equals("jun")){ raw2= "06";}
					if(month.equals("Jul")|| month.equals("lug") || start[0].startsWith("juil", 6) || month.equals("iul") || month.equals("jul")){ raw2= "07";}
					if(month.equals("Aug")|| month.equals("aoû") || month.equals("Ago") || month.equals("aug") || month.equals("ago")){ raw2= "08";}
					if(month.equals("Sep")|| month.equals("set") || month.equals("Set")|| month.equals("sept.") || month.equals("sep")) {raw2= "09";}
					if(month.equals("Oct") || month.equals("ott") || month.equals("Out") || month.equals("oct")|| month.equals("oct.") || month.equals("Okt") || month.equals("oct") || month.equals("out")){ raw2= "10";}
					if(month.equals("Nov")|| month.equals("nov.")|| month.equals("nov"))  {raw2= "11";}
					if(month.equals("Dec") || month.equals("déc") || month.equals("dec") || month.equals("Dez") || month.equals("dez") || month.equals("dic")){ raw2= "12";}

					String raw= raw1+raw2+raw3;

					values.put("country_name",start[1]); 
					values.put("plain_text",start[1]);
					values.put("num_stars",5);
					if (Locale.getDefault().toString().matches(".*en.*") || Locale.getDefault().toString().matches(".*fr.*") || Locale.getDefault().toString().matches(".*ro.*"))
						values.put("timestamp",start[0]+"M");
					else
						values.put("timestamp",start[0]+".");
					values.put("todo", "none");
					values.put("video", "none");
					values.put("audio", "none");
					values.put("picture", "none");
					values.put("files", "none");
					values.put("extra1", "nnn");  //nnn= normal note!
					values.put("extra2", "extra2");
					values.put("extra3", "extra3");
					values.put("extra4", String.valueOf(System.currentTimeMillis()));
					values.put("timestamp_raw",Integer.parseInt(raw));
					values.put("unixtime", System.currentTimeMillis());
					db.insert("tbl_main", null, values);
					import_no++;
					} catch (Exception e) {import_flag= "stop";}
					start[0]=""; start[1]="";	
				}
				// Shown after every read that ends without an IOException, also after the
				// rejection message; an empty file reports 0, since the loop never runs.
				Toast.makeText(this, getString(R.string.Restored)+" "+import_no+" "+getString(R.string.Notes), Toast.LENGTH_SHORT).show();
				db.close();

			}
			inputStream.close();
		}
		catch (FileNotFoundException e) {
		}
		catch (IOException e) {
		}

		return null;
	}

	/**
	 * Resolves the clicked entry by its text: the refresh label re-lists the current folder, the
	 * up label goes to the parent, and anything else becomes a File for browseTo, which lists it
	 * or offers it for restore.
	 */
	@Override
	@SuppressWarnings("unused")
	protected void onListItemClick(ListView l, View v, int position, long id) {

		int selectionRowID = position;
		String selectedFileString = this.mDirectoryEntries.get(selectionRowID);
		if (selectedFileString.equals(getString(R.string.current_dir))) {
			// Refresh
			this.browseTo(this.mCurrentDirectory);
		} else if (selectedFileString.equals(getString(R.string.up_one_level))) {
			this.upOneLevel();
		} else {
			File clickedFile = null;
			switch (this.mDisplayMode) {
			case ABSOLUTE:
				clickedFile = new File(selectedFileString);
				break;
			case RELATIVE:
				clickedFile = new File(this.mCurrentDirectory.getAbsolutePath()
						+ this.mDirectoryEntries.get(selectionRowID));
				break;
			}
			if (clickedFile != null) {
				this.browseTo(clickedFile);
			}
		}

	}

	/**
	 * Back returns to the options screen and finishes this one instead of the default back
	 * handling, and the event is consumed; other keys get the default.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent opt= new Intent(ImpExp.this,options.class);
			startActivity(opt);
			finish();

			ret = true;

		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * Reached only from the up-one-level entry, which fill hides at root and for a folder with no
	 * parent.
	 */
	private void upOneLevel(){
		if(this.mCurrentDirectory.getParent() != null){this.browseTo(mCurrentDirectory.getParentFile()); }
	}	
	/**
	 * fill and onListItemClick must use the same mode, because RELATIVE entries need the current
	 * folder's path prefixed back to form a File.
	 */
	private enum DISPLAYMODE{ ABSOLUTE, RELATIVE; }
}
