/*
 * Shows one stored note read-only and hangs most note actions off its menu. onCreate reads the
 * settings rows and the note's row from the local SQLite database. It applies the stored colours
 * and scans the note's folder on external storage for attachment thumbnails. It then renders the
 * text as HTML, with the search term highlighted when one is passed in. The menu handlers share
 * the fields filled there (main_text, categories, mFiles1, timestamp, note_id) to share, export,
 * print, speak, schedule or delete the note. Swipes go through SimpleGestureFilter to onSwipe,
 * which restarts this activity on the neighbouring note by date.
 */
package com.belronor.jnmdemo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Acts as its own text-to-speech init listener and as the swipe listener for the gesture filter
 * built in onCreate, so onInit and onSwipe are called back on this instance.
 */
public class read_note extends Activity implements TextToSpeech.OnInitListener, SimpleGestureFilter.SimpleGestureListener{
	
	private AdView adView;
	private SQLiteDatabase db;
	TextView output1;
	private TextView rem_text_read;
	private TextView output2;
	private RatingBar rb3;
	private LinearLayout bk_ad;
	private LinearLayout mlayout;
	private LinearLayout opt_lin1;
	private Drawable line_shape;
	private ImageView todo;
	private ScrollView scroll;
	Handler mHandler2;
	private String todo_flag = "none";
	/**
	 * Stays "start" unless columns 5 to 8 of the note row are all "none" and column 12 is "none"
	 * or "extra3"; only "start" makes onCreate scan the note's folder for gallery files.
	 */
	private String media_present = "start";
	/**
	 * Absolute paths of the .PNG and .JPG files in the note's folder. mFiles1 holds the same paths
	 * with ".PNG" removed, and those stripped paths are what the gallery opens, shares and copies.
	 * Both stay null when no scan ran or listFiles gave null, and the menu uses that null to hide
	 * the attachment entries.
	 */
	String[] mFiles = null;
	String[] mFiles1 = null;
	/**
	 * mUrls are plain parsed paths that the gallery loads as thumbnails; mUrls1 are file Uris of
	 * the stripped paths, handed to viewer apps on click.
	 */
	private Uri[] mUrls;
	private Uri[] mUrls1;
	/**
	 * File objects for mFiles1, index for index; when the note is exported, their names become the
	 * copy names.
	 */
	private File[] files = null;
	/**
	 * Raw reminder value from column 10. It is split on the literal word "delimiter" into the
	 * shown text and a millisecond time.
	 */
	private String rem_flag;
	private String[] remsplit = new String[2];
	private Float fl5;
	/**
	 * Raw colour settings as stored; an "extraN" marker in place of a colour string selects the
	 * colour resource instead.
	 */
	private String col_bk = "#EAF8F8";
	private String col_txt = "#29331A";
	private String col_line = "#95DB82";
	private String col_highlight;
	/**
	 * Parsed ARGB colours that the views actually use; onCreate overwrites each one from the
	 * settings before any view is coloured.
	 */
	private int currtentColor= -1378056;
	private int currtentColor_bar= -6956158;
	private int currtentColor_txt = -14077158;
	private int currtentColor_high;
	/**
	 * Lock state from settings column 3; "locked" makes the home-screen shortcut route through
	 * locka and hide the note text.
	 */
	private String locko;
	private String pwo;
	/**
	 * category is the readable list of the note's categories; categories is that list wrapped as
	 * an HTML line and put in front of the note text wherever it is shown, shared or spoken.
	 */
	String category = "";
	private String categories = "";
	private MenuItem to_speech;
	private MenuItem stop_speech;
	private MenuItem send_note;
	/**
	 * Created only in onActivityResult after the voice-data check; onPause shuts it down and nulls
	 * it, so each read-aloud starts a new engine.
	 */
	private TextToSpeech mTts;
	/**
	 * Date key of the note from column 2; onSwipe uses it to find notes on the same, a later or an
	 * earlier date.
	 */
	private int timestamp_raw;
	/**
	 * Start-screen setting (column 4); after a delete it picks which screen gets the id to remove.
	 */
	private String start = "journal";
	/**
	 * Request code that pairs the voice-data check started from the menu with its result in
	 * onActivityResult.
	 */
	private static final int MY_DATA_CHECK_CODE = 1234;
	Bundle extras;
	private MenuItem send_share_text_only;
	private MenuItem send_share_attachments;
	private MenuItem create_pdf;
	String main_text;
	private SimpleGestureFilter detector;
	int numstars;
	/**
	 * Row id of the shown note, parsed from the record_number extra. The swipe search can move it
	 * while it scans ids.
	 */
	int note_id;
	String timestamp;
	boolean flag_pdf;
	/**
	 * noteDir is the last folder written by an export. origDir is handed to DeleteRecursive in
	 * onResume.
	 */
	File origDir;
	File noteDir;
	/**
	 * Set true only while onResume runs its delete step.
	 */
	boolean pr = false;

	/**
	 * Builds the whole screen in a fixed order. It first checks the extras and sends locked or
	 * id-less launches elsewhere. It then loads settings so the colours exist before any view is
	 * styled, and loads the note row so text, flags and category exist before the media scan and
	 * rendering. Finally it applies text, highlights and stars.
	 */
	@SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.read_note);
        setTitle(getText(R.string.readnote).toString() +" - " + getText(R.string.app_name).toString());     
        extras = getIntent().getExtras();
        detector = new SimpleGestureFilter(this, this);
        // A record_number extra is required; without it the launch goes to start_screen and
        // onCreate returns before touching the database.
        if(getIntent().hasExtra("record_number")) {
    		if(getIntent().hasExtra("pwo")) {
        		Intent i = new Intent(this, locka.class);
        		i.putExtra("record_number", extras.getString("record_number"));
        		i.putExtra("date_it", extras.getString("date_it"));
        		i.putExtra("keyName1", extras.getString("keyName1"));
        		i.putExtra("stars_number", extras.getString("stars_number"));
        		i.putExtra("pwo", extras.getString("pwo"));
        		i.putExtra("todo", "read");
        		startActivity(i);
        		finish();
        	}

	    note_id = Integer.parseInt(extras.getString("record_number"));
        } else {
        	Intent i = new Intent(this, start_screen.class);
    		startActivity(i);
    		finish();
    		return;
        }

        // Opens the app database, creating the file if absent; the handle stays in db for the
        // swipe queries later.
        db = this.openOrCreateDatabase("jnmd.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
        Cursor cur_s1 = db.query("tbl_settings1", null, null, null, null, null, null);
		// Only the first row of each settings table is read; a non-null column 11 in tbl_settings1
		// stops the ad and hides its container.
		cur_s1.moveToPosition(0);
		if(!cur_s1.isNull(11)) {
			adView = (AdView)findViewById(R.id.adView);
			adView.stopLoading();
			bk_ad = (LinearLayout) findViewById(R.id.bk_ad);
			bk_ad.setVisibility(View.GONE);
		} 
		cur_s1.close();
		
		Cursor cur5 = db.query("tbl_settings", null, null, null, null, null, null);
		cur5.moveToPosition(0);
		// Settings row layout as read here: 1 text size, 2 pwo, 3 lock state, 4 start screen, 6
		// background, 7 text, 8 bar colour, 10 highlight colour.
		fl5 = cur5.getFloat(Integer.parseInt("1"));
		start = cur5.getString(Integer.parseInt("4"));
		col_bk = cur5.getString(Integer.parseInt("6"));
		// Each colour setting is either a colour string for Color.parseColor or its own marker
		// ("extra2", "extra3", "extra4", "extra6"), which falls back to the matching colour
		// resource read as text.
		if(col_bk.equals("extra2")) {
			String mString = this.getText(R.color.notes_background).toString();
			currtentColor = Color.parseColor(mString);
		} else {
			currtentColor = Color.parseColor(col_bk);
		}
		
		col_txt = cur5.getString(Integer.parseInt("7"));
		if(col_txt.equals("extra3")) {
			String mString = this.getText(R.color.notes_text).toString();
			currtentColor_txt = Color.parseColor(mString);
		} else {
			currtentColor_txt = Color.parseColor(col_txt);
		}
		col_line = cur5.getString(Integer.parseInt("8"));
		if(col_line.equals("extra4")) {
			String mString = this.getText(R.color.bar).toString();
			currtentColor_bar = Color.parseColor(mString);
		} else {
			currtentColor_bar = Color.parseColor(col_line);
		}
		col_highlight = cur5.getString(Integer.parseInt("10"));
		if(col_highlight.equals("extra6")) {
			String mString = this.getText(R.color.highlight).toString();
			currtentColor_high = Color.parseColor(mString);
		} else {
			// Only the highlight colour is guarded: a value parseColor rejects is overwritten in
			// row 1 of the settings table, and this run uses the resource colour.
			try {
				currtentColor_high = Color.parseColor(col_highlight);
			} catch (Exception e1) {
				e1.printStackTrace();
				// Stored highlight colour is invalid: reset it to yellow
				ContentValues updatecat = new ContentValues();
	    		updatecat.put("extra6", "#FFFF00");
	    		db.update("tbl_settings", updatecat, "_id=?", new String[] {
	    			"1" });
	    		String mString = this.getText(R.color.highlight).toString();
				currtentColor_high = Color.parseColor(mString);
			}
		}
		locko = cur5.getString(Integer.parseInt("3"));
		pwo = cur5.getString(Integer.parseInt("2"));

		cur5.close();    
		try { 
			note_id = Integer.parseInt(extras.getString("record_number"));
		    // Loads the note row by id; an empty result means the note is gone, so a toast is
		    // shown and the activity finishes.
		    Cursor cur6 = db.query("tbl_main", null, "_id =  '" + note_id + "'", null, null, null, null);
	        cur6.moveToPosition(0);
	        if(cur6.getCount() == 0) {
	        	Toast.makeText(this, getText(R.string.The_note_was_deleted).toString(),
	                    Toast.LENGTH_LONG).show();	 
	        	finish();
	        }else {
		        todo_flag = cur6.getString(9);
		        rem_flag = cur6.getString(10);
	       	    // A category value longer than six characters that starts with "#" has its first
	       	    // seven characters dropped; otherwise the stored value is used whole.
	       	    if((cur6.getString(11).length() > 6) && (cur6.getString(11).substring(0, 1).equals("#"))) {
	       	    	category = cur6.getString(11).substring(7);
	       	    } else {
	       	    	category = cur6.getString(11);
	       	    }
		       	numstars = cur6.getInt(4);
		        timestamp_raw = cur6.getInt(2);
		        timestamp = cur6.getString(1);
		        main_text = cur6.getString(3);
		        if(cur6.getString(5).equals("none") && cur6.getString(6).equals("none") && cur6.getString(7).equals("none") && cur6.getString(8).equals("none") && (cur6.getString(12).equals("none") || cur6.getString(12).equals("extra3"))) {
		        	media_present = "none";
		        }
	        }
	        cur6.close();
		} catch (Exception e1){
			e1.printStackTrace();
		    System.exit(0);
		}
		
		// "extra2" alone means no category. Elsewhere it separates names, so "workextra2home" is
		// shown as "Category work, home" followed by an empty HTML paragraph.
		if(!category.equals("extra2")) {
			category = category.replace("extra2", ", ");
			categories = getText(R.string.Category) + " " + category + "<p></p>";
		} else {
			category = "";
		}
		
		if(media_present.equals("start")) {
			try {
				// Attachments live in JournalNotesDemo/notes/<record_number>/ on external storage;
				// only names ending in upper-case .PNG or .JPG are listed as gallery items.
				File images = new File(Environment.getExternalStorageDirectory() 
				    + "/JournalNotesDemo/notes/" + extras.getString("record_number") + "/");
    			File[] imagelist = images.listFiles(new FilenameFilter() { 
                public boolean accept(File dir, String name) { 
                     return name.endsWith(".PNG") || name.endsWith(".JPG"); } } );
				mFiles = new String[imagelist.length];
				mFiles1 = new String[imagelist.length];
			
				for(int i=0;i<imagelist.length;i++){
					mFiles[i] = imagelist[i].getAbsolutePath();
				    // Stripping ".PNG" maps each thumbnail to the file it stands for, so
				    // "a.pdf.PNG" becomes "a.pdf"; .JPG paths are left as they are.
				    mFiles1[i] = imagelist[i].getAbsolutePath().replace(".PNG", "");
				}
				mUrls = new Uri[mFiles.length];
				mUrls1 = new Uri[mFiles1.length];
				files = new File[mFiles1.length];
				for (int i = 0; i < mFiles.length; i++) {
				   mUrls[i] = Uri.parse(mFiles[i]);
				}
				for (int i = 0; i < mFiles1.length; i++) {
					   files[i] = new File(mFiles1[i]);
					}
				for (int i = 0; i < mFiles1.length; i++) {
				   mUrls1[i] = Uri.fromFile(files[i]);
				}
			} catch (Exception e) {
		    

		    }
			// The arrays stay null when the scan failed or was skipped, so the gallery is only set
			// up after a successful listing, even an empty one.
			if (mUrls!=null) {
				if (mUrls1!=null) {    
					Gallery g = (Gallery) findViewById(R.id.gallery);
					try {
				    // Adapter local to onCreate that reads mUrls directly; position is both item
				    // and id.
				    class ImageAdapter extends BaseAdapter {

			            ImageAdapter(Context c) {
			                mContext = c;
			            }

			            public int getCount() {
			                return mUrls.length;
			            }

			            public Object getItem(int position) {
			                return position;
			            }

			            public long getItemId(int position) {
			                return position;
			            }

			            /**
			             * Builds a new ImageView for every request without reusing convertView.
			             * Screens under 300 dpi cap the height at 300 px and 300–349 dpi cap it at
			             * 600 px; denser screens get no cap.
			             */
			            public View getView(int position, View convertView, ViewGroup parent) {
			                ImageView i = new ImageView(mContext);
			                int densitydpi = getResources().getDisplayMetrics().densityDpi;
			                if (densitydpi<300) {
			                	i.setAdjustViewBounds(true);
			                	i.setMaxHeight(300);
			                } else if(densitydpi>=300 && densitydpi<350) {
			                	i.setAdjustViewBounds(true);
			                	i.setMaxHeight(600);
			                }
			                i.setImageURI(mUrls[position]);
			                // mGalleryItemBackground is never assigned in this adapter, so it
			                // keeps the int default of zero.
			                i.setBackgroundResource(mGalleryItemBackground);

			                return i;
			            }

			            private Context mContext;

			            int mGalleryItemBackground;
                            
			        }
		        
			    g.setAdapter(new ImageAdapter(this));
			    
				} catch (Exception e) {
					
				}
			// A tap opens the stripped path of that item in whatever app the chooser offers, with
			// the MIME type picked from the file ending.
			g.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			    public void onItemClick(AdapterView parent, View v, int position, long id) {
			    	Intent intent = new Intent();
			    	intent.setAction(android.content.Intent.ACTION_VIEW);
			    	
			    	// matches() tests the whole path and "." matches any character, so each test
			    	// works as an ends-with check on that spelling; the upper- and lower-case
			    	// variants listed map to the same type.
			    	if (mFiles1[position].matches(".*.jpg")) {
			    		intent.setDataAndType(mUrls1[position], "image/jpeg");
			    	} else  if (mFiles1[position].matches(".*.JPG")) {
			    		intent.setDataAndType(mUrls1[position], "image/jpeg");
			    	} else if (mFiles1[position].matches(".*.jpeg")){
			    		intent.setDataAndType(mUrls1[position], "image/jpeg");
			    	} else if (mFiles1[position].matches(".*.JPEG")){
			    		intent.setDataAndType(mUrls1[position], "image/jpeg");
			    	} else if (mFiles1[position].matches(".*.gif")){
			    		intent.setDataAndType(mUrls1[position], "image/gif");
			    	} else if (mFiles1[position].matches(".*.GIF")){
			    		intent.setDataAndType(mUrls1[position], "image/gif");
			    	} else if (mFiles1[position].matches(".*.mp3")){
			    		intent.setDataAndType(mUrls1[position], "audio/mpeg");
			    	} else if (mFiles1[position].matches(".*.MP3")){
			    		intent.setDataAndType(mUrls1[position], "audio/mpeg");
			    	} else if (mFiles1[position].matches(".*.3gpp")){
			    		intent.setDataAndType(mUrls1[position], "audio/mpeg");
			    	} else if (mFiles1[position].matches(".*.3GPP")){
			    			intent.setDataAndType(mUrls1[position], "audio/mpeg");
			    	} else if (mFiles1[position].matches(".*.mp4")){
			    		intent.setDataAndType(mUrls1[position], "video/mp4");
			    	} else if (mFiles1[position].matches(".*.MP4")){
			    		intent.setDataAndType(mUrls1[position], "video/mp4");
			    	} else if (mFiles1[position].matches(".*.3gp")){
			    		intent.setDataAndType(mUrls1[position], "video/mp4");
			    	} else if (mFiles1[position].matches(".*.3GP")){
			    		intent.setDataAndType(mUrls1[position], "video/mp4");
			    	}  else if (mFiles1[position].matches(".*.pdf")){
			    		intent.setDataAndType(mUrls1[position], "application/pdf");
			    	} else if (mFiles1[position].matches(".*.PDF")){
			    	   	intent.setDataAndType(mUrls1[position], "application/pdf");
			    	} else if (mFiles1[position].matches(".*.xlsx")){
			    		intent.setDataAndType(mUrls1[position], "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
			    	} else if (mFiles1[position].matches(".*.xlsx")){
			    		intent.setDataAndType(mUrls1[position], "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
			    	} else if (mFiles1[position].matches(".*.xltx")){
			    		intent.setDataAndType(mUrls1[position], "application/vnd.openxmlformats-officedocument.spreadsheetml.template");
			    	} else if (mFiles1[position].matches(".*.xltx")){
			    		intent.setDataAndType(mUrls1[position], "application/vnd.openxmlformats-officedocument.spreadsheetml.template");
			    	} else if (mFiles1[position].matches(".*.potx")){
			    		intent.setDataAndType(mUrls1[position], "application/vnd.openxmlformats-officedocument.presentationml.template");
			    	} else if (mFiles1[position].matches(".*.potx")){
			    		intent.setDataAndType(mUrls1[position], "application/vnd.openxmlformats-officedocument.presentationml.template");
			    	} else if (mFiles1[position].matches(".*.ppsx")){
			    		intent.setDataAndType(mUrls1[position], "application/vnd.openxmlformats-officedocument.presentationml.slideshow");
			    	} else if (mFiles1[position].matches(".*.ppsx")){
			    		intent.setDataAndType(mUrls1[position], "application/vnd.openxmlformats-officedocument.presentationml.slideshow");
			    	} else if (mFiles1[position].matches(".*.pptx")){
			    	   	intent.setDataAndType(mUrls1[position], "application/vnd.openxmlformats-officedocument.presentationml.presentation");
			    	} else if (mFiles1[position].matches(".*.pptx")){
			    	   	intent.setDataAndType(mUrls1[position], "application/vnd.openxmlformats-officedocument.presentationml.presentation");
			    	} else if (mFiles1[position].matches(".*.sldx")){
			    		intent.setDataAndType(mUrls1[position], "application/vnd.openxmlformats-officedocument.presentationml.slide");
			    	} else if (mFiles1[position].matches(".*.sldx")){
			    	   	intent.setDataAndType(mUrls1[position], "application/vnd.openxmlformats-officedocument.presentationml.slide");
			    	} else if (mFiles1[position].matches(".*.docx")){
			    		intent.setDataAndType(mUrls1[position], "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
			    	} else if (mFiles1[position].matches(".*.docx")){
			    		intent.setDataAndType(mUrls1[position], "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
			    	} else if (mFiles1[position].matches(".*.dotx")){
			    		intent.setDataAndType(mUrls1[position], "application/vnd.openxmlformats-officedocument.wordprocessingml.template");
			    	} else if (mFiles1[position].matches(".*.dotx")){
			    		intent.setDataAndType(mUrls1[position], "application/vnd.openxmlformats-officedocument.wordprocessingml.template");
			    	} else if (mFiles1[position].matches(".*.xlam")){
			    		intent.setDataAndType(mUrls1[position], "application/vnd.ms-excel.addin.macroEnabled.12");
			    	} else if (mFiles1[position].matches(".*.xlam")){
			    		intent.setDataAndType(mUrls1[position], "application/vnd.ms-excel.addin.macroEnabled.12");
			    	} else if (mFiles1[position].matches(".*.xlsb")){
			    		intent.setDataAndType(mUrls1[position], "application/vnd.ms-excel.sheet.binary.macroEnabled.12");
			    	} else if (mFiles1[position].matches(".*.xlsb")){
			    	   	intent.setDataAndType(mUrls1[position], "application/vnd.ms-excel.sheet.binary.macroEnabled.12");
			    	} else {
			    		intent.setDataAndType(mUrls1[position], "*/*");
			    	}  
			    	
			        // A missing handler or chooser failure is swallowed and the tap does nothing.
			        try {
			        	startActivity(Intent.createChooser(intent, "choose"));
			        } catch(Exception ee) {
			        }
			    }
			});				
			}
		}
		}
		
		scroll = (ScrollView)findViewById(R.id.scroll_read_bk);
		// The stored background goes on both the scroll view and the inner layout so no area shows
		// the theme colour.
		scroll.setBackgroundColor(currtentColor);
		mlayout = (LinearLayout)findViewById(R.id.read_bk);
		mlayout.setBackgroundColor(currtentColor);
		Resources res = getResources();
        line_shape = res.getDrawable(R.drawable.line_shape);
        // The bar shape is tinted by multiplying its pixels with the bar colour.
        line_shape.setColorFilter(currtentColor_bar, PorterDuff.Mode.MULTIPLY);
        opt_lin1 = (LinearLayout)findViewById(R.id.read_lin1);
        opt_lin1.setBackgroundDrawable(line_shape);
		output1 = (TextView)findViewById(R.id.TextView01);
		output2 = (TextView)findViewById(R.id.TextView02);
		rb3 = (RatingBar) findViewById(R.id.RatingBar_read);
		todo = (ImageView) findViewById(R.id.img_todo);
		if(todo_flag.equals("todo")) {
			todo.setVisibility(View.VISIBLE);
			todo.setImageResource(R.drawable.check_red);
		}
		if(todo_flag.equals("done")) {
			todo.setVisibility(View.VISIBLE);
			todo.setImageResource(R.drawable.check_green);
		}
		rem_text_read = (TextView) findViewById(R.id.rem_text);
		// "extra1" and "nnn" both mean no reminder; any other non-null value is shown above the
		// note.
		if(rem_flag != null && !rem_flag.equals("extra1") && !rem_flag.equals("nnn")) { 
			Pattern s = Pattern.compile("delimiter");
			remsplit = s.split(rem_flag);
			rem_text_read.setVisibility(View.VISIBLE);
			rem_text_read.setText(remsplit[0]);
			long remsplit_long = 0;
			// An unreadable time part becomes 0, which is always in the past, so the text gets the
			// bar colour. For example "textdelimiter5000" shows "text" in the bar colour.
			try {
				remsplit_long = Long.parseLong(remsplit[1].trim());
			} catch (NumberFormatException nfe) {
				remsplit_long = 0;
			} 	
			Calendar should_fire = Calendar.getInstance();
			long cal = should_fire.getTimeInMillis();
			// Reminders that are already due are shown in the bar colour
			if(cal >= remsplit_long) {
				rem_text_read.setTextColor(currtentColor_bar);
			} else {
				rem_text_read.setTextColor(currtentColor_txt);
			}
		}
		// The date line comes from the date_it extra, not from the row's timestamp.
		output1.setText(extras.getString("date_it"));
		output1.setTextSize(fl5);
		output1.setTextColor(currtentColor_txt);
		try {
			// The keyName1 extra takes precedence over the text read from the row; the row text is
			// used only when the extra is absent.
			main_text = extras.getString("keyName1", main_text);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		output2.setTextSize(fl5);
		output2.setTextColor(currtentColor_txt);
        String search_string;
        String[] texts;
        int search_length;
        // The highlight branch has to keep character offsets identical between the text it
        // searches and the text it shows. Both are built from the same categories + main_text
        // rendered through Html.fromHtml, one lower-cased for the search.
        if (getIntent().hasExtra("highlight")) {
        	if(!extras.getString("highlight").equals("")) {
		        try {
					// The search term is lower-cased and rendered through Html.fromHtml too, so
					// entities in it compare like the rendered note text.
					search_string =  Html.fromHtml(extras.getString("highlight").toLowerCase()).toString();
				} catch (Exception e1) {
					search_string =  extras.getString("highlight").toLowerCase().toString();
					e1.printStackTrace();
				}
		        search_length = search_string.length();
			    try {
					// Pattern.quote makes the term literal, so characters such as "." or "(" are
					// not read as regex syntax.
					texts =  Html.fromHtml(categories.toLowerCase() + main_text.toLowerCase()).toString().split(Pattern.quote(search_string));
				} catch (Exception e1) {
					texts =  (categories.toLowerCase() + main_text.toLowerCase()).toString().split(Pattern.quote(search_string));
					e1.printStackTrace();
				}
			    try {
			    	// BufferType.SPANNABLE lets the text be cast to Spannable below and coloured
			    	// in place.
			    	output2.setText(Html.fromHtml(categories + main_text), TextView.BufferType.SPANNABLE);
				} catch (Exception e1) {
					output2.setText(categories + main_text, TextView.BufferType.SPANNABLE);	
					e1.printStackTrace();
				}
					
			    Spannable WordtoSpan = (Spannable)output2.getText();
			    int ending=0;
		        // Each piece before a match gives the match offset. For lower-cased text "abcxabc"
		        // and term "abc", split gives ["", "x"]; i=0 sets a span at 0–3 and ending becomes
		        // 3, and the loop stops because the last piece is not followed by a match.
		        for(int i = 0; i < texts.length-1; i++){
		        	WordtoSpan.setSpan(new BackgroundColorSpan(currtentColor_high), texts[i].length() + ending, texts[i].length() + ending + search_length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);    			
		        	ending = texts[i].length() + ending + search_length;
		        }
			    String trimmer;
		        try {
			        trimmer = Html.fromHtml(categories + main_text).toString();
				} catch (Exception e1) {
					trimmer = categories + main_text.toString();
					e1.printStackTrace();
				}

		        // split() drops trailing matches, so highlight those separately
		        while (trimmer.toLowerCase().endsWith(search_string)) {
		        WordtoSpan.setSpan(new BackgroundColorSpan(currtentColor_high), trimmer.length() - search_length, trimmer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);    			
		        trimmer = trimmer.substring(0, trimmer.length()-1);
		        }
		        output2.setText(WordtoSpan);
	       } else {
	    		try {
					output2.setText(Html.fromHtml(categories + main_text));
				} catch (Exception e1) {
					output2.setText(categories + main_text);
					e1.printStackTrace();
				}   		   
	       }
	    } else {
    		try {
				output2.setText(Html.fromHtml(categories + main_text));
			} catch (Exception e1) {
				output2.setText(categories + main_text);
				e1.printStackTrace();
			}   		   
       }
        // Star counts above 4 pass -1 to setVisibility. Any count is still applied as the bar's
        // star total on the next line.
        if(Integer.parseInt(extras.getString("stars_number"))>4) {
        	rb3.setVisibility(-1);
        }
		rb3.setNumStars(Integer.parseInt(extras.getString("stars_number")));
  
    }
	/**
	 * Collects the menu items that later handlers toggle. It hides the attachment shares when no
	 * attachment scan succeeded, and gives the PDF and send entries alternate titles below KitKat,
	 * where the print API is absent.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menu_read, menu);
	    send_share_text_only = menu.findItem(R.id.send_share_text_only);
	    send_share_attachments = menu.findItem(R.id.send_share_attachments);
	    create_pdf = menu.findItem(R.id.Create_PDF);
	    send_note = menu.findItem(R.id.send_note);
	    if(mFiles1!=null) {
	    	send_share_text_only.setVisible(true);
		    send_share_attachments.setVisible(true);
	    } else {
	    	send_share_text_only.setVisible(false);
		    send_share_attachments.setVisible(false);
	    }
	    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
	    	create_pdf.setTitle(R.string.Create_PDF);
	    	send_note.setTitle(R.string.send_note);
	    } else {
	  	    create_pdf.setTitle(R.string.Create_PDF_noprint);
	  	    send_note.setTitle(R.string.send_note_noprint);
	    }

	    // Speech starts with only the read item visible; the two items swap when speech starts,
	    // stops or completes.
	    to_speech = menu.findItem(R.id.read_note);	
	    stop_speech = menu.findItem(R.id.stop_speech);
	    stop_speech.setVisible(false);
	    
	    return true;
	}

	/**
	 * Opens the calendar app's event editor prefilled from the note. The title is the first 30
	 * rendered characters plus "...". Texts shorter than 30 make substring throw, so the nested
	 * fallbacks try the raw text, then the whole rendered text, then the whole raw text.
	 */
	private void addEvent2() {
		
		Intent l_intent = new Intent(Intent.ACTION_EDIT);
		l_intent.setType("vnd.android.cursor.item/event");
		
		
		try {
			l_intent.putExtra("title", Html.fromHtml(main_text).toString().substring(0, 30) + "...");
		} catch(Exception e) {
			try {
				l_intent.putExtra("title", main_text.toString().substring(0, 30) + "...");
				e.printStackTrace();
			} catch (Exception e1) {
				try {
					l_intent.putExtra("title", Html.fromHtml(main_text).toString());
				} catch (Exception e2) {
					l_intent.putExtra("title", main_text.toString());
					e2.printStackTrace();
				}
				
			}
			
		} 


		
		try {
			l_intent.putExtra("description", Html.fromHtml(categories + main_text).toString());
		} catch (Exception e1) {
			l_intent.putExtra("description", categories + main_text.toString());
			e1.printStackTrace();
		}
		
		// The start comes from the note's timestamp with "/" removed, parsed by
		// getUtcTimeInMillis; the end adds 1,800,000 ms, which is 30 minutes.
		l_intent.putExtra("beginTime", getUtcTimeInMillis(timestamp.replace("/","")));
		l_intent.putExtra("endTime", getUtcTimeInMillis(timestamp.replace("/","")) + 1800000L);
		l_intent.putExtra("allDay", 0);   // 0 for false, 1 for true;
		l_intent.putExtra("eventStatus", 1);  //  0 for tentative, 1 for confirmed, 2 for cancelled
		l_intent.putExtra("visibility", 0);
		l_intent.putExtra("transparency", 0);
		l_intent.putExtra("hasAlarm", 1); // 0 for false, 1 for true
		
		// With no app that handles the event edit intent, a toast says no compatible calendar was
		// found.
		try {
			startActivity(l_intent);
		} catch(Exception e) {

			Toast.makeText(getApplicationContext(), getString(R.string.No_compatible_calendar_was_found) , Toast.LENGTH_LONG).show();
		
		 }
	}
	/**
	 * Parses a note timestamp in the pattern "yyyy, MMM dd, h:mm a". Month names and AM/PM depend
	 * on the locale, so each failed parse sets the JVM default locale to the next of English,
	 * French, Italian, Spanish, German and Romanian and builds a new formatter. The first success
	 * sets the calendar. If all fail, the current time is returned. The default locale stays
	 * changed for the rest of the process.
	 */
	public long getUtcTimeInMillis(String datetime) {
		SimpleDateFormat sdf = null;
		Calendar cal = Calendar.getInstance();
		Date date;
		try {
			 sdf = new SimpleDateFormat("yyyy, MMM dd, h:mm a");
			 date = sdf.parse(datetime);
			 cal.setTime(date);
		} catch (ParseException e) {
			try {
				Locale locale = new Locale("en"); 
				Locale.setDefault(locale);
				sdf.toLocalizedPattern();
				sdf = new SimpleDateFormat("yyyy, MMM dd, h:mm a");
				date = sdf.parse(datetime);
				cal.setTime(date);
			} catch (Exception e1) {
				try {
					Locale locale = new Locale("fr"); 
					Locale.setDefault(locale);
					sdf.toLocalizedPattern();
					sdf = new SimpleDateFormat("yyyy, MMM dd, h:mm a");
					date = sdf.parse(datetime);
					cal.setTime(date);
				} catch (Exception e2) {
					try {
						Locale locale = new Locale("it"); 
						Locale.setDefault(locale);
						sdf.toLocalizedPattern();
						sdf = new SimpleDateFormat("yyyy, MMM dd, h:mm a");
						date = sdf.parse(datetime);
						cal.setTime(date);
					} catch (Exception e3) {
						try {
							Locale locale = new Locale("es"); 
							Locale.setDefault(locale);
							sdf = new SimpleDateFormat("yyyy, MMM dd, h:mm a");
							sdf.toLocalizedPattern();
							date = sdf.parse(datetime);
							cal.setTime(date);
						} catch (Exception e4) {
							try {
								Locale locale = new Locale("de"); 
								Locale.setDefault(locale);
								sdf = new SimpleDateFormat("yyyy, MMM dd, h:mm a");
								sdf.toLocalizedPattern();
								date = sdf.parse(datetime);
								cal.setTime(date);
							} catch (Exception e5) {
								Locale locale = new Locale("ro"); 
								Locale.setDefault(locale);
								sdf.toLocalizedPattern();
								try {
									sdf = new SimpleDateFormat("yyyy, MMM dd, h:mm a");
									date = sdf.parse(datetime);
									cal.setTime(date);
								
								} catch (ParseException e6) {
								
								}
							}	
						}	
					}	
				}
			}
	
		}  	
		// The computed zone offset is not stored, so the value returned is the calendar's own
		// millisecond time.
		cal.getTimeZone().getOffset(cal.getTimeInMillis());
		return cal.getTimeInMillis();
	}

	    
	/**
	 * Dispatches every menu entry; each branch returns true, the default branch included, so no
	 * selection reaches the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

	    switch (item.getItemId()) {
	    case R.id.shortcut:
				// Shortcuts are installed through the launcher broadcast. An unlocked note's
				// shortcut carries its text and is named after the first 16 rendered characters,
				// so "Meeting notes for the team" becomes "Meeting notes fo".
				if(!locko.equals("locked")) {

					Intent shortcutIntent = new Intent(getApplicationContext(),
						    read_note.class);
					shortcutIntent.setAction(Intent.ACTION_MAIN);
					shortcutIntent.putExtra("record_number", extras.getString("record_number"));
					shortcutIntent.putExtra("date_it", extras.getString("date_it"));
					shortcutIntent.putExtra("keyName1", extras.getString("keyName1"));
	        		shortcutIntent.putExtra("stars_number", extras.getString("stars_number"));
						Intent addIntent = new Intent();
						addIntent
							    .putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
						try {
							if(Html.fromHtml(main_text).toString().length()>16) {
								addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, Html.fromHtml(main_text).toString().substring(0, 16));
							} else {
								addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, Html.fromHtml(main_text).toString());
							}
						} catch(Exception e) {
							// Raw-text fallback when HTML rendering throws, with the same
							// 16-character cut.
							if(main_text.toString().length()>16) {
								addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, main_text.toString().substring(0, 16));
							} else {
								addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, main_text.toString());
							}
							e.printStackTrace();
						} 
						addIntent
						    .putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
						    Intent.ShortcutIconResource.fromContext(
						    getApplicationContext(),
						        R.drawable.iconsh));
						addIntent
						    .setAction("com.android.launcher.action.INSTALL_SHORTCUT");
						getApplicationContext().sendBroadcast(addIntent);
				} else {
				Intent shortcutIntent = new Intent(getApplicationContext(),
					    read_note.class);
				shortcutIntent.setAction(Intent.ACTION_MAIN);
				shortcutIntent.putExtra("record_number", extras.getString("record_number"));
				shortcutIntent.putExtra("date_it", extras.getString("date_it"));
        		shortcutIntent.putExtra("stars_number", extras.getString("stars_number"));
        		// The launcher keeps this intent: no password and no note text in it. pwo only
        		// marks the note as locked (locka checks the password); the text is read from the row.
        		shortcutIntent.putExtra("pwo", locko);
        		shortcutIntent.putExtra("todo", "read");
					Intent addIntent = new Intent();
					addIntent
						    .putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
					
					// Locked notes get a generic name so their text is not exposed
					addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, 
					 
							extras.getString("record_number") + "-" + getString(R.string.Locked_Note));

					
					addIntent
					    .putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					    Intent.ShortcutIconResource.fromContext(
					    getApplicationContext(),
					        R.drawable.iconsh));
					addIntent
					    .setAction("com.android.launcher.action.INSTALL_SHORTCUT");
					getApplicationContext().sendBroadcast(addIntent);
				}
	        return true;
	    // The navigation entries start their screen with FLAG_ACTIVITY_CLEAR_TOP, so an existing
	    // instance in the task is reused and the activities above it are closed.
	    case R.id.calendar_view: {
	    	Intent kk1 = new Intent(this, CalendarActivity.class);
			kk1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	kk1.putExtra("blank","blank");
			startActivity(kk1);
			return true;
	    }
	    case R.id.tablet:
			Intent jj1j = new Intent(this, tablet.class);
			jj1j.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			jj1j.putExtra("blank","blank");
			startActivity(jj1j);
			return true;
	    case R.id.search:
	    	Intent jj = new Intent(this, search_screen.class);
			jj.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(jj);
			return true;
	    case R.id.close_it:
		Intent jjj = new Intent(this, DBAdapterTest.class);
		jjj.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		jjj.putExtra("blank","blank");
		startActivity(jjj);
		return true;
	    case R.id.todo_go:
	    	Intent td = new Intent(this, Todo.class);
	    	td.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	td.putExtra("todo_go", "go");
	    	td.putExtra("blank","blank");
	    	startActivityForResult(td, 0);
	    	
	    	return true;
	    case R.id.delete_it:
	    	DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface arg0, int arg1) {
	    			if(start.equals("todo")) { 
	    				Intent iizi = new Intent(read_note.this, Todo.class);
	    				iizi.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    				iizi.putExtra("delete_it1", extras.getString("record_number"));
	    				iizi.putExtra("blank","blank");
	    				startActivity(iizi);
	    				finish();
	    			} else if(start.equals("calendar")) {
	    				Intent iizi = new Intent(read_note.this, CalendarActivity.class);
	    				iizi.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    				iizi.putExtra("delete_it1", extras.getString("record_number"));
	    				iizi.putExtra("blank","blank");
	    				startActivity(iizi);
	    				finish();
	    			} else if(start.equals("tablet")) {
	    				Intent iizi = new Intent(read_note.this, tablet.class);
	    				iizi.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    				iizi.putExtra("delete_it1", extras.getString("record_number"));
	    				iizi.putExtra("blank","blank");
	    				startActivity(iizi);
	    				finish();
	    			} else {
	    				Intent iizi = new Intent(read_note.this, DBAdapterTest.class);
					    iizi.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					    iizi.putExtra("delete_it1", extras.getString("record_number"));
					    iizi.putExtra("blank","blank");
					    startActivity(iizi);
					    finish();
	    			}
	    		}
	    	};
	    	DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener()
    		{
    			// Cancel only closes the dialog.
    			public void onClick(DialogInterface arg0, int arg1) {
    			}
    		};
			
    		new AlertDialog.Builder(this)
    			.setTitle(getString(R.string.Confirm_delete_note)+":")
    			.setIcon(android.R.drawable.ic_input_delete)
    			.setPositiveButton(R.string.Delete, okButtonListener)
    			.setNegativeButton(R.string.Cancel, cancelButtonListener)
    			.show();	  
	    	return true;
	    	
	    // Options and edit both finish this screen, so returning from them does not land on a
	    // stale copy of the note.
	    case R.id.options:
	    	Intent kk = new Intent(this, options.class);
			startActivity(kk);
			finish();
	    	return true;
	    case R.id.edit:
	    	Intent i = new Intent(this, edit_screen.class);
	    	i.putExtra("record_number", extras.getString("record_number"));
	    	i.putExtra("edit_text", main_text);
	    	i.putExtra("date_it", timestamp);
	    	i.putExtra("stars_number", extras.getString("stars_number"));
	    	i.putExtra("todo", todo_flag);
	    	i.putExtra("from", "read");
			startActivity(i);
			finish();
	    	return true;
	    // Offers PDF choices: from KitKat on the first four entries are Print, SD card, email and
	    // Google Drive, and below it the three without Print. The remaining entries are the
	    // include options; the OK button is handled by PdfOptionsListener given this activity.
	    case R.id.Create_PDF:
		    AlertDialog.Builder builder_pdf = new AlertDialog.Builder(this);
		    builder_pdf.setTitle(R.string.PDF_Options);
	    	if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
	    		// Defaults on KitKat and later: email as target, with date, images and category
	    		// included and stars left out.
	    		boolean[] checked = { false, false, true, false, true, true,
					true, false };
				CharSequence pdf_out[] = new CharSequence[] { getText(R.string.Print),
						getText(R.string.Save_PDF_to_SD_Card), getText(R.string.Email_PDF), getText(R.string.Save_PDF_to_Google_Drive),
						getText(R.string.Include_date), getText(R.string.Include_images), getText(R.string.Include_category), getText(R.string.Include_stars) };
				
				// The first four entries are output targets and exclude each other
				builder_pdf.setMultiChoiceItems(pdf_out, checked, new DialogInterface.OnMultiChoiceClickListener() {  
		        	@SuppressWarnings("deprecation")
					public void onClick(DialogInterface dialog, int item, boolean check)
		        {
		        		        
		        	// Clicking any target both checks it in the list view and writes the same
		        	// state into checked, so exactly one of entries 0–3 stays on whatever was
		        	// tapped, even when it was tapped off.
		        	if (item==0) {
		        		 AlertDialog d = (AlertDialog) dialog;
		        		 ListView v = d.getListView();
		        		 v.setItemChecked(0, true);
		        		 v.setItemChecked(1, false);
		        		 v.setItemChecked(2, false);
		        		 v.setItemChecked(3, false);
		        		 checked[0] = true;
		        		 checked[1] = false;
		        		 checked[2] = false;
		        		 checked[3] = false;
		        	}
		        	if (item==1) {
		       		 	AlertDialog d = (AlertDialog) dialog;
		       		 	ListView v = d.getListView();
		       		 	v.setItemChecked(0, false);
		       		 	v.setItemChecked(1, true);
		       		 	v.setItemChecked(2, false);
		       		 	v.setItemChecked(3, false);
		       		 	checked[0] = false;
		       		 	checked[1] = true;
		       		 	checked[2] = false;
		       		 	checked[3] = false;
		        	}
		        	if (item==2) {
		       		 	AlertDialog d = (AlertDialog) dialog;
		       		 	ListView v = d.getListView();
		       		 	v.setItemChecked(0, false);
		       		 	v.setItemChecked(1, false);
		       		 	v.setItemChecked(2, true);
		       		 	v.setItemChecked(3, false);
		       		 	checked[0] = false;
		       		 	checked[1] = false;
		       		 	checked[2] = true;
		       		 	checked[3] = false;
		        	}
		        	if (item==3) {
		       		 	AlertDialog d = (AlertDialog) dialog;
		       		 	ListView v = d.getListView();
		       		 	v.setItemChecked(0, false);
		       		 	v.setItemChecked(1, false);
		       		 	v.setItemChecked(2, false);
		       		 	v.setItemChecked(3, true);
		       		 	checked[0] = false;
		       		 	checked[1] = false;
		       		 	checked[2] = false;
		       		 	checked[3] = true;
		        	}
		        } 
		        
		    });
		    } else {
		    	// Without Print every index moves down by one: email (1) is the default target,
		    	// and entries 0–2 are the exclusive group.
		    	boolean[] checked = { false, true, false, true, true, true,
					true };
				CharSequence pdf_out[] = new CharSequence[] { getText(R.string.Save_PDF_to_SD_Card),
						getText(R.string.Email_PDF), getText(R.string.Save_PDF_to_Google_Drive), getText(R.string.Include_date),
						getText(R.string.Include_images), getText(R.string.Include_category), getText(R.string.Include_stars) };
				builder_pdf.setMultiChoiceItems(pdf_out, checked, new DialogInterface.OnMultiChoiceClickListener() {  
		        	@SuppressWarnings("deprecation")
					public void onClick(DialogInterface dialog, int item, boolean check)
		        {
		        		        
		        	if (item==0) {
		   		 	AlertDialog d = (AlertDialog) dialog;
		   		 	ListView v = d.getListView();
		   		 	v.setItemChecked(0, true);
		   		 	v.setItemChecked(1, false);
		   		 	v.setItemChecked(2, false);
		   		 	checked[0] = true;
		   		 	checked[1] = false;
		   		 	checked[2] = false;
		        	}
		        	if (item==1) {
		   		 	AlertDialog d = (AlertDialog) dialog;
		   		 	ListView v = d.getListView();
		   		 	v.setItemChecked(0, false);
		   		 	v.setItemChecked(1, true);
		   		 	v.setItemChecked(2, false);
		   		 	checked[0] = false;
		   		 	checked[1] = true;
		   		 	checked[2] = false;
		        	}
		        	if (item==2) {
		   		 	AlertDialog d = (AlertDialog) dialog;
		   		 	ListView v = d.getListView();
		   		 	v.setItemChecked(0, false);
		   		 	v.setItemChecked(1, false);
		   		 	v.setItemChecked(2, true);
		   		 	checked[0] = false;
		   		 	checked[1] = false;
		   		 	checked[2] = true;
		        	}
		        } 
		    });
		    }
		    builder_pdf.setPositiveButton(R.string.OK, new PdfOptionsListener(this));
	    	builder_pdf.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
		        	dialog.cancel();
		        }

		    });

		    AlertDialog alertDialog_pdf = builder_pdf.create();
		    alertDialog_pdf.show();
	        return true;
	    // Shares only the rendered category line and note text as plain text, with the app name
	    // and date as subject.
	    case R.id.send_share_text_only: {
		    Intent emailIntent1 = new Intent(android.content.Intent.ACTION_SEND);
		    emailIntent1.setType("text/plain");   
		    emailIntent1.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name)+ ": " + extras.getString("date_it"));
		    try {
				emailIntent1.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(categories + main_text).toString());
		    } catch (Exception e) {
				emailIntent1.putExtra(android.content.Intent.EXTRA_TEXT, categories + main_text.toString());
				e.printStackTrace();
			}
		   startActivity(Intent.createChooser(emailIntent1, getString(R.string.choose)));
		   return true;
	    }
	    case R.id.send_share_attachments:
		    // Check number of attachments
		    if(mFiles1!=null){
		    // An empty but non-null mFiles1 takes the multiple branch with an empty list.
		    if(mFiles1.length==1) {
	    	Uri u = Uri.parse("file://" + mFiles1[0]);
	    	Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	    	emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name)+ ": " + extras.getString("date_it"));
	    	emailIntent.putExtra(Intent.EXTRA_STREAM, u);
			emailIntent.setType("text/plain"); 
			startActivity(Intent.createChooser(emailIntent, getString(R.string.choose)));
			} else  {
		    	Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			    emailIntent.setType("text/plain"); 
			    ArrayList<Uri> uris = new ArrayList<Uri>();
		    	
		    		for (String file : mFiles1) {
		    		     File fileIn = new File(file);
		    		     Uri u = Uri.fromFile(fileIn);
		    		     uris.add(u);
		    		   }
	
		    		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name)+ ": " + extras.getString("date_it"));
		    		emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);  
	
		    		startActivity(Intent.createChooser(emailIntent, getString(R.string.choose)));
		    }
		    }
	        return true;
	    // Shares text and attachments together, using the same one-or-many split; with no scan
	    // result it falls back to the text-only send.
	    case R.id.send_share_note:
	    	if(mFiles1!=null){
	    		if(mFiles1.length==1) {
	    			Uri u = Uri.parse("file://" + mFiles1[0]);
	    			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	    			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name)+ ": " + extras.getString("date_it"));
	    			try {
	    				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(categories + main_text).toString());
	    			} catch (Exception e) {
	    				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, categories + main_text.toString());
	    				e.printStackTrace();
	    			}
	    			emailIntent.putExtra(Intent.EXTRA_STREAM, u);
	    			emailIntent.setType("text/plain"); 
	    			startActivity(Intent.createChooser(emailIntent, getString(R.string.choose)));
	    		} else  {
	    			Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
	    			emailIntent.setType("text/plain"); 
	    			ArrayList<Uri> uris = new ArrayList<Uri>();

	    			for (String file : mFiles1) {
	    				File fileIn = new File(file);
	    				Uri u = Uri.fromFile(fileIn);
	    				uris.add(u);
	    			}
	    			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name)+ ": " + extras.getString("date_it"));
	    			try {
	    				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(categories + main_text).toString());
	    			} catch (Exception e) {
	    				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, categories + main_text.toString());
	    				e.printStackTrace();
	    			}
	    			emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);  

	    			startActivity(Intent.createChooser(emailIntent, getString(R.string.choose)));
	    		}
	    	} else {
	    		Intent emailIntent1 = new Intent(android.content.Intent.ACTION_SEND);
	    		emailIntent1.setType("text/plain");   
	    		emailIntent1.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name)+ ": " + extras.getString("date_it"));
	    		try {
	    			emailIntent1.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(categories + main_text).toString());
	    		} catch (Exception e) {
	    			emailIntent1.putExtra(android.content.Intent.EXTRA_TEXT, categories + main_text.toString());
	    			e.printStackTrace();
	    		}
	    		startActivity(Intent.createChooser(emailIntent1, getString(R.string.choose)));
	    	}
	       return true;
	    case R.id.g_cal:
		    addEvent2();	
	       return true;
	    // Exports to JournalNotesDemo/Saved/<stamp>-<id>/, where the stamp is the timestamp with
	    // spaces and "/" removed, "," turned into "-" and ":" into ".", so "x, y:z" with id 7
	    // gives "x-y.z-7".
	    case R.id.save_sd:
		    try {
		        noteDir = new File(Environment.getExternalStorageDirectory() + "/JournalNotesDemo/Saved/"+timestamp.replace(" ","").replace("/","").replace(",","-").replace(":",".")+"-"+note_id+"/");
		        try {
		        	noteDir.mkdirs();
		        }catch (Exception e){
		        
		        }
		        // Nothing is written when the folder cannot be written, which also covers a failed
		        // mkdirs.
		        if (noteDir.canWrite()){
		            if(mFiles1!=null){
		                // Each attachment is copied in 1 KB blocks to the export folder under the
		                // name from files, so the ".PNG" suffix removed earlier is not part of the
		                // copy name.
		                for(int ii=0; ii<mFiles1.length;ii++) {
		                    File dst = new File(noteDir, files[ii].getName());
		                    InputStream in = new FileInputStream(mFiles1[ii]);
		                    OutputStream out = new FileOutputStream(dst);
		                    //transfer
		                    byte[] buf = new byte[1024];
		                    int len;
		                    while ((len = in.read(buf)) > 0) {
		                        out.write(buf, 0, len);
		                    }
		                    in.close();
		                    out.close();
		                }
		            }
		            // note.txt holds the shown date line, then the category names, one to three
		            // asterisks for 1–3 stars, and the rendered note text after a blank line.
		            File gpxfile = new File(noteDir, "note.txt");
		            FileWriter gpxwriter = new FileWriter(gpxfile);
		            BufferedWriter out = new BufferedWriter(gpxwriter);
		            out.write(output1.getText().toString());
		            // Compares by reference; categories only stops being the "" literal in
		            // onCreate when the note has a category, so the branch tracks that assignment.
		            if (categories!="") {
			            out.write("\n" + category);
		            }
		            if(numstars==1) {
			        	out.write(" *\n");
			        } else if(numstars==2) {
		        		out.write(" **\n");
		        	} else if(numstars==3) {
				    	out.write(" ***\n");
		        	}
		        	try {
		    			out.write("\n\n" + Html.fromHtml(main_text).toString());
		    		} catch (Exception e) {
		    			out.write("\n\n" + main_text.toString());
		    			e.printStackTrace();
		    		}

		        	out.close();
		        	Toast.makeText(getBaseContext(),getString(R.string.Note_saved_to) + ' ' + noteDir.toString(),
		        			Toast.LENGTH_LONG).show();
		        }
	        } catch (IOException e) {
	        }
	        return true;
	    // Builds the same export under JournalNotesDemo/GoogleDrive/ and then opens gdrive_backup
	    // with the folder path and the folder name to upload.
	    case R.id.save_gdrive:
		    try {
		        noteDir = new File(Environment.getExternalStorageDirectory() + "/JournalNotesDemo/GoogleDrive/"+timestamp.replace(" ","").replace("/","").replace(",","-").replace(":",".")+"-"+note_id+"/");
		        
		        try {
		        	noteDir.mkdirs();

		        }catch (Exception e){
		        
		        }
		        if (noteDir.canWrite()){
		            if(mFiles1!=null){
		                for(int ii=0; ii<mFiles1.length;ii++) {
		                    File dst = new File(noteDir, files[ii].getName());
		                    InputStream in = new FileInputStream(mFiles1[ii]);
		                    OutputStream out = new FileOutputStream(dst);
		                    //transfer
		                    byte[] buf = new byte[1024];
		                    int len;
		                    while ((len = in.read(buf)) > 0) {
		                        out.write(buf, 0, len);
		                    }
		                    in.close();
		                    out.close();
		                }
		            }
		            File gpxfile = new File(noteDir, "note.txt");
		            FileWriter gpxwriter = new FileWriter(gpxfile);
		            BufferedWriter out = new BufferedWriter(gpxwriter);
		            out.write(output1.getText().toString());
		            if(categories!="") {
			            out.write("\n" + category);
		            }
		            if(numstars==1) {
			        	out.write(" *\n");
			        } else if(numstars==2) {
		        		out.write(" **\n");
		        	} else if(numstars==3) {
				    	out.write(" ***\n");
		        	}
		        	try {
		    			out.write("\n\n" + Html.fromHtml(main_text).toString());
		    		} catch (Exception e) {
		    			out.write("\n\n" + main_text.toString());
		    			e.printStackTrace();
		    		}

		        	out.close();

		    		Intent kk1 = new Intent(read_note.this, gdrive_backup.class);
					kk1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					kk1.putExtra("save_gdrive", noteDir.toString());
					kk1.putExtra("folder_name", timestamp.replace(" ","").replace("/","").replace(",","-").replace(":",".") + "-" + note_id);
			    	startActivity(kk1);
		        }
	        } catch (IOException e) {
	        }
	    	return true;
	    // Stopping speech swaps the menu items back and releases the engine; mTts is not cleared
	    // here, so onDestroy or onPause may release it again.
	    case R.id.stop_speech:
	    	to_speech.setVisible(true);
	    	stop_speech.setVisible(false);
	    	if (mTts != null) {
		        mTts.stop();
		        mTts.shutdown();
	    	}
	    	return true;
	    // Speech starts with the platform voice-data check; the engine itself is made in
	    // onActivityResult, and the menu items swap only if the check could be launched.
	    case R.id.read_note:
	    	Intent checkIntent = new Intent();
			checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
			try {
			    startActivityForResult(checkIntent, MY_DATA_CHECK_CODE);
			    to_speech.setVisible(false);
			    stop_speech.setVisible(true);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
	    	return true;
	    case R.id.new_one:
	    	Intent j = new Intent(this, start_screen1.class);
	    	j.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(j);
			return true;
	  
	    default:
	        return true;
	    }

	}
	
	   /**
	    * Runs once the engine is ready. It sets the device language, registers a completion
	    * listener and speaks the rendered category line and note text, replacing anything queued.
	    */
	   @Override
	   public void onInit(int status) {
		   mTts.setLanguage(Locale.getDefault());
		   mTts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
				@Override
				public void onUtteranceCompleted(String arg0) {
						
					// Completion is reported off the UI thread, so the menu swap is posted to the
					// UI thread.
					read_note.this.runOnUiThread(new Runnable() {
				
				    @Override
				        public void run() {
				    		read_note.this.to_speech.setVisible(true);
					    	stop_speech.setVisible(false);
				        }
				    });
				                            
				}
			});
		   
		   HashMap<String, String> params = new HashMap<String, String>();
		   // An utterance id has to be passed for the completion listener to fire; the value is
		   // only a label.
		   params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "BAGEL_MESSAGE");
		   try {
			   mTts.speak(Html.fromHtml(categories + main_text).toString(), TextToSpeech.QUEUE_FLUSH, params);
		   } catch (Exception e) {
			   mTts.speak(categories + main_text.toString(), TextToSpeech.QUEUE_FLUSH, params);
				e.printStackTrace();
			}
	   }
		
	    /**
	     * Handles two request codes. For the voice-data check, the engine is created whatever the
	     * result, and the install screen opens only if creating it throws. Code 10 deletes the
	     * note's PDF file under JournalNotesDemo/PDF/, named with the same stamp rules as the
	     * exports.
	     */
	    @Override
	    public void onActivityResult(
	        int requestCode,
	        int resultCode,
	        Intent data
	    ) {
	        if (requestCode == MY_DATA_CHECK_CODE) {
	            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
	            		 mTts = new TextToSpeech(this, this);
	            	
	            } else {
	            	try {
	            	mTts = new TextToSpeech(this, this);
	        	    } catch (Exception e) {
	        		Intent installIntent = new Intent();
	                installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
	                startActivity(installIntent);
	        		}
	            }}
	            else if (requestCode == 10) {
	            	File origDir = new File(Environment.getExternalStorageDirectory() + "/JournalNotesDemo/PDF/"+timestamp.replace(" ","").replace(",","-").replace(":",".").replace("/","") + "-" + note_id + ".pdf");
	        	    try {
	        	    	DeleteRecursive(origDir);
					} catch (Exception e) {
						e.printStackTrace();
					}
	        	    
	        }
	    }
		/**
		 * Deletes a file, or a directory after deleting its contents depth first; the indentation
		 * aside, the delete line runs for files and directories alike.
		 */
		void DeleteRecursive(File fileOrDirectory)
		{
		    if (fileOrDirectory.isDirectory())
		        for (File child : fileOrDirectory.listFiles())
		            DeleteRecursive(child);

		    	fileOrDirectory.delete();

		}
		@Override
		public void onDestroy() {        
		    // Don't forget to shutdown!
		    if (mTts != null) {
		        mTts.stop();
		        mTts.shutdown();
		    }
		    super.onDestroy();
		}
		/**
		 * Every touch is passed to the gesture detector before normal dispatch, so swipes are seen
		 * while the scroll view and gallery still get their touches.
		 */
		@Override
	    public boolean dispatchTouchEvent(MotionEvent me){
	        // Call onTouchEvent of SimpleGestureFilter class
	         this.detector.onTouchEvent(me);
	         return super.dispatchTouchEvent(me);
	        }

	
		/**
		 * Left swipe opens the next note and right swipe the previous one, by restarting this
		 * activity with the neighbour's extras and finishing this one. Notes on the same date are
		 * searched by neighbouring ids first; when none is found, the nearest other date is used.
		 */
		@Override
		public void onSwipe(int direction) {
			switch (direction) {
		    case SimpleGestureFilter.SWIPE_LEFT: 
		    	// Counts the notes on this note's date; when this is the only one, the first note
		    	// with a larger date key, lowest id first, is opened.
		    	Cursor cur11 = db.query("tbl_main", null, "(timestamp_raw = "+ Integer.toString(timestamp_raw) + ")", null, null, null, "timestamp_raw ASC, _id ASC");
		        cur11.moveToFirst();
		        if(cur11.getCount() <= 1) {
			    Cursor cur12 = db.query("tbl_main", null, "(timestamp_raw > "+ Integer.toString(timestamp_raw) + ")", null, null, null, "timestamp_raw ASC, _id ASC");
		        cur12.moveToPosition(0);
		        // No later note gives an "end" toast and the screen stays.
		        if(cur12.getCount() == 0) { 
		        	Toast.makeText(this, getString(R.string.end) , Toast.LENGTH_SHORT).show();
		        } else { 
	            	String s = cur12.getString(3);
	            	
	                Integer r = cur12.getInt(4);
	            
	            Intent myIntent1 = new Intent(this, read_note.class);
	            myIntent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            myIntent1.putExtra("keyName1", s);
	            myIntent1.putExtra("record_number", Integer.toString(cur12.getInt(0)));
	            myIntent1.putExtra("date_it", cur12.getString(1));
	            myIntent1.putExtra("stars_number", r.toString());
	        	startActivity(myIntent1);
	  
	            overridePendingTransition(R.anim.slide_in_right,
	          	        R.anim.slide_out_right);
	            finish();
		        }
		        } else {
		        boolean stopit = false;
		        // Look for the next note with the same date among the following ids
		        for(int ik=1;ik<cur11.getCount(); ik++) {
		        	Cursor cur69 = db.query("tbl_main", null, "_id =  '" + (note_id+ik) + "'", null, null, null, null);
		            if(cur69.getCount()!=0) {
		            	cur69.moveToFirst();
			            if(cur69.getInt(2) ==  cur11.getInt(2)){
			            	String s = cur69.getString(Integer.parseInt("3"));
			                Integer r = cur69.getInt(Integer.parseInt("4"));
			                 Intent myIntent1 = new Intent(this, read_note.class);
					            myIntent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					            myIntent1.putExtra("keyName1", s);
					            myIntent1.putExtra("record_number", Integer.toString(cur69.getInt(0)));
					            myIntent1.putExtra("date_it", cur69.getString(1));
					            myIntent1.putExtra("stars_number", r.toString());
			                 stopit = true;
					        startActivity(myIntent1);
					            overridePendingTransition(R.anim.slide_in_right,
					          	        R.anim.slide_out_right);
					            finish();
					       break;	
			            } else {
			            	note_id++;
			            	ik--;
			            }
			       }
		        }
		        // If the probing ends without a same-date note, the search falls back to the next
		        // date as in the single-note case.
		        if(stopit == false) {
		            Cursor cur12 = db.query("tbl_main", null, "(timestamp_raw > "+ Integer.toString(timestamp_raw) + ")", null, null, null, "timestamp_raw ASC, _id ASC");
			        if(cur12.getCount() == 0) {
				        Toast.makeText(this, getString(R.string.end) , Toast.LENGTH_SHORT).show();
			        } else {
			        	cur12.moveToFirst();
		            	String s = cur12.getString(3);
		                Integer r = cur12.getInt(4);
		            
		            Intent myIntent1 = new Intent(this, read_note.class);
		            myIntent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            myIntent1.putExtra("keyName1", s);
		            myIntent1.putExtra("record_number", Integer.toString(cur12.getInt(0)));
		            myIntent1.putExtra("date_it", cur12.getString(1));
		            myIntent1.putExtra("stars_number", r.toString());
		        	startActivity(myIntent1);
		              
		            overridePendingTransition(R.anim.slide_in_right,
		          	        R.anim.slide_out_right);
		            finish();
		        	}
		        	
		        }
		        }
		          
		        
		        break;
		    // Mirror of the left swipe: previous date ordered by date key then unixtime
		    // descending, and id probing downwards from note_id-1.
		    case SimpleGestureFilter.SWIPE_RIGHT:  
		    	Cursor cur111 = db.query("tbl_main", null, "(timestamp_raw = "+ Integer.toString(timestamp_raw) + ")", null, null, null, "timestamp_raw DESC, unixtime DESC");
		        cur111.moveToFirst();
		        if(cur111.getCount() <= 1) {
			    Cursor cur12 = db.query("tbl_main", null, "(timestamp_raw < "+ Integer.toString(timestamp_raw) + ")", null, null, null, "timestamp_raw DESC, unixtime DESC");
		        cur12.moveToPosition(0);
		        if(cur12.getCount() == 0) {
			        Toast.makeText(this, getString(R.string.end) , Toast.LENGTH_SHORT).show();
		        } else {
		        	String s = cur12.getString(3);
		        	
		                Integer r = cur12.getInt(4);
		            
		            Intent myIntent1 = new Intent(this, read_note.class);
		            myIntent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            myIntent1.putExtra("keyName1", s);
		            myIntent1.putExtra("record_number", Integer.toString(cur12.getInt(0)));
		            myIntent1.putExtra("date_it", cur12.getString(1));
		            myIntent1.putExtra("stars_number", r.toString());
		        	startActivity(myIntent1);
		        	  
		            overridePendingTransition(R.anim.slide_in_left,
		          	        R.anim.slide_out_left);
		            finish();  
		        }
		        } else {
		        // Same probing as the left swipe, but note_id and the probe ids move downwards.
		        boolean stopit = false;
		        // Look for the previous note with the same date among the preceding ids
		        for(int ik=1;ik<cur111.getCount(); ik++) {
		        	Cursor cur69 = db.query("tbl_main", null, "_id =  '" + (note_id-ik) + "'", null, null, null, null);
		            if(cur69.getCount()!=0) {
		            	cur69.moveToFirst();
			            if(cur69.getInt(2) ==  cur111.getInt(2)){
			            	String s = cur69.getString(Integer.parseInt("3"));
			                Integer r = cur69.getInt(Integer.parseInt("4"));
			                 Intent myIntent1 = new Intent(this, read_note.class);
					            myIntent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					            myIntent1.putExtra("keyName1", s);
					            myIntent1.putExtra("record_number", Integer.toString(cur69.getInt(0)));
					            myIntent1.putExtra("date_it", cur69.getString(1));
					            myIntent1.putExtra("stars_number", r.toString());
			                 stopit = true;
			                 startActivity(myIntent1);
					            overridePendingTransition(R.anim.slide_in_left,
					          	        R.anim.slide_out_left);
					            finish();
					       break;	
			            } else {
			            	note_id--;
			            	ik--;
			            }
			       }
		        }
		        if(stopit == false) {
		            Cursor cur12 = db.query("tbl_main", null, "(timestamp_raw < "+ Integer.toString(timestamp_raw) + ")", null, null, null, "timestamp_raw DESC, unixtime DESC");
			        if(cur12.getCount() == 0) {
				        Toast.makeText(this, getString(R.string.end) , Toast.LENGTH_SHORT).show();
			        } else {
		        	cur12.moveToFirst();
	            	String s = cur12.getString(3);
	                Integer r = cur12.getInt(4);
	            
	            Intent myIntent1 = new Intent(this, read_note.class);
	            myIntent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            myIntent1.putExtra("keyName1", s);
	            myIntent1.putExtra("record_number", Integer.toString(cur12.getInt(0)));
	            myIntent1.putExtra("date_it", cur12.getString(1));
	            myIntent1.putExtra("stars_number", r.toString());
	        	startActivity(myIntent1);
	        	  
	            overridePendingTransition(R.anim.slide_in_left,
	          	        R.anim.slide_out_left);
	            finish();  
			        }
		        }
		        }
		    break;		  
		    }
		}
		@Override
		public void onDoubleTap() {
			
		}

	/**
	 * Back releases any speech engine and finishes directly instead of using the default back
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_BACK)
	    {
			if (mTts != null) {
		        mTts.stop();
		        mTts.shutdown();
	    	}
	        this.finish();
	        return true;
	    }
		else{
	        return super.onKeyDown(keyCode, event);
		}
	 }
	
	    /**
	     * Pausing releases and clears the engine, so speech never continues in the background and
	     * the next read-aloud builds a new one.
	     */
	    @Override
	    protected void onPause() {
	        super.onPause();
	        if (mTts != null) {
		        mTts.stop();
		        mTts.shutdown();
		        mTts=null;
	    	}
	        
	    }
	    
	    /**
	     * Passes origDir to DeleteRecursive whenever the screen comes back to the front; failures
	     * are printed and ignored.
	     */
	    @Override
		protected void onResume() {
			super.onResume();
			pr=true;
			try {
				DeleteRecursive(origDir);
			} catch (Exception e) {
				e.printStackTrace();
			}
			pr=false;
		}

		
		/**
		 * Sends an existing file to the system print service unchanged. Layout reports a document
		 * with no page count, and write streams the file in 1 KB blocks into the destination
		 * descriptor the print framework supplies.
		 */
		@SuppressLint("NewApi")
	    public void doPrint(final File f) {
			PrintDocumentAdapter pda = new PrintDocumentAdapter(){
				@Override
				public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras){
					        // A cancelled layout has to be reported through onLayoutCancelled so
					        // the print framework does not wait for a result.
					        if (cancellationSignal.isCanceled()) {
				                callback.onLayoutCancelled();
					        } else {
			            		PrintDocumentInfo pdi = new PrintDocumentInfo.Builder("Name of file").setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build();

					            callback.onLayoutFinished(pdi, true);
			            		
					        }
				}
				@Override public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, 
			                CancellationSignal cancellationSignal, WriteResultCallback callback) {
			            InputStream input = null;
			            OutputStream output = null;

			            try {

			                input = new FileInputStream(f);

			                output = new FileOutputStream(destination.getFileDescriptor());

			                byte[] buf = new byte[1024];
			                int bytesRead;

			                while ((bytesRead = input.read(buf)) > 0) {
			                    output.write(buf, 0, bytesRead);
			                }
			                // On success all pages are reported as written. When the copy fails,
			                // neither the finished nor the failed callback is made.
			                callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
			            } catch (FileNotFoundException ee){
			            } catch (Exception e) {
							
						} finally {
			                try {
			                    input.close();
			                    output.close();
			                } catch (IOException e) {
			                    e.printStackTrace();
			                }
			            }
			        }


			}; 
			
			
			// PRINT_SERVICE exists from KitKat on, which the menu titles above already depend on;
			// the job name is the app name plus the word for note.
			PrintManager printManager = (PrintManager) this
			         .getSystemService(Context.PRINT_SERVICE);

				  String jobName = getString(R.string.app_name) + " " +
				         getString(R.string.note);
				 
					  printManager.print(jobName, pda, null);
		
		}

}
