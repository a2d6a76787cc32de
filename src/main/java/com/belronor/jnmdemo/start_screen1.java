/*
 * A new-note screen: it reads display settings from jnmd.db, works out the id the next tbl_main
 * row will get, and names the note's media files and folder after it. Depending on the "widget"
 * extra it either shows a rich-text editor at once or first launches a camera, recorder, drawing
 * editor or S Pen screen. Menu items attach metadata (category, stars, to-do, reminder, GPS text,
 * chart point) that is held in fields until a save writes one tbl_main row. Media results come
 * back through onActivityResult, are copied into the note folder by copy_and_save_note, and are
 * handed on to edit_screen. destroy_flag decides whether leaving the screen saves the draft, and
 * flag_created makes a resumed screen close itself.
 */
package com.belronor.jnmdemo;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.aviary.android.feather.sdk.FeatherActivity;
import com.google.ads.AdView;
import com.slidinglayer.SlidingLayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Implements LocationListener so a GPS fix can be written into the note text, and the gesture
 * listener so swipes and double taps open and close the formatting layer.
 */
public class start_screen1 extends Activity implements LocationListener, SimpleGestureFilterCat.SimpleGestureListener {
	/**
	 * Dialog ids for showDialog: 0 and 1 set the note's own date and time, 10 and 11 set the
	 * reminder; onCreateDialog switches on these four values.
	 */
	static final int DATE_DIALOG_ID = 0;
	static final int TIME_DIALOG_ID = 1;
	static final int rDATE_DIALOG_ID = 10;
	static final int rTIME_DIALOG_ID = 11;
	private DisplayMetrics metrics;
	private File out; // output path for images
	/**
	 * Path of the audio file in the note folder, passed to AudioRecorder as "fpath".
	 */
	private File outa;
	private File noteDir;
	private File noteDirAv;
	/**
	 * Media file found from a picker or recorder result; copy_and_save_note copies it to dst
	 * inside the note folder.
	 */
	private File src;
	private File dst;
	/**
	 * Holds the formatting buttons; its own sliding is disabled, so it opens and closes only
	 * through onSwipe, onDoubleTap, or a first press of any formatting button while it is closed.
	 */
	private SlidingLayer list_bkcat1bold;
	private Button bolds;
	private Button underlines;
	private Button nlist;
	private Button blist;
	private Button italics;
	private Button removes;
	private Button colors;
	/**
	 * formatter and formatter1 share the pattern "yyyy, MMM dd, h:mm a"; formatter1 produces
	 * compare_date, the value stored in the timestamp column.
	 */
	private SimpleDateFormat formatter;
	private SimpleDateFormat formatter1;
	/**
	 * Produces timestamp_raw as yyyyMMdd, the day key stored with each row.
	 */
	private SimpleDateFormat formatter_raw;
	/**
	 * Stem for the jpg, mp4 and mp3 names of this note, taken from the moment the screen was
	 * created.
	 */
	private SimpleDateFormat picfile;
	private Date newdate, day;
	private String imageFilePath;
	private String compare_date; // for adding record
	/**
	 * Id the next tbl_main row is expected to receive; it names the note folder, becomes the alarm
	 * request code and appears in the shortcut name.
	 */
	private int record_number = 0;
	private String PicFileName = "";
	private String vidFileName = "";
	private String audFileName = "";
	/**
	 * The four media flags stay "none" until a result sets "picture", "video" or "audio"; each
	 * save copies them into the picture, video, audio and files columns.
	 */
	private String pic_flag = "none";
	private String vid_flag = "none";
	private String aud_flag = "none";
	private String file_flag = "none"; // for savings to DB
	private String todo_flag; // for saving 'To Do' flag in DB
	private LocationManager lm;
	private TextView rem_text;
	private Bundle extras;
	private ImageView todo;
	private TextView TextView_Main;
	private TextView categ;
	private LinearLayout mlayout;
	private LinearLayout opt_lin1;
	private RatingBar rb1;
	/**
	 * "yes" means leaving by back key, menu save or onPause still inserts the typed text; each
	 * path that saves the note or hands it to another screen sets "no" so the same note is not
	 * inserted twice.
	 */
	private String destroy_flag = "yes";
	private Uri uri;
	/**
	 * Screen orientation when a camera or editor was launched, passed to edit_screen as
	 * take_picture and camera_orientation.
	 */
	private int currOrientation; // store orientation
	private ForegroundColorSpan colorSpan;
	private StyleSpan italicSpan;
	private StyleSpan boldSpan;
	private UnderlineSpan underlineSpan;
	/**
	 * Each toggle is true while its formatting mode is on; the matching slideout method flips it
	 * and adds or removes the TextWatcher below.
	 */
	private boolean toggle_bold;
	private boolean toggle_italic;
	private boolean toggle_underline;
	private boolean toggle_bullet;
	private boolean toggle_nlist;
	private boolean toggle_colors;
	private Drawable line_shape;
	private Drawable side_shape1;
	private Drawable side_shape_black;
	private Drawable side_shape_white;
	private EditText output1;
	private SQLiteDatabase db;
	/**
	 * Null until a category is picked; the stored value is the whole settings entry, and "extra2"
	 * is written when none was chosen.
	 */
	private String category;
	/**
	 * Settings column 5; the value "app" makes both audio paths use the in-app AudioRecorder
	 * instead of the system recorder.
	 */
	private String start1 = "extra1";
	/**
	 * Star count shown on rb1, raised one step per star_it press and kept within 0 to 3.
	 */
	private int count_stars;
	/**
	 * "yes" while a GPS fix is awaited, saved with the instance state so onRestoreInstanceState
	 * can ask for updates again.
	 */
	private String gps_fired = "no";
	private String db_cat;
	private String add_picture;
	/**
	 * Set to "yes" when reading the result Intent fails for that request, which skips copying the
	 * media.
	 */
	private String audio_catch = "none";
	private String pic_catch = "none";
	private String aud_catch = "none";
	private String vvid_catch = "none";
	private ProgressDialog dialog;
	/**
	 * The reminder is stored as set_reminder + delimiter + remtime; before a reminder is set this
	 * reads "nnn", after Set it is the reminder text, "delimiter" and the alarm time in
	 * milliseconds.
	 */
	private String set_reminder = "n";
	private String remtime = "n";
	private String delimiter="n";
	private String rem_date;
	private String rem_time;
	/**
	 * Defaults only: onCreate overwrites the colour strings and their parsed ints from the first
	 * settings row.
	 */
	private String col_bk = "#EAF8F8";
	private String col_txt = "#29331A";
	private String col_line = "#95DB82";
	private int currtentColor = 0xffeaf8f8;
	private int currtentColor_bar = 0xff95db82;
	private int currtentColor_txt = 0xff29331a;
	/**
	 * Reminder date and time chosen in the pickers; rmMonth is 0-based as in Calendar.
	 */
	private int rmHour;
	private int rmMinute;
	private int rmYear;
	private int rmMonth;
	private int rmDay;
	private String latitude = null;
	private String longitude;
	/**
	 * Which coordinate formats onLocationChanged writes, and whether each gets a label; set from
	 * the GPS dialog.
	 */
	private boolean flag_GPS_normal, flag_GPS_minutes, flag_GPS_seconds, flag_GPS_descriptor;
	/**
	 * Note date and time as chosen in the pickers; updateDisplay turns them into compare_date,
	 * timestamp_raw and unixtime.
	 */
	private int mHour;
	private int mMinute;
	private String pic_orientation = "1";
	private String pwo;
	/**
	 * Text offsets where the current bold, italic and underline runs begin; the watchers stretch
	 * each span from here to the cursor.
	 */
	private int mStart_bold;
	private int mStart_italics;
	private int mStart_underline;
	private AdView adView;
	/**
	 * "pm" shows 12-hour times with AM/PM; any other value shows 24-hour times.
	 */
	private String pm = "pm";
	/**
	 * "WHITE" when the bar colour is light and button labels are black, "BLACK" otherwise; it
	 * picks the background that marks an active formatting button.
	 */
	private String complementary_color = "BLUE";
	private int mYear;
	private int mMonth;
	private int mDay;
	private SimpleGestureFilterCat detector;
	private TextWatcher tw = null;
	private TextWatcher tw_add_bold = null;
	private TextWatcher tw_add_italic = null;
	private TextWatcher tw_add_underline = null;
	private LinearLayout bk_ad;
	private String output1_string = "";
	private TextWatcher tw_add_bullet = null;
	/**
	 * Start of the current colour run, as mStart_bold is for bold.
	 */
	private int mStart_colors;
	private TextWatcher tw_add_colors = null;
	/**
	 * Last number written by numbered-list mode; reset to 1 when the mode starts.
	 */
	private int r = 1;
	private TextWatcher tw_add_nlist = null;
	private Resources res1;
	/**
	 * Set by onPause after its save check, so later pauses never save again and onResume closes
	 * the screen.
	 */
	private boolean flag_created = false;
	/**
	 * Milliseconds stored in the unixtime column: creation time, or the chosen time after the date
	 * pickers.
	 */
	private long unixtime;
	private String timestamp_raw;
	/**
	 * Text size from settings column 1, applied to the date line, category label, editor and
	 * buttons.
	 */
	private Float fl;
	private EditText input1;
	private String chart_name = null;
	/**
	 * Colour used when a tap in the editor restarts a colour run; starts as the text colour and
	 * changes on OK in the colour picker.
	 */
	private int chosen_color;
	/**
	 * Alert-type dialog of the reminder flow; its list is also reached from the choice listener to
	 * uncheck the paired option.
	 */
	private AlertDialog multichoiceDialog;
    /**
     * Built once in onCreate and reused by rmTimeSetListener for each new alert-type dialog.
     */
    private AlertDialog.Builder builder;


	/**
	 * First step of the reminder flow: keeps the picked date, builds rem_date, then opens the
	 * reminder time picker.
	 */
	private DatePickerDialog.OnDateSetListener rmDateSetListener =
			new DatePickerDialog.OnDateSetListener() {

				public void onDateSet(DatePicker view, int year,
				                      int monthOfYear, int dayOfMonth) {
					rmYear = year;
					rmMonth = monthOfYear;
					rmDay = dayOfMonth;
					rupdateDisplay();
					showDialog(rTIME_DIALOG_ID);
				}
			};

	/**
	 * Second step of the reminder flow; the alert-type dialog it shows ends with the Set button
	 * that schedules the alarm.
	 */
	private TimePickerDialog.OnTimeSetListener rmTimeSetListener =
			new TimePickerDialog.OnTimeSetListener() {

                // The alert-type dialog is created and shown on each time pick, unless it is
                // still showing: a repeated call for the same pick only updates rmHour, rmMinute
                // and rem_time.
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					rmHour = hourOfDay;
					rmMinute = minute;
					// rem_time must be built before the dialog opens, because its Set button
					// copies rem_date and rem_time into the reminder text.
					rupdateDisplay1();
                    if (multichoiceDialog == null || !multichoiceDialog.isShowing()) {
                        multichoiceDialog = builder.create();
                        multichoiceDialog.show();
                        Log.w("builder.create().show();.", "builder.create().show();");
                    }
				}
			};

	/**
	 * Only stores the date and moves on to the time picker; the date line and stored timestamps
	 * change only after the time is picked.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener =
			new DatePickerDialog.OnDateSetListener() {

				public void onDateSet(DatePicker view, int year,
				                      int monthOfYear, int dayOfMonth) {
					mYear = year;
					mMonth = monthOfYear;
					mDay = dayOfMonth;
					showDialog(TIME_DIALOG_ID);
				}
			};

	/**
	 * Both picks are in the m fields by now, so updateDisplay can rebuild every date value of the
	 * note.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener =
			new TimePickerDialog.OnTimeSetListener() {

				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					mHour = hourOfDay;
					mMinute = minute;
					updateDisplay();
				}
			};



	/**
	 * Initialization of the activity
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fresh creation has not paused yet, so onPause may still save the draft and onResume
		// does not close the screen.
		flag_created = false;
		/** Set main page */
		setContentView(R.layout.start_screen);
		setTitle(getText(R.string.text_new_note).toString() + " - " + getText(R.string.app_name).toString());

		// A start with no "widget" extra (the launcher, search, read_note, the browsers) opens
		// plain typing, as the widget's "txt" button does.
		extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
		if (!extras.containsKey("widget")) extras.putString("widget", "txt");

		// Receives every touch through dispatchTouchEvent and reports swipes and double taps back
		// to this activity.
		detector = new SimpleGestureFilterCat(this, this);

		formatter = new SimpleDateFormat("yyyy, MMM dd, h:mm a");
		formatter1 = new SimpleDateFormat("yyyy, MMM dd, h:mm a");

		// date to compare
		day = new Date();
		// A day picked elsewhere arrives as yyyyMMdd; parsing it gives midnight of that day, which
		// then becomes compare_date.
		if (getIntent().hasExtra("date_search_from") && extras.getString("date_search_from") != null) {
			final String dtStart = extras.getString("date_search_from");
			final SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");

			Date date = null;
			try {
				date = format.parse(dtStart);
			} catch (ParseException | android.net.ParseException ignored) {

			}
			compare_date = formatter1.format(date);
		} else {
			compare_date = formatter1.format(day);
		}
		// raw date for DB
		formatter_raw = new SimpleDateFormat("yyyyMMdd");
		// unixtime stays at the creation moment even when the note is dated from date_search_from;
		// only updateDisplay replaces it.
		unixtime = System.currentTimeMillis();
		if (getIntent().hasExtra("date_search_from") && extras.getString("date_search_from") != null) {
			timestamp_raw = extras.getString("date_search_from");
		} else {
			timestamp_raw = formatter_raw.format(day);
		}
		/** Open Database */
		db = openOrCreateDatabase("jnmd.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		// Only the first settings row is read. Column 1 is the text size, 2 the password (pwo), 5
		// picks the audio recorder, 6 to 8 are colours, and 9 holds the category list.
		Cursor cur = db.query("tbl_settings", null, null, null, null, null, null);
		cur.moveToPosition(0);
		fl = cur.getFloat(1);
		start1 = cur.getString(5);
		col_bk = cur.getString(6);
		// The markers "extra2", "extra3" and "extra4" in columns 6 to 8 mean that the colour from
		// the app resources is used.
		if (col_bk.equals("extra2")) {
			currtentColor = Color.parseColor(getText(R.color.notes_background).toString());
		} else {
			currtentColor = Color.parseColor(col_bk);
		}
		col_txt = cur.getString(7);
		if (col_txt.equals("extra3")) {
			currtentColor_txt = Color.parseColor(getText(R.color.notes_text).toString());
		} else {
			currtentColor_txt = Color.parseColor(col_txt);
		}
		col_line = cur.getString(8);
		if (col_line.equals("extra4")) {
			// col_line itself is replaced by the resource colour, because side_shape1 and
			// black_text parse col_line again later.
			col_line = getText(R.color.bar).toString();
			currtentColor_bar = Color.parseColor(col_line);
		} else {
			currtentColor_bar = Color.parseColor(col_line);
		}
		db_cat = cur.getString(9);
		pwo = cur.getString(2);
		cur.close();
		// Colour runs begin in the note's text colour until a colour is chosen in the picker.
		chosen_color = currtentColor_txt;
		final  Cursor cur_s1 = db.query("tbl_settings1", null, null, null, null, null, null);
		cur_s1.moveToPosition(0);
		// With no tbl_settings1 row, a device language containing "en" gives 12-hour display and
		// any other gives 24-hour.
		if (cur_s1.getCount() == 0) {
			if (Locale.getDefault().getLanguage().contains("en")) {
				pm = "pm";
			} else {
				pm = "24";
			}
		} else {
			if (!cur_s1.isNull(9)) {
				pm = cur_s1.getString(9);
			}
			// A non-null value in column 11 stops and hides the ad view and its background.
			if (!cur_s1.isNull(11)) {
				adView = (AdView) findViewById(R.id.adView);
				adView.stopLoading();
				bk_ad = (LinearLayout) findViewById(R.id.bk_ad);
				bk_ad.setVisibility(View.GONE);
			}
		}
		cur_s1.close();

		/** Get max ID from DB */
		Cursor cur_r = db.query("sqlite_sequence", null, "name = 'tbl_main'", null, null, null, null);

		if (cur_r.getCount() > 0) {
			cur_r.moveToLast();
			record_number = cur_r.getInt(1) + 1;
		} else {
			record_number = 1;
		}
		cur_r.close();

		/** GPS Location setup */
		lm = (LocationManager) getSystemService(LOCATION_SERVICE);

		// Display metrics are read once here.
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		/** Take Picture setup */

		picfile = new SimpleDateFormat("yyyyMMMdd'-'hhmmss");

		// All three names share one stem, so a note's picture, video and audio files differ only
		// by extension.
		PicFileName = picfile.format(day) + ".jpg";
		vidFileName = picfile.format(day) + ".mp4";
		audFileName = picfile.format(day) + ".mp3";
		// The folder is not created here; each branch that writes into it calls mkdirs first.
		noteDir = new File(Environment.getExternalStorageDirectory() + "/JournalNotesDemo/notes/" + record_number + "/");
		out = new File(noteDir, PicFileName);
		outa = new File(noteDir, audFileName);
		// Camera target passed as EXTRA_OUTPUT, so the photo lands directly in the note folder
		// under PicFileName.
		uri = Uri.fromFile(out);

		TextView_Main = (TextView) findViewById(R.id.TextView_Main);
		TextView_Main.setText(compare_date); // set default date on start

		// compare_date is parsed back and reformatted for display: with pm "pm" the pattern has a
		// weekday and h:mm a, otherwise H:mm; if parsing fails the raw compare_date stays.
		final String dtStart = compare_date;
		final SimpleDateFormat format_in = new SimpleDateFormat("yyyy, MMM dd, h:mm a");
		final SimpleDateFormat format_out_en = new SimpleDateFormat("EE d MMM/yy-h:mm a");
		final SimpleDateFormat format_out_de = new SimpleDateFormat("EE d MMM/yy-H:mm");


		try {
			final Date date1 = format_in.parse(dtStart);
			if (pm.equals("pm")) {

				TextView_Main.setText(format_out_en.format(date1));
			} else {

				TextView_Main.setText(format_out_de.format(date1));
			}
		} catch (ParseException e1) {
			e1.printStackTrace();
			TextView_Main.setText(compare_date);
		} // end try

		TextView_Main.setTextSize(fl.floatValue());
		TextView_Main.setTextColor(currtentColor_txt);
		// Tapping the date line starts date then time picking for the note itself.
		TextView_Main.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showDialog(DATE_DIALOG_ID);
			}
		});

		rem_text = (TextView) findViewById(R.id.rem_text);


		mlayout = (LinearLayout) findViewById(R.id.start_bk);
		mlayout.setBackgroundColor(currtentColor); // Force Background color instead of Transparent

		final Resources res = getResources(); // Resource object to get Drawable

		line_shape = res.getDrawable(R.drawable.line_shape); // Get Drawable from the xml
		// MULTIPLY tints the line shape drawable with the bar colour.
		line_shape.setColorFilter(currtentColor_bar, PorterDuff.Mode.MULTIPLY); // replace background for line_shape.xml

		opt_lin1 = (LinearLayout) findViewById(R.id.start_lin1);
		opt_lin1.setBackgroundDrawable(line_shape); // apply line_shape.xml

		output1 = (EditText) findViewById(R.id.EditText01); // text field
		output1.setTextSize(fl.floatValue());

		output1 = (EditText) findViewById(R.id.EditText01);
		// Text handed in under "nfc" is loaded as HTML with a line break after it so typing
		// continues on a new line.
		if (extras.getString("nfc") != null) {
			output1.setText(Html.fromHtml(extras.getString("nfc") + "<br></br>"));
		} else {
			output1.setText(""); // clear input area       
		}

		todo = (ImageView) findViewById(R.id.img_todo); // 'To Do' flag
		todo.setImageResource(R.drawable.check_red);

		rb1 = (RatingBar) findViewById(R.id.RatingBar_start);
		rb1.setVisibility(-1);

		/** Current date setup */
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);


		categ = (TextView) findViewById(R.id.categories);
		categ.setTextSize(fl.floatValue());
		categ.setTextColor(currtentColor_txt);

		/** Check for calling application to take a Photo */
		if (extras.getString("widget").equals("photo")) {

			// Every capture path first checks that external storage is mounted, since all media go
			// under the external JournalNotesDemo folder.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) // is SD card available
			{
				Toast.makeText(this, getText(R.string.Please_turn_off_USB_storage).toString(), Toast.LENGTH_LONG).show();
			} else {

				// A portrait start asks for a no-sensor orientation before currOrientation is read
				// and passed on with the photo.
				if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
				}

				currOrientation = this.getResources().getConfiguration().orientation;

				// "no" keeps onPause from inserting a row while the camera is in front; the 999
				// result sets it back to "yes".
				destroy_flag = "no";

				PicFileName = picfile.format(day) + ".jpg";

				noteDir.mkdirs(); // make dir's in the file path, if they don't exist

				Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// Because an output Uri is given, the camera result may carry no data Uri; that
				// case is handled by the last branch of the 999 result.
				imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				imageCaptureIntent.putExtra("android.intent.extra.videoQuality", 1);
				startActivityForResult(imageCaptureIntent, 999);
			}

			/** Check for calling application to take a Video */
		} else if (extras.getString("widget").equals("video")) {


			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) // is SD card available
			{
				Toast.makeText(this, getText(R.string.Please_turn_off_USB_storage).toString(), Toast.LENGTH_LONG).show();
			} else {

				if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
				}

				destroy_flag = "no";

				noteDir.mkdirs(); // make dir's in the file path, if they don't exist

				final Intent videoCaptureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
				// Video capture gets no output path, so the result Uri is resolved and copied to
				// vidFileName in the note folder.
				startActivityForResult(videoCaptureIntent, 998); // 998 value for video

			}

			/** Check for calling application to capture Audio */
		} else if (extras.getString("widget").equals("audio")) { 
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) // is SD card available
				{
					Toast.makeText(this, getText(R.string.Please_turn_off_USB_storage).toString(), Toast.LENGTH_LONG).show();
				} else {
					// The in-app recorder is used on one device fingerprint or when settings
					// column 5 is "app"; otherwise the system recording activity is tried.
					if (Build.FINGERPRINT.matches(".*SGH-I896:2.1-update1.*") || start1.equals("app")) {

						if (category == null) {
							category = "extra2";
						}
						if (todo_flag == null) {
							todo_flag = "none";
						}

						destroy_flag = "no";

						noteDir.mkdirs(); // make dir's in the file path, if they don't exist

						audio_catch = "none";
						// Everything needed to save the note travels as extras because this screen
						// finishes straight after starting the recorder.
						final Intent rec = new Intent(this, AudioRecorder.class);

						rec.putExtra("fpath", outa.toString());
						rec.putExtra("pics", "pics");
						rec.putExtra("edit_text", "");
						rec.putExtra("todo", todo_flag);
						rec.putExtra("category", category);
						rec.putExtra("reminder", set_reminder+delimiter+remtime);
						rec.putExtra("record_number", Integer.toString(record_number));
						rec.putExtra("stars_number", Integer.toString(rb1.getNumStars()));
						rec.putExtra("date_it", compare_date);
						rec.putExtra("timestamp_raw", timestamp_raw);
						rec.putExtra("from", "start");
						rec.putExtra("widget", "audio");
						rec.putExtra("file_name", audFileName);
						startActivity(rec);
						// GPS updates must stop before finishing, or the location manager would
						// keep calling back into this activity.
						lm.removeUpdates(start_screen1.this);
						finish();

					} else {

						// Starting this action throws when no activity handles it; the catch below
						// then falls back to AudioRecorder.
						final Intent intent2 = new Intent("android.provider.MediaStore.RECORD_SOUND");
						try {
							if (category == null) {
								category = "extra2";
							}
							if (todo_flag == null) {
								todo_flag = "none";
							}

							destroy_flag = "no";

							noteDir.mkdirs(); // make dir's in the file path, if they don't exist

							audio_catch = "none";
							startActivityForResult(intent2, 996);
						} catch (Exception e1) {
							e1.printStackTrace();
							if (category == null) {
								category = "extra2";
							}
							if (todo_flag == null) {
								todo_flag = "none";
							}

							destroy_flag = "no";

							noteDir.mkdirs(); // make dir's in the file path, if they don't exist

							audio_catch = "none";

							final Intent rec = new Intent(this, AudioRecorder.class);
							rec.putExtra("widget", "audio");

							rec.putExtra("fpath", outa.toString());
							rec.putExtra("pics", "pics");
							rec.putExtra("edit_text", "");
							rec.putExtra("todo", todo_flag);
							rec.putExtra("category", category);
							rec.putExtra("reminder", set_reminder+delimiter+remtime);
							rec.putExtra("record_number", Integer.toString(record_number));
							rec.putExtra("stars_number", Integer.toString(rb1.getNumStars()));
							rec.putExtra("date_it", compare_date);
							rec.putExtra("timestamp_raw", timestamp_raw);
							rec.putExtra("from", "start");
							rec.putExtra("file_name", audFileName);
							startActivity(rec);
							lm.removeUpdates(start_screen1.this);
							finish();

						}
					}
				}

		} else if (extras.getString("widget").equals("spen")) {
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) // is SD card available
			{
				Toast.makeText(this, getText(R.string.Please_turn_off_USB_storage).toString(), Toast.LENGTH_LONG).show();
			} else {

				if (category == null) {
					category = "extra2";
				}
				if (todo_flag == null) {
					todo_flag = "none";
				}

				destroy_flag = "no";

				noteDir.mkdirs(); // make dir's in the file path, if they don't exist

				// The S Pen screen gets the current text as HTML with newlines removed, plus all
				// note metadata, and this screen closes.
				final Intent af = new Intent(this, SPen_Example_SAMMEditor.class);
				af.putExtra("pics", "pics");
				af.putExtra("todo", todo_flag);
				af.putExtra("category", category);
				af.putExtra("extra1", set_reminder+delimiter+remtime);
				af.putExtra("record_number", Integer.toString(record_number));
				output1.clearComposingText();
				final SpannableStringBuilder spanStr = (SpannableStringBuilder) output1.getText();
				output1_string = Html.toHtml(spanStr);
				af.putExtra("edit_text", output1_string.replace("\n", ""));
				af.putExtra("stars_number", Integer.toString(rb1.getNumStars()));
				af.putExtra("date_it", compare_date);
				af.putExtra("timestamp_raw", timestamp_raw);
				af.putExtra("from", "start");
				af.putExtra("widget", "spen");
				startActivity(af);
				lm.removeUpdates(start_screen1.this);
				finish();
			}

		} else if (extras.getString("widget").equals("aviary")) {

			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) // is SD card available
			{
				Toast.makeText(this, getText(R.string.Please_turn_off_USB_storage).toString(), Toast.LENGTH_LONG).show();
			} else {

				// Drawing editor flow: a blank background image is written out, opened in
				// FeatherActivity, and the result comes back under 888888.
				final Intent newIntent = new Intent(this, FeatherActivity.class);

				try {
					noteDirAv = new File(Environment.getExternalStorageDirectory() + "/JournalNotesDemo/notes/");
					noteDirAv.mkdirs(); // make dir's in the file path, if they don't exist
				} catch (Exception ignored) {
				}
 

				// copy the blank background image from resources for the editor
				final File dst = new File(noteDirAv, "abg.jpg");
				final InputStream in = getResources().openRawResource(R.raw.abg);
				OutputStream out = null;
				try {
					out = new FileOutputStream(dst);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
				final byte[] buf = new byte[1024];
				int len;
				try {
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				try {
					in.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				try {
					out.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				destroy_flag = "no";

				newIntent.setData(Uri.fromFile(dst));

				// The ".drawing.jpg" suffix marks the editor output in the same folder as the
				// camera picture.
				PicFileName = picfile.format(day) + ".drawing.jpg";

				noteDir.mkdirs(); // make dir's in the file path, if they don't exist

				currOrientation = this.getResources().getConfiguration().orientation;

				final Uri uriav = Uri.fromFile(new File(noteDir, PicFileName));

				newIntent.putExtra("extra-api-key-secret", "YOUR_AVIARY_API_SECRET");
				newIntent.putExtra("output-quality", 100);
				newIntent.putExtra("tools-list", new String[] {"DRAW", "TEXT", "CROP", "ORIENTATION"});
				newIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriav);
				newIntent.putExtra("output-format", Bitmap.CompressFormat.JPEG.name());

				// Request code 888888 sends the user on to edit_screen with PicFileName as the
				// picture.
				startActivityForResult(newIntent, 888888);


			}
		}

		/** Setup sliding layer */
		list_bkcat1bold = (SlidingLayer) findViewById(R.id.list_bkcat1bold);
		// Sliding is turned off so the layer moves only through the screen's own gesture and
		// button handling.
		list_bkcat1bold.setSlidingEnabled(false);
		final LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
		);
		// Each formatting button gets full width and a 1-pixel top margin, which shows as a thin
		// gap between buttons.
		params1.setMargins(0, 1, 0, 0);

		res1 = getResources();
		side_shape1 = res1.getDrawable(R.drawable.side_shape); // Get Drawable from the xml

		// Three tints of the same shape: the bar colour marks idle buttons, black and white mark
		// an active formatting mode.
		side_shape1.setColorFilter(Color.parseColor(col_line), PorterDuff.Mode.SRC_OVER); // replace   side button bk color

		side_shape_black = res1.getDrawable(R.drawable.side_shape); // Get Drawable from the xml
		side_shape_black.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_OVER); // replace   side button bk color        

		side_shape_white = res1.getDrawable(R.drawable.side_shape); // Get Drawable from the xml
		side_shape_white.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_OVER); // replace   side button bk color        

		bolds = (Button) findViewById(R.id.bolds);
		bolds.setTextSize(fl.floatValue());
		bolds.setText("B");
		bolds.setTypeface(null, Typeface.BOLD);
		bolds.setTypeface(Typeface.DEFAULT_BOLD);
		bolds.setLayoutParams(params1);
		bolds.setBackgroundDrawable(side_shape1);
		// For the default bar colour "#95DB82", brightness is (149*299 + 219*587 + 130*114) / 1000
		// = 187, at least 128, so labels are black and complementary_color becomes "WHITE".
		if (black_text(col_line)) {
			bolds.setTextColor(Color.BLACK);
			complementary_color = "WHITE";
		} else {
			bolds.setTextColor(Color.WHITE);
			complementary_color = "BLACK";
		}


		italics = (Button) findViewById(R.id.italics);
		italics.setTextSize(fl.floatValue());
		italics.setText("i");
		italics.setTypeface(Typeface.SERIF);
		italics.setTypeface(null, Typeface.ITALIC);
		italics.setLayoutParams(params1);
		italics.setBackgroundDrawable(side_shape1);
		if (black_text(col_line)) {
			italics.setTextColor(Color.BLACK);
		} else {
			italics.setTextColor(Color.WHITE);
		}

		underlines = (Button) findViewById(R.id.underlines);
		underlines.setTextSize(fl.floatValue());
		final String htmlString = "<u>u</u>";
		try {
			underlines.setText(Html.fromHtml(htmlString));
		} catch (Exception e1) {
			underlines.setText(htmlString);
			e1.printStackTrace();
		}

		underlines.setTypeface(Typeface.MONOSPACE);
		underlines.setLayoutParams(params1);
		underlines.setBackgroundDrawable(side_shape1);
		if (black_text(col_line)) {
			underlines.setTextColor(Color.BLACK);
		} else {
			underlines.setTextColor(Color.WHITE);
		}

		final String htmlString1;
		nlist = (Button) findViewById(R.id.nlist);
		nlist.setTextSize(fl.floatValue());
		htmlString1 = "1_";
		nlist.setText(Html.fromHtml(htmlString1));
		nlist.setTypeface(Typeface.MONOSPACE);
		nlist.setLayoutParams(params1);
		nlist.setBackgroundDrawable(side_shape1);
		if (black_text(col_line)) {
			nlist.setTextColor(Color.BLACK);
		} else {
			nlist.setTextColor(Color.WHITE);
		}

		final String htmlString2;

		removes = (Button) findViewById(R.id.removes);
		removes.setTextSize(fl.floatValue());
		htmlString2 = "<b>x</b>";
		removes.setText(Html.fromHtml(htmlString2));
		removes.setTypeface(Typeface.MONOSPACE);
		removes.setLayoutParams(params1);
		removes.setBackgroundDrawable(side_shape1);
		if (black_text(col_line)) {
			removes.setTextColor(Color.BLACK);
		} else {
			removes.setTextColor(Color.WHITE);
		}

		final String htmlString3;
		blist = (Button) findViewById(R.id.blist);
		blist.setTextSize(fl.floatValue());
		htmlString3 = "\u2022_";
		blist.setText(Html.fromHtml(htmlString3));
		blist.setTypeface(Typeface.MONOSPACE);
		blist.setLayoutParams(params1);
		blist.setBackgroundDrawable(side_shape1);
		final String htmlString4;
		if (black_text(col_line)) {
			blist.setTextColor(Color.BLACK);
			// The colours button label is three coloured stars; only the third star's colour
			// depends on the label brightness.
			htmlString4 = "<b><font color='#ff00cc'>*</font><font color='#ffcc00'>*</font><font color='#00ccff'>*</font></b></font>";
		} else {
			blist.setTextColor(Color.WHITE);
			htmlString4 = "<b><font color='#ff00cc'>*</font><font color='#ffcc00'>*</font><font color='#00ffcc'>*</font></b></font>";
		}
		colors = (Button) findViewById(R.id.colors);
		colors.setTextSize(fl.floatValue());
		colors.setText(Html.fromHtml(htmlString4));
		colors.setTypeface(Typeface.MONOSPACE);
		colors.setLayoutParams(params1);
		colors.setBackgroundDrawable(side_shape1);
		if (black_text(col_line)) {
			colors.setTextColor(Color.BLACK);
		} else {
			colors.setTextColor(Color.WHITE);
		}
		try {

			// While a mode is on, tapping the editor creates a fresh span that starts at the
			// tapped position, so the earlier run keeps its extent and a new run begins there; the
			// watchers read these fields, so they switch to the new span.
			output1.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {


					if (toggle_bold) {
						boldSpan = new StyleSpan(Typeface.BOLD); // bold
						mStart_bold = output1.getSelectionEnd();

					}

					if (toggle_italic) {
						italicSpan = new StyleSpan(Typeface.ITALIC); // italics
						mStart_italics = output1.getSelectionEnd();


					}
					if (toggle_underline) {
						underlineSpan = new UnderlineSpan(); // underline 
						mStart_underline = output1.getSelectionEnd();

					}
					if (toggle_colors) {

						colorSpan = new ForegroundColorSpan(chosen_color); // colors
						mStart_colors = output1.getSelectionEnd();

					
					}

				}
			});
		} catch (Exception e1) {

			e1.printStackTrace();
		}
	 

        // Order of the alert-type choices: 0 short vibrate, 1 long vibrate, 2 short sound, 3 long
        // sound; the listener below relies on these positions.
        final CharSequence[] items = new CharSequence[4];

        items[0] = getText(R.string.vibrate_short).toString();

        items[1] = getText(R.string.vibrate_long).toString();

        items[2] = getText(R.string.short_sound).toString();

        items[3] = getText(R.string.long_sound).toString();

		// One Intent shared by the choice listener and the Set button, so ticked options build up
		// as extras until the alarm is scheduled.
		final Intent intentx = new Intent(this, AlarmReceiver.class);

		builder = new AlertDialog.Builder(this);
        builder.setTitle(getText(R.string.Select_alert_type).toString());
        // Options 0 and 1, and options 2 and 3, exclude each other: ticking one adds its extra,
        // removes its partner's extra and unticks the partner in the list.
        builder.setMultiChoiceItems(items, null, new DialogInterface.OnMultiChoiceClickListener() {
            public void onClick(DialogInterface dialog, int indexSelected,
				                    boolean isChecked) {

				if (indexSelected == 0 && isChecked) {

					intentx.putExtra("short_vibrate", "short_vibrate");
					intentx.removeExtra("long_vibrate");
					multichoiceDialog.getListView().setItemChecked(1, false);
				} else if (indexSelected == 0 && !isChecked) {

					intentx.removeExtra("short_vibrate");
				}

				if (indexSelected == 1 && isChecked) {

					intentx.putExtra("long_vibrate", "long_vibrate");
					intentx.removeExtra("short_vibrate");
					multichoiceDialog.getListView().setItemChecked(0, false);
				} else if (indexSelected == 1 && !isChecked) {

					intentx.removeExtra("long_vibrate");
				}

				if (indexSelected == 2 && isChecked) {

					intentx.putExtra("short_sound", "short_sound");
					intentx.removeExtra("long_sound");
					multichoiceDialog.getListView().setItemChecked(3, false);
				} else if (indexSelected == 2 && !isChecked) {

					intentx.removeExtra("short_sound");
				}

				if (indexSelected == 3 && isChecked) {

					intentx.putExtra("long_sound", "long_sound");
					intentx.removeExtra("short_sound");
					multichoiceDialog.getListView().setItemChecked(2, false);
				} else if (indexSelected == 3 && !isChecked) {

					intentx.removeExtra("long_sound");
				}

			}
		});

        builder.setPositiveButton(getText(R.string.Set).toString(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogss, int id) {

				// set_reminder gets the reminder text and delimiter becomes "delimiter", so the
				// stored value splits into text and alarm milliseconds.
				set_reminder = getString(R.string.Reminder_set_for) + rem_date + getString(R.string.at) + " " + rem_time;
				delimiter="delimiter";
				rem_text.setText(getString(R.string.Reminder_set_for) + rem_date + " " + getString(R.string.at) + " " + rem_time);
				rem_text.setTextColor(currtentColor_txt);
				final Calendar rcal = Calendar.getInstance();
				// The five-argument set keeps the seconds and milliseconds of the current moment.
				rcal.set(rmYear, rmMonth, rmDay, rmHour, rmMinute);


				remtime = Long.toString(rcal.getTimeInMillis());

				intentx.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intentx.putExtra("keyName2", Integer.toString(record_number));
				intentx.putExtra("date_it", compare_date);
				output1.clearComposingText();
				final SpannableStringBuilder spanStr = (SpannableStringBuilder) output1.getText();
				output1_string = Html.toHtml(spanStr);
				intentx.putExtra("keyName1", output1_string.replace("\n", ""));
				intentx.putExtra("stars_number", Integer.toString(rb1.getNumStars()));
				// Using record_number as request code with FLAG_UPDATE_CURRENT gives one
				// PendingIntent per note, so a second Set for the same note replaces its extras
				// and its alarm.
				final PendingIntent sender = PendingIntent.getBroadcast(start_screen1.this, record_number, intentx, PendingIntent.FLAG_UPDATE_CURRENT);

				final AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

				// RTC_WAKEUP wakes the device at the chosen wall-clock time to deliver the
				// broadcast to AlarmReceiver.
				am.set(AlarmManager.RTC_WAKEUP, rcal.getTimeInMillis(), sender);

			}
		});
		// Cancel schedules nothing and leaves the stored reminder fields as they were, though
		// rem_date and rem_time already hold the new picks.
		builder.setNegativeButton(getText(R.string.Cancel).toString(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});

	} // end onCreate

	/**
	 * Handles results of the camera, recorder, editor and pickers
	 */
	@Override
	protected final void onActivityResult(int requestCode, int resultCode, Intent i) {
		super.onActivityResult(requestCode, resultCode, i);
         
         
		/** get picture from Aviary editor */
		if (requestCode == 888888) {

			destroy_flag = "no";

			if (category == null) {
				category = "extra2";
			}
			if (todo_flag == null) {
				todo_flag = "none";
			}

			insert_picture_note();

			final Intent ss = new Intent(this, edit_screen.class);

			ss.putExtra("pics", "pics");
			ss.putExtra("PicFileName", PicFileName);      
			ss.putExtra("record_number", Integer.toString(record_number));
			// output1_string was just refreshed by insert_picture_note, so edit_screen gets the
			// same HTML that was stored.
			ss.putExtra("edit_text", output1_string);
			ss.putExtra("stars_number", Integer.toString(rb1.getNumStars()));
			ss.putExtra("date_it", compare_date);
			ss.putExtra("timestamp_raw", timestamp_raw);
			ss.putExtra("from", "start");
			// take_picture is sent only when the picture did not come from the gallery, since
			// add_picture is set only by the gallery menu item.
			if (add_picture == null) {
				ss.putExtra("take_picture", Integer.toString(currOrientation));
			}

			ss.putExtra("pic_flag", "picture");
			ss.putExtra("vid_flag", "none");
			ss.putExtra("aud_flag", "none");
			ss.putExtra("file_flag", "none");
			ss.putExtra("todo", todo_flag);
			ss.putExtra("extra1", "extra1");
			ss.putExtra("reminder", set_reminder+delimiter+remtime);
			ss.putExtra("extra2", category);
			ss.putExtra("extra3", "extra3");
			ss.putExtra("extra4", "extra4");
			ss.putExtra("camera_orientation", Integer.toString(currOrientation));
			ss.putExtra("widget", "button");
			if (getIntent().hasExtra("widget")) {
				ss.putExtra("widget_close", "close");
			}
			startActivity(ss); // open editscreen.class
			lm.removeUpdates(this);
			finish();

		}
		/** get audio from audio recorder */
		if (requestCode == 996) {

			Uri _uri = null;

			// For media results the draft may still be saved on pause, unless copy_and_save_note
			// or a branch below sets the flag back to "no".
			destroy_flag = "yes";
			try {
				// A null result Intent makes getData throw; audio_catch then becomes "yes" and the
				// copying below is skipped.
				_uri = i.getData();
			} catch (Exception e) {
				audio_catch = "yes";

			}


			if (audio_catch.equals("none")) {

				if (_uri != null) {
					// First try a real file path from the DATA column of the returned Uri.
					final Cursor cursor = getContentResolver().query(_uri, new String[] {android.provider.MediaStore.Images.ImageColumns.DATA}, null, null, null);

					try {
						cursor.moveToFirst();

						imageFilePath = cursor.getString(0);


						src = new File(imageFilePath);
					} catch (Exception e1) {

						// With no usable path, a provider exposing _display_name is streamed into
						// the cache file "temporary", which then serves as src.
						if (cursor.getColumnIndex("_display_name") != -1) {


							InputStream inputStream = null;
							final File f = new File(getCacheDir(), "temporary");
							OutputStream outputStream = null;
							try {
								// read this file into InputStream
								inputStream = getContentResolver().openInputStream(_uri);

								// write the inputStream to a FileOutputStream

								outputStream = new FileOutputStream(f);

								final byte[] buffer = new byte[1024];
								int bytesRead;

								while ((bytesRead = inputStream.read(buffer)) != -1) {
									outputStream.write(buffer, 0, bytesRead);
								}
								src = f;

							} catch (IOException e) {
								e.printStackTrace();
							} finally {

								if (inputStream != null) {
									try {
										inputStream.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
								if (outputStream != null) {
									try {
										outputStream.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
						} else {
							// Otherwise the content is decoded as a bitmap and written as PNG to
							// "temporary1"; if opening fails, src becomes a file named "dummy" and
							// the copy below fails.
							InputStream ist;


							try {
								ist = getContentResolver().openInputStream(_uri);
								final Bitmap bitmap = BitmapFactory.decodeStream(ist);
								ist.close();
								final File f = new File(getCacheDir(), "temporary1");
								f.createNewFile();
								final ByteArrayOutputStream bos = new ByteArrayOutputStream();

								try {
									bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
									final byte[] bitmapdata = bos.toByteArray();


									final FileOutputStream fos = new FileOutputStream(f);
									fos.write(bitmapdata);
									fos.close();
								} catch (Exception e) {

									e.printStackTrace();
								}
								src = f;

							} catch (FileNotFoundException e) {
								src = new File("dummy");
 
								e.printStackTrace();

							} catch (IOException e) {
								src = new File("dummy");

								e.printStackTrace();
							}
						}

						e1.printStackTrace();
					}

					Log.w("wwwwwwwwwwwwwwwwwww src", src.getPath());

					// The recording is stored in the note folder under audFileName.
					dst = new File(Environment.getExternalStorageDirectory() + "/JournalNotesDemo/notes/" + record_number + "/" + audFileName);
					aud_flag = "audio";

					try {

						// edit_screen reads the attached file name from the PicFileName extra,
						// whatever the media kind.
						PicFileName = audFileName;
						// On success this saves the row, opens edit_screen and finishes; an
						// IOException skips all three.
						copy_and_save_note(src, dst);


					} catch (IOException ignored) {
					}

					cursor.close();
				} else {
					
                    destroy_flag = "no";


                    if (category == null) {
						category = "extra2";
					}
					if (todo_flag == null) {
						todo_flag = "none";
					}

					final ContentValues values2 = new ContentValues();
					output1.clearComposingText();
					final SpannableStringBuilder spanStr = (SpannableStringBuilder) output1.getText();
					output1_string = Html.toHtml(spanStr);
					values2.put("country_name", output1_string.replace("\n", ""));
					values2.put("plain_text", output1.getText().toString());
					values2.put("num_stars", Integer.toString(rb1.getNumStars()));
					values2.put("timestamp", compare_date);
					values2.put("todo", todo_flag);
                    values2.put("extra1", set_reminder+delimiter+remtime);
                    values2.put("extra2", category);
					values2.put("extra3", "extra3");
					values2.put("extra4", String.valueOf(System.currentTimeMillis()));
					values2.put("picture", "none");
					values2.put("video", "none");
					values2.put("audio", "none");
					values2.put("files", "none");
					values2.put("timestamp_raw", timestamp_raw);
					values2.put("unixtime", unixtime);
					db.insert("tbl_main", null, values2);

					Toast.makeText(start_screen1.this, R.string.Note_saved, Toast.LENGTH_SHORT).show();

					final Intent ss = new Intent(this, edit_screen.class);

					ss.putExtra("pics", "pics");
					ss.putExtra("PicFileName", PicFileName);
					ss.putExtra("record_number", Integer.toString(record_number));
					ss.putExtra("edit_text", output1_string);
					ss.putExtra("stars_number", Integer.toString(rb1.getNumStars()));
					ss.putExtra("date_it", compare_date);
					ss.putExtra("timestamp_raw", timestamp_raw);
					ss.putExtra("from", "start");
					if (add_picture == null) {
						ss.putExtra("take_picture", Integer.toString(currOrientation));
					}

					ss.putExtra("pic_flag", "none");
					ss.putExtra("vid_flag", "none");
					ss.putExtra("aud_flag", "none");
					ss.putExtra("file_flag", "none");
					ss.putExtra("todo", todo_flag);
					ss.putExtra("extra1", "extra1");
					ss.putExtra("reminder", set_reminder+delimiter+remtime);
					ss.putExtra("extra2", category);
					ss.putExtra("extra3", "extra3");
					ss.putExtra("extra4", "extra4");
					ss.putExtra("widget", "button");
					startActivity(ss); // open editscreen.class
					lm.removeUpdates(this);
					finish();
				}
			}
		}
		/** get picture from other way */
		if (requestCode == 999) {

			Uri _uri = null;

			destroy_flag = "yes";
			try {
				_uri = i.getData();
			} catch (Exception ignored) {
			}

			if (resultCode != RESULT_OK) {
				// Camera or picker cancelled: no picture. The screen closes below, and onPause
				// saves the typed draft as on any other leave.
				flag_created = false;
			} else if (pic_catch.equals("none")) {

				// Gallery picks on devices where isSonySmartPhone is true are resolved here; any
				// Uri on other devices goes to the next branch.
				if (_uri != null && isSonySmartPhone() && add_picture != null) {


					final Cursor cursor = getContentResolver().query(_uri, new String[] {android.provider.MediaStore.Images.ImageColumns.DATA}, null, null, null);

					try {
						cursor.moveToFirst();

						imageFilePath = cursor.getString(0);

						src = new File(imageFilePath);

						ExifInterface exif = null;
						try {
							exif = new ExifInterface(imageFilePath);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The EXIF orientation tag travels to edit_screen as pic_orientation.
						pic_orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);


					} catch (Exception e1) {

						if (cursor.getColumnIndex("_display_name") != -1) {


							InputStream inputStream = null;
							final File f = new File(getCacheDir(), "temporary");
							OutputStream outputStream = null;
							try {
								// read this file into InputStream
								inputStream = getContentResolver().openInputStream(_uri);

								// write the inputStream to a FileOutputStream

								outputStream = new FileOutputStream(f);

								final byte[] buffer = new byte[1024];
								int bytesRead;

								while ((bytesRead = inputStream.read(buffer)) != -1) {
									outputStream.write(buffer, 0, bytesRead);
								}
								src = f;

							} catch (IOException e) {
								e.printStackTrace();
							} finally {

								if (inputStream != null) {
									try {
										inputStream.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
								if (outputStream != null) {
									try {
										outputStream.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
						} else {
							InputStream ist;

							try {
								ist = getContentResolver().openInputStream(_uri);
								final Bitmap bitmap = BitmapFactory.decodeStream(ist);
								ist.close();
								final File f = new File(getCacheDir(), "temporary1");
								f.createNewFile();
								final ByteArrayOutputStream bos = new ByteArrayOutputStream();

								try {
									bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
									final byte[] bitmapdata = bos.toByteArray();


									final FileOutputStream fos = new FileOutputStream(f);
									fos.write(bitmapdata);
									fos.close();
								} catch (Exception e) {

									e.printStackTrace();
								}
								src = f;

							} catch (FileNotFoundException e) {
								src = new File("dummy");
 
								e.printStackTrace();

							} catch (IOException e) {
								src = new File("dummy");

								e.printStackTrace();
							}
						}

						e1.printStackTrace();
					}

					Log.w("wwwwwwwwwwwwwwwwwww src", src.getPath());

					// Camera and gallery pictures are both stored under PicFileName, the .jpg name
					// of this note.
					dst = new File(Environment.getExternalStorageDirectory() + "/JournalNotesDemo/notes/" + record_number + "/" + PicFileName);
					try {

						pic_flag = "picture";
						copy_and_save_note(src, dst);


					} catch (IOException e) {
					
						// A failed copy saves nothing; this toast is the only sign of it.
						Toast.makeText(start_screen1.this, R.string.Picture_missing_from_Gallery_please_check_picture, Toast.LENGTH_LONG).show();
					}

					cursor.close();
				} else if (_uri != null && !isSonySmartPhone()) {

					final Cursor cursor = getContentResolver().query(_uri, new String[] {android.provider.MediaStore.Images.ImageColumns.DATA}, null, null, null);

					try {
						cursor.moveToFirst();

						imageFilePath = cursor.getString(0);

						src = new File(imageFilePath);

						ExifInterface exif = null;
						try {
							exif = new ExifInterface(imageFilePath);
						} catch (Exception e) {
							e.printStackTrace();
						}
						pic_orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);


					} catch (Exception e1) {

						if (cursor.getColumnIndex("_display_name") != -1) {


							InputStream inputStream = null;
							final File f = new File(getCacheDir(), "temporary");
							OutputStream outputStream = null;
							try {
								// read this file into InputStream
								inputStream = getContentResolver().openInputStream(_uri);

								// write the inputStream to a FileOutputStream

								outputStream = new FileOutputStream(f);

								final byte[] buffer = new byte[1024];
								int bytesRead;

								while ((bytesRead = inputStream.read(buffer)) != -1) {
									outputStream.write(buffer, 0, bytesRead);
								}
								src = f;

							} catch (IOException e) {
								e.printStackTrace();
							} finally {

								if (inputStream != null) {
									try {
										inputStream.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
								if (outputStream != null) {
									try {
										outputStream.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
						} else {
							InputStream ist;

							try {
								ist = getContentResolver().openInputStream(_uri);
								final Bitmap bitmap = BitmapFactory.decodeStream(ist);
								ist.close();
								final File f = new File(getCacheDir(), "temporary1");
 
								f.createNewFile();
								final ByteArrayOutputStream bos = new ByteArrayOutputStream();

								try {
									bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
									final byte[] bitmapdata = bos.toByteArray();

									final FileOutputStream fos = new FileOutputStream(f);
									fos.write(bitmapdata);
									fos.close();
								} catch (Exception e) {

									e.printStackTrace();
								}
								src = f;

							} catch (FileNotFoundException e) {
								src = new File("dummy");
 
								e.printStackTrace();
								 

							} catch (IOException e) {
								src = new File("dummy");

								e.printStackTrace();
							}
						}

						e1.printStackTrace();
					}

					Log.w("wwwwwwwwwwwwwwwwwww src", src.getPath());

					dst = new File(Environment.getExternalStorageDirectory() + "/JournalNotesDemo/notes/" + record_number + "/" + PicFileName);
					try {

						pic_flag = "picture";
						copy_and_save_note(src, dst);

					} catch (IOException e) {
						Toast.makeText(start_screen1.this, R.string.Picture_missing_from_Gallery_please_check_picture, Toast.LENGTH_LONG).show();
					}

					cursor.close();
				} else {

					destroy_flag = "no";

					if (category == null) {
						category = "extra2";
					}
					if (todo_flag == null) {
						todo_flag = "none";
					}

					insert_picture_note();

					final Intent ss = new Intent(this, edit_screen.class);

					ss.putExtra("pics", "pics");
					ss.putExtra("PicFileName", PicFileName);
					ss.putExtra("record_number", Integer.toString(record_number));
					ss.putExtra("edit_text", output1_string);
					ss.putExtra("stars_number", Integer.toString(rb1.getNumStars()));
					ss.putExtra("date_it", compare_date);
					ss.putExtra("timestamp_raw", timestamp_raw);
					ss.putExtra("from", "start");
					if (add_picture == null) {
						ss.putExtra("take_picture", Integer.toString(currOrientation));
					}

					ss.putExtra("pic_flag", "picture");
					ss.putExtra("vid_flag", "none");
					ss.putExtra("aud_flag", "none");
					ss.putExtra("file_flag", "none");
					ss.putExtra("todo", todo_flag);
					ss.putExtra("extra1", "extra1");
					ss.putExtra("reminder", set_reminder+delimiter+remtime);
					ss.putExtra("extra2", category);
					ss.putExtra("extra3", "extra3");
					ss.putExtra("extra4", "extra4");
					ss.putExtra("widget", "button");
					if (getIntent().hasExtra("widget")) {
						ss.putExtra("widget_close", "close");
					}
					ss.putExtra("camera_orientation", Integer.toString(currOrientation));
					startActivity(ss); // open editscreen.class
					lm.removeUpdates(this);
					finish();
				}
			}
		}
		/** get movie */
		if (requestCode == 998) {

			Uri _uri = null;
			destroy_flag = "yes";
			try {
				_uri = i.getData();
			} catch (Exception e) {
				e.printStackTrace();
				vvid_catch = "yes";

			}

			if (vvid_catch.equals("none")) {

				if (_uri != null) {
					final Cursor cursor = getContentResolver().query(_uri, new String[] {android.provider.MediaStore.Images.ImageColumns.DATA}, null, null, null);

					try {
						cursor.moveToFirst();

						imageFilePath = cursor.getString(0);


						src = new File(imageFilePath);
					} catch (Exception e1) {

						if (cursor.getColumnIndex("_display_name") != -1) {


							InputStream inputStream = null;
							final File f = new File(getCacheDir(), "temporary");
							OutputStream outputStream = null;
							try {
								// read this file into InputStream
								inputStream = getContentResolver().openInputStream(_uri);

								// write the inputStream to a FileOutputStream

								outputStream = new FileOutputStream(f);

								final byte[] buffer = new byte[1024];
								int bytesRead;

								while ((bytesRead = inputStream.read(buffer)) != -1) {
									outputStream.write(buffer, 0, bytesRead);
								}
								src = f;

							} catch (IOException e) {
								e.printStackTrace();
							} finally {

								if (inputStream != null) {
									try {
										inputStream.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
								if (outputStream != null) {
									try {
										outputStream.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
						} else {
							InputStream ist;

							try {
								ist = getContentResolver().openInputStream(_uri);
								final Bitmap bitmap = BitmapFactory.decodeStream(ist);
								ist.close();
								final File f = new File(getCacheDir(), "temporary1");
								f.createNewFile();
								final ByteArrayOutputStream bos = new ByteArrayOutputStream();

								try {
									bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
									final byte[] bitmapdata = bos.toByteArray();


									final FileOutputStream fos = new FileOutputStream(f);
									fos.write(bitmapdata);
									fos.close();
								} catch (Exception e) {

									e.printStackTrace();
								}
								src = f;

							} catch (FileNotFoundException e) {
								src = new File("dummy");
 
								e.printStackTrace();

							} catch (IOException e) {
								src = new File("dummy");

								e.printStackTrace();
							}
						}

						e1.printStackTrace();
					}

					Log.w("wwwwwwwwwwwwwwwwwww src", src.getPath());

					dst = new File(Environment.getExternalStorageDirectory() + "/JournalNotesDemo/notes/" + record_number + "/" + vidFileName);
					vid_flag = "video";

					try {

						PicFileName = vidFileName;
						copy_and_save_note(src, dst);


					} catch (IOException ignored) {
					}

					cursor.close();
				} else {
					// With no Uri, a screen started with a "widget" extra closes without saving.
					if (getIntent().hasExtra("widget")) {
						finish();
					}
				}
			}

		}
		/** get audio from other way */
		if (requestCode == 997) {

			Uri _uri = null;
			destroy_flag = "yes";

			try {
				_uri = i.getData();
			} catch (Exception ignored) {
			}

			if (aud_catch.equals("none")) {

				if (_uri != null) {
					final Cursor cursor = getContentResolver().query(_uri, new String[] {android.provider.MediaStore.Images.ImageColumns.DATA}, null, null, null);

					try {
						cursor.moveToFirst();

						imageFilePath = cursor.getString(0);


						src = new File(imageFilePath);
					} catch (Exception e1) {

						if (cursor.getColumnIndex("_display_name") != -1) {


							InputStream inputStream = null;
							final File f = new File(getCacheDir(), "temporary");
							OutputStream outputStream = null;
							try {
								// read this file into InputStream
								inputStream = getContentResolver().openInputStream(_uri);

								// write the inputStream to a FileOutputStream

								outputStream = new FileOutputStream(f);

								final byte[] buffer = new byte[1024];
								int bytesRead;

								while ((bytesRead = inputStream.read(buffer)) != -1) {
									outputStream.write(buffer, 0, bytesRead);
								}
								src = f;

							} catch (IOException e) {
								e.printStackTrace();
							} finally {

								if (inputStream != null) {
									try {
										inputStream.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
								if (outputStream != null) {
									try {
										outputStream.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
						} else {
							InputStream ist;


							try {
								ist = getContentResolver().openInputStream(_uri);
								final Bitmap bitmap = BitmapFactory.decodeStream(ist);
								ist.close();
								final File f = new File(getCacheDir(), "temporary1");
								f.createNewFile();
								final ByteArrayOutputStream bos = new ByteArrayOutputStream();

								try {
									bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
									final byte[] bitmapdata = bos.toByteArray();


									final FileOutputStream fos = new FileOutputStream(f);
									fos.write(bitmapdata);
									fos.close();
								} catch (Exception e) {

									e.printStackTrace();
								}
								src = f;

							} catch (FileNotFoundException e) {
								src = new File("dummy");
 
								e.printStackTrace();
								 

							} catch (IOException e) {
								src = new File("dummy");

								e.printStackTrace();
							} finally {
								src = new File("dummy");
								Log.w("video", "finally");

							}
						}

						e1.printStackTrace();
					}

					Log.w("wwwwwwwwwwwwwwwwwww src", src.getPath());

					// Picked audio goes to the same audFileName as a recording would.
					dst = new File(Environment.getExternalStorageDirectory() + "/JournalNotesDemo/notes/" + record_number + "/" + audFileName);
					aud_flag = "audio";
					try {

						PicFileName = audFileName;
						copy_and_save_note(src, dst);


					} catch (IOException ignored) {
					}

					cursor.close();
				}
			}


		} else {

			finish();
		}

	}

	/**
	 * Saves the new note with picture "picture" and the details set so far, as the camera result
	 * and the drawing result hand it on to edit_screen.
	 */
	private void insert_picture_note() {
		// Opens its own database handle and writes the current text and metadata with picture
		// "picture" and all other media "none"; callers then pass output1_string, refreshed here,
		// on to edit_screen.
		final SQLiteDatabase db1 = openOrCreateDatabase("jnmd.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);

		final ContentValues values2 = new ContentValues();
		output1.clearComposingText();
		final SpannableStringBuilder spanStr = (SpannableStringBuilder) output1.getText();
		output1_string = Html.toHtml(spanStr);
		values2.put("country_name", output1_string.replace("\n", ""));
		values2.put("plain_text", output1.getText().toString());
		values2.put("num_stars", Integer.toString(rb1.getNumStars()));
		values2.put("timestamp", compare_date);
		values2.put("todo", todo_flag);
		values2.put("extra1", set_reminder+delimiter+remtime);
                      values2.put("extra2", category);
		values2.put("extra3", "extra3");
		values2.put("extra4", String.valueOf(System.currentTimeMillis()));
		values2.put("picture", "picture");
		values2.put("video", "none");
		values2.put("audio", "none");
		values2.put("files", "none");
		values2.put("timestamp_raw", timestamp_raw);
		values2.put("unixtime", unixtime);
		db1.insert("tbl_main", null, values2);

		Toast.makeText(start_screen1.this, R.string.Note_saved, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Copies src to dst in 1024-byte blocks, inserts a tbl_main row with the current media flags,
	 * then opens edit_screen and finishes; an IOException during the copy propagates before
	 * anything is stored, and the callers catch it.
	 */
	void copy_and_save_note(File src, File dst) throws IOException {

		final InputStream in = new FileInputStream(src);
		final OutputStream out = new FileOutputStream(dst);
		final byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
		/** Save into DB */
		if (category == null) {
			category = "extra2";
		}
		if (todo_flag == null) {
			todo_flag = "none";
		}

		final ContentValues values3 = new ContentValues();

		output1.clearComposingText();
		final SpannableStringBuilder spanStr = (SpannableStringBuilder) output1.getText();
		output1_string = Html.toHtml(spanStr);
		values3.put("country_name", output1_string.replace("\n", ""));
		values3.put("plain_text", output1.getText().toString());
		values3.put("num_stars", Integer.toString(rb1.getNumStars()));
		values3.put("timestamp", compare_date);
		values3.put("todo", todo_flag);
		values3.put("extra1", set_reminder+delimiter+remtime);
		values3.put("extra2", category);
		values3.put("extra3", "extra3");
		values3.put("extra4", String.valueOf(System.currentTimeMillis()));
		values3.put("picture", pic_flag);
		values3.put("video", vid_flag);
		values3.put("audio", aud_flag);
		values3.put("files", file_flag);
		values3.put("timestamp_raw", timestamp_raw);
		values3.put("unixtime", unixtime);
		db.insert("tbl_main", null, values3);

		Toast.makeText(start_screen1.this, R.string.Note_saved, Toast.LENGTH_SHORT).show();

		// The note is saved, so the coming onPause must not insert it again.
		destroy_flag = "no";

		final Intent pic = new Intent(this, edit_screen.class);
		// The starting widget value is passed on so edit_screen sees how the note was begun.
		if (extras.getString("widget") != null) {
			pic.putExtra("widget", extras.getString("widget"));
		}
		pic.putExtra("pics", "pics");
		pic.putExtra("PicFileName", PicFileName);
		pic.putExtra("vid_flag", vid_flag);
		pic.putExtra("aud_flag", aud_flag);
		pic.putExtra("pic_flag", pic_flag);
		pic.putExtra("file_flag", file_flag);
		pic.putExtra("todo", todo_flag);
		pic.putExtra("extra1", "extra1");
		pic.putExtra("reminder", set_reminder+delimiter+remtime);
		pic.putExtra("extra2", category);
		pic.putExtra("extra3", "extra3");
		pic.putExtra("extra4", "extra4");
		pic.putExtra("record_number", Integer.toString(record_number));
		pic.putExtra("edit_text", output1_string);
		pic.putExtra("stars_number", Integer.toString(rb1.getNumStars()));
		pic.putExtra("date_it", compare_date);
		pic.putExtra("timestamp_raw", timestamp_raw);
		pic.putExtra("from", "start");
		if (add_picture == null) {
			pic.putExtra("take_picture", Integer.toString(currOrientation));
		}

		pic.putExtra("pic_orientation", pic_orientation);
		pic.putExtra("camera_orientation", Integer.toString(currOrientation));
		startActivity(pic); // open editscreen.class
		lm.removeUpdates(this);
		finish();

	} // end copy_and_save_note

	/**
	 * Appends the fix to the end of the note as HTML. With decimal and labels ticked it adds
	 * "<latitude label>: 12.5, <longitude label>: 45.25<br>", then minutes and seconds lines in
	 * the same way if chosen.
	 */
	public void onLocationChanged(Location location) {

		// Location.convert gives degrees:minutes and degrees:minutes:seconds strings for the
		// minutes and seconds formats.
		final String latitude_minutes = Location.convert(location.getLatitude(), Location.FORMAT_MINUTES); // convert latitude in minutes
		final String latitude_seconds = Location.convert(location.getLatitude(), Location.FORMAT_SECONDS); // seconds
		final String longitude_minutes = Location.convert(location.getLongitude(), Location.FORMAT_MINUTES); //longitude in minutes
		final String longitude_seconds = Location.convert(location.getLongitude(), Location.FORMAT_SECONDS); //seconds

		latitude = String.valueOf(location.getLatitude()); // convert latitude to string
		longitude = String.valueOf(location.getLongitude()); //convert longitude to string

		output1.clearComposingText();
		final SpannableStringBuilder spanStr = (SpannableStringBuilder) output1.getText();
		output1_string = Html.toHtml(spanStr);

		// The current note becomes HTML without newlines, so the coordinates can be added and the
		// whole text parsed back with its formatting.
		String temp = output1_string.replace("\n", "");

		try {
			if (flag_GPS_descriptor && flag_GPS_normal) {
				temp = temp + getString(R.string.GPS_latitude) + ": ";
			}
			if (flag_GPS_normal) {
				temp = temp + latitude;
			}
			if (flag_GPS_descriptor && flag_GPS_normal) {
				temp = temp + ", " + getString(R.string.GPS_longitude) + ": ";
			} else if (flag_GPS_normal) {
				temp = temp + ", ";
			}
			if (flag_GPS_normal) {
				temp = temp + longitude + "<br>";
			}
			if (flag_GPS_descriptor && flag_GPS_minutes) {
				temp = temp + getString(R.string.GPS_latitude_minutes) + ": ";
			}
			if (flag_GPS_minutes) {
				temp = temp + latitude_minutes;
			}
			if (flag_GPS_descriptor && flag_GPS_minutes) {
				temp = temp + ", " + getString(R.string.GPS_longitude_minutes) + ": ";
			} else if (flag_GPS_minutes) {
				temp = temp + ", ";
			}
			if (flag_GPS_minutes) {
				temp = temp + longitude_minutes + "<br>";
			}
			if (flag_GPS_descriptor && flag_GPS_seconds) {
				temp = temp + getString(R.string.GPS_latitude_seconds) + ": ";
			}
			if (flag_GPS_seconds) {
				temp = temp + latitude_seconds;
			}
			if (flag_GPS_descriptor && flag_GPS_seconds) {
				temp = temp + ", " + getString(R.string.GPS_longitude_seconds) + ": ";
			} else if (flag_GPS_seconds) {
				temp = temp + ", ";
			}
			if (flag_GPS_seconds) {
				temp = temp + longitude_seconds + "<br>";
			}
			output1.setText(Html.fromHtml(temp));
		} catch (Exception e) {
			if (flag_GPS_descriptor && flag_GPS_normal) {
				temp = temp + getString(R.string.GPS_latitude) + ": ";
			}
			if (flag_GPS_normal) {
				temp = temp + latitude;
			}
			if (flag_GPS_descriptor && flag_GPS_normal) {
				temp = temp + ", " + getString(R.string.GPS_longitude) + ": ";
			} else if (flag_GPS_normal) {
				temp = temp + ", ";
			}
			if (flag_GPS_normal) {
				temp = temp + longitude + "\n";
			}
			if (flag_GPS_descriptor && flag_GPS_minutes) {
				temp = temp + getString(R.string.GPS_latitude_minutes) + ": ";
			}
			if (flag_GPS_minutes) {
				temp = temp + latitude_minutes;
			}
			if (flag_GPS_descriptor && flag_GPS_minutes) {
				temp = temp + ", " + getString(R.string.GPS_longitude_minutes) + ": ";
			} else if (flag_GPS_minutes) {
				temp = temp + ", ";
			}
			if (flag_GPS_minutes) {
				temp = temp + longitude_minutes + "\n";
			}
			if (flag_GPS_descriptor && flag_GPS_seconds) {
				temp = temp + getString(R.string.GPS_latitude_seconds) + ": ";
			}
			if (flag_GPS_seconds) {
				temp = temp + latitude_seconds;
			}
			if (flag_GPS_descriptor && flag_GPS_seconds) {
				temp = temp + ", " + getString(R.string.GPS_longitude_seconds) + ": ";
			} else if (flag_GPS_seconds) {
				temp = temp + ", ";
			}
			if (flag_GPS_seconds) {
				temp = temp + longitude_seconds + "\n";
			}
			output1.setText(temp);
			e.printStackTrace();
		}


		// One fix per request: updates stop and the progress dialog closes, which also runs its
		// dismiss listener.
		gps_fired = "no";

		lm.removeUpdates(this);
		dialog.dismiss();

	}

	/**
	 * Provider changes are only reported to the user; the pending request is left unchanged.
	 */
	public void onProviderDisabled(String provider) {

		Toast.makeText(this, getString(R.string.GPS_disabled_in_settings) + provider, Toast.LENGTH_LONG).show();

	}

	public void onProviderEnabled(String provider) {

		Toast.makeText(this, getString(R.string.GPS_enabled_in_settings) + provider, Toast.LENGTH_LONG).show();

	}

	public void onStatusChanged(String provider, int status, Bundle extras) {

		Toast.makeText(this, getString(R.string.GPS_status_changed_to) + provider + " [" + status + "]", Toast.LENGTH_LONG).show();

	}

	/**
	 * Save status before Stop (minimize, in Camera, etc.)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {

		// Keeps the fields a recreation would otherwise lose, including whether a GPS fix was
		// pending; updates stop because this activity instance is going away.
		outState.putString("gps", gps_fired);
		outState.putString("PicFileName_fired", PicFileName);
		outState.putString("category", category);
		outState.putInt("count_stars", count_stars);
		outState.putString("todo_flag", todo_flag);
		outState.putString("rem_text", rem_text.getText().toString());
		outState.putString("set_reminder", set_reminder);
		outState.putString("delimiter", delimiter);
		outState.putString("remtime", remtime);
		outState.putString("TextView_Main", TextView_Main.getText().toString());
		outState.putString("compare_date", compare_date);
		outState.putString("timestamp_raw", timestamp_raw);
		outState.putInt("currOrientation", currOrientation);
		lm.removeUpdates(this);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Stops location updates; used by the dismiss listener of the GPS progress dialog.
	 */
	public void cancelGPS() {

		gps_fired = "no";

		lm.removeUpdates(this);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Restores the fields saved in onSaveInstanceState and shows the category, stars and to-do
		// marker again.
		final String gps_state = savedInstanceState.getString("gps");
		PicFileName = savedInstanceState.getString("PicFileName_fired");

		rem_text.setText(savedInstanceState.getString("rem_text"));
		set_reminder = savedInstanceState.getString("set_reminder");
		delimiter = savedInstanceState.getString("delimiter");
		remtime = savedInstanceState.getString("remtime");
		TextView_Main.setText(savedInstanceState.getString("TextView_Main"));
		compare_date = savedInstanceState.getString("compare_date");
		timestamp_raw = savedInstanceState.getString("timestamp_raw");
		currOrientation = savedInstanceState.getInt("currOrientation");



		category = savedInstanceState.getString("category");
		if (category != null) {
			categ.setText(getString(R.string.Category) + " " + category);
			categ.setVisibility(TextView.VISIBLE);
		}

		count_stars = savedInstanceState.getInt("count_stars");

		rb1.setNumStars(count_stars);
		// The rating bar is shown for 1 to 3 stars; 0 keeps it as set in onCreate.
		if (count_stars != 0) {
			if (count_stars < 4) {
				rb1.setVisibility(RatingBar.VISIBLE);
			}
		}

		todo_flag = savedInstanceState.getString("todo_flag");
		if (todo_flag == null) {
			todo_flag = "none";
		}

		if (todo_flag.equals("todo")) {
			todo.setVisibility(ImageView.VISIBLE);
		}


		// A fix that was pending before recreation is requested again, with a new progress dialog
		// that cancels the request when dismissed.
		if (gps_state.equals("yes")) {
			gps_fired = "yes";
			try {

				lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
			} catch (Exception e) {

				e.printStackTrace();
			}

			dialog = ProgressDialog.show(start_screen1.this, getString(R.string.Please_wait) + "...",
					"..." + getString(R.string.retreiving_GPS_data), true);
			dialog.setCancelable(true);


			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {

					gps_fired = "no";
					cancelGPS();
				}
			});

		}

	}

	@Override
	/** Create Dialog for Date and Time settings */
	protected Dialog onCreateDialog(int id) {
		// Called through showDialog; the Activity keeps the dialog made for each id, so the
		// initial values here are used only the first time that id is shown. The false argument
		// gives the 12-hour time picker.
		switch (id) {
			case DATE_DIALOG_ID:

				try {
					return new DatePickerDialog(this,
							mDateSetListener,
							mYear, mMonth, mDay);
				} catch (Exception ignored) {
				}
				break;

			case TIME_DIALOG_ID:

				try {
					return new TimePickerDialog(this,
							mTimeSetListener, mHour, mMinute, false);
				} catch (Exception ignored) {
				}
				break;

			case rDATE_DIALOG_ID:

				try {
					return new DatePickerDialog(this,
							rmDateSetListener,
							rmYear, rmMonth, rmDay);
				} catch (Exception ignored) {
				}
				break;

			case rTIME_DIALOG_ID:

				try {
					return new TimePickerDialog(this,
							rmTimeSetListener, rmHour, rmMinute, false);
				} catch (Exception ignored) {
				}
				break;

		}
		return null;
	}

	/** Update date and time */
	private void rupdateDisplay() {

		// rmMonth is 0-based, so rmMonth 2 and rmDay 5 give " 3-5-" followed by the year and a
		// space.
		rem_date = " " + (rmMonth + 1) + "-" + rmDay + "-" + rmYear + " ";
	}

	private void rupdateDisplay1() {

		// rmHour 9 and rmMinute 5 give "09:05".
		rem_time = pad(rmHour) + ":" + pad(rmMinute);
	}

	/**
	 * Pads one-digit values with a leading zero; 7 gives "07", 12 stays "12".
	 */
	private static String pad(int rc) {
		return (rc >= 10) ? String.valueOf(rc) : "0" + String.valueOf(rc);
	}

	/** Update date and time */
	private void updateDisplay() {
		// Builds the chosen moment, shows it in 12-hour or 24-hour form as pm says, and rewrites
		// compare_date, timestamp_raw and unixtime so every later save uses the chosen date.
		Calendar cl = Calendar.getInstance();
		cl.set(mYear, mMonth, mDay, mHour, mMinute);
		final long cll = cl.getTimeInMillis();
		newdate = new Date(cll);

		TextView_Main.setText(formatter.format(newdate));

		final String dtStart = formatter.format(newdate);
		final SimpleDateFormat format_in = new SimpleDateFormat("yyyy, MMM dd, h:mm a");
		final SimpleDateFormat format_out_en = new SimpleDateFormat("EE d MMM/yy-h:mm a");
		final SimpleDateFormat format_out_de = new SimpleDateFormat("EE d MMM/yy-H:mm");

		Date date1;

		try {
			date1 = format_in.parse(dtStart);
			if (pm.equals("pm")) {

				TextView_Main.setText(format_out_en.format(date1));
			} else {

				TextView_Main.setText(format_out_de.format(date1));
			}
		} catch (ParseException e) {
			e.printStackTrace();
			TextView_Main.setText(formatter.format(newdate));
		} // end try

		compare_date = formatter1.format(newdate);
		timestamp_raw = formatter_raw.format(newdate);
		unixtime = cll;

	}

	/** Register menu */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// View, search and options are hidden on this screen; the NFC item is hidden when
		// isEnabled throws, as it does when the device has no NFC adapter.
		getMenuInflater().inflate(R.menu.menu_start, menu);

		final MenuItem viewMenuItem = menu.findItem(R.id.view);
		final MenuItem searchMenuItem = menu.findItem(R.id.search);
		final MenuItem optionsMenuItem = menu.findItem(R.id.options);

		viewMenuItem.setVisible(false);
		searchMenuItem.setVisible(false);
		optionsMenuItem.setVisible(false);

		final MenuItem nfc_menu = menu.findItem(R.id.nfc);

		ForegroundDispatch.mAdapter = NfcAdapter.getDefaultAdapter(this);

		try {
			ForegroundDispatch.mAdapter.isEnabled();
		} catch (Exception e2) {
			nfc_menu.setVisible(false);
		}

		return true;
	}

	@Override
	/** menu action */
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every branch returns true, including ids not listed here.
		switch (item.getItemId()) {
			case R.id.tablet:
				final Intent jj1j = new Intent(this, tablet.class);
				jj1j.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				jj1j.putExtra("blank", "blank");
				startActivity(jj1j);
				break;
			case R.id.calendar_view:
				final Intent kk1 = new Intent(this, CalendarActivity.class);
				kk1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				kk1.putExtra("blank", "blank");
				startActivity(kk1);
				break;
			case R.id.shortcut:

				if (category == null) {
					category = "extra2";
				}
				if (todo_flag == null) {
					todo_flag = "none";
				}

				// An empty note or one already saved is not stored and gets no shortcut.
				if (destroy_flag.equals("yes") && !output1.getText().toString().equals("")) {

					final ContentValues values1 = new ContentValues();

					output1.clearComposingText();
					final SpannableStringBuilder spanStr = (SpannableStringBuilder) output1.getText();
					output1_string = Html.toHtml(spanStr);
					values1.put("country_name", output1_string.replace("\n", ""));
					values1.put("plain_text", output1.getText().toString());
					values1.put("num_stars", Integer.toString(rb1.getNumStars()));
					values1.put("timestamp", compare_date);
					values1.put("todo", todo_flag);
                    values1.put("extra1", set_reminder+delimiter+remtime);
                    values1.put("extra2", category);
					values1.put("extra3", "extra3");
					values1.put("extra4", "extra4");
					values1.put("picture", pic_flag);
					values1.put("video", vid_flag);
					values1.put("audio", aud_flag);
					values1.put("files", file_flag);
					values1.put("timestamp_raw", timestamp_raw);
					values1.put("unixtime", unixtime);
					db.insert("tbl_main", null, values1);

					Toast.makeText(start_screen1.this, R.string.Note_saved, Toast.LENGTH_SHORT).show();


					// The shortcut reopens the note in read_note by record number.
					final Intent shortcutIntent = new Intent(getApplicationContext(), read_note.class);
					shortcutIntent.setAction(Intent.ACTION_MAIN);
					shortcutIntent.putExtra("record_number", Integer.toString(record_number));
					shortcutIntent.putExtra("date_it", compare_date);

					shortcutIntent.putExtra("stars_number", Integer.toString(rb1.getNumStars()));
					// The launcher keeps this intent: no password and no note text in it. pwo only
					// marks the note as locked (locka checks the password); read_note reads the text
					// from the row.
					shortcutIntent.putExtra("pwo", "locked");
					shortcutIntent.putExtra("todo", "read");

					final Intent addIntent = new Intent();

                    addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

                    // The shortcut label is the record number, a dash and the locked-note text,
                    // for example "42-" followed by that text.
                    addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, Integer.toString(record_number) + "-" + getString(R.string.Locked_Note));

                    addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.iconsh));
					addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
					getApplicationContext().sendBroadcast(addIntent);
				} else {

					Toast.makeText(start_screen1.this, R.string.Empty_note_not_saved, Toast.LENGTH_SHORT).show();
				}

				destroy_flag = "no";


				finish();
				break;
			case R.id.todo_mark:

				todo.setVisibility(ImageView.VISIBLE);
				todo_flag = "todo";

				break;
			case R.id.todo_go:

				// The to-do list opens over this screen, which stays unsaved until it is left.
				final Intent td = new Intent(this, Todo.class);
				td.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				td.putExtra("todo_go", "go");
				td.putExtra("blank", "blank");
				startActivityForResult(td, 0);
				lm.removeUpdates(this);
				break;
			case R.id.reminder:

				// The reminder pickers start from the current moment on the first reminder of this
				// screen.
				final Calendar rc = Calendar.getInstance();

				rmYear = rc.get(Calendar.YEAR);
				rmMonth = rc.get(Calendar.MONTH);
				rmDay = rc.get(Calendar.DAY_OF_MONTH);
				rmHour = rc.get(Calendar.HOUR_OF_DAY);
				rmMinute = rc.get(Calendar.MINUTE);
				showDialog(rDATE_DIALOG_ID);
				break;
			case R.id.chart_point:

				// Charts are tbl_settings1 rows with a non-null txt12; columns 12 and 13 hold a
				// chart's name and its units.
				final Cursor cur1c = db.query("tbl_settings1", null, "txt12 is not null", null, null, null, null);
				cur1c.moveToPosition(0);
				Log.w("cur1c.size", Integer.toString(cur1c.getCount()));

                 
                final String[] chart_names = new String[cur1c.getCount()];
				final String[] chart_unitss = new String[cur1c.getCount()];
				int ir = 0;
				while (!cur1c.isAfterLast()) {
					chart_names[ir] = cur1c.getString(12);
					chart_unitss[ir] = cur1c.getString(13);
					cur1c.moveToNext();
					ir++;
				}
				AlertDialog.Builder builders;

				builders = new AlertDialog.Builder(this);

				if (chart_names.length > 0) {
					builders.setTitle(R.string.Select_Chart);
				} else {
					builders.setMessage(R.string.No_Charts_defined);
				}

				builders.setSingleChoiceItems(chart_names, -1, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						chart_name = chart_names[which];

						final LayoutInflater factory1 = LayoutInflater.from(start_screen1.this);
						final View textEntryView1 = factory1.inflate(R.layout.dialog_chart_units, null);

						input1 = (EditText) textEntryView1.findViewById(R.id.chart_point);
						input1.requestFocus();
						final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
						final AlertDialog.Builder builder1 = new AlertDialog.Builder(start_screen1.this);
						builder1.setTitle(chart_name);
						builder1.setView(textEntryView1);
						builder1.setPositiveButton(R.string.Add, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog1, int id) {

								if (!input1.getText().toString().equals("")) {

									// The "like" pattern matches names ending in chart_name; the
									// units are read from the first matching row.
									final Cursor cur1ccc = db.query("tbl_settings1", null, "txt12 like ?", new String[] {"%" + chart_name}, null, null, null);

									cur1ccc.moveToPosition(0);

									// Value 72 with units "kg" inserts " «72 kg» " at the cursor.
									output1.getText().insert(output1.getSelectionStart(), " \u00ab" + input1.getText().toString() + " " + cur1ccc.getString(13) + "\u00bb ");
								} else {

									Toast.makeText(start_screen1.this, getText(R.string.Empty_point_not_saved).toString(), Toast.LENGTH_LONG).show();
								}

								input1.setText("");
							}
						});
						builder1.create().show();

						dialog.dismiss();
					}
				});

				builders.create().show();
				break;
			case R.id.save_it:

				// Saves the note if it has text and was not already saved, then closes.
				if (category == null) {
					category = "extra2";
				}
				if (todo_flag == null) {
					todo_flag = "none";
				}
				if (destroy_flag.equals("yes") && !output1.getText().toString().equals("")) {

					final ContentValues values1 = new ContentValues();
					output1.clearComposingText();
					final SpannableStringBuilder spanStr = (SpannableStringBuilder) output1.getText();
					output1_string = Html.toHtml(spanStr);
					values1.put("country_name", output1_string.replace("\n", ""));
					values1.put("plain_text", output1.getText().toString());
					values1.put("num_stars", Integer.toString(rb1.getNumStars()));
					values1.put("timestamp", compare_date);
					values1.put("todo", todo_flag);
                    values1.put("extra1", set_reminder+delimiter+remtime);
                    values1.put("extra2", category);
					values1.put("extra3", "extra3");
					values1.put("extra4", String.valueOf(System.currentTimeMillis()));
					values1.put("picture", pic_flag);
					values1.put("video", vid_flag);
					values1.put("audio", aud_flag);
					values1.put("files", file_flag);
					values1.put("timestamp_raw", timestamp_raw);
					values1.put("unixtime", unixtime);
					db.insert("tbl_main", null, values1);

					Toast.makeText(start_screen1.this, R.string.Note_saved, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(start_screen1.this, R.string.Empty_note_not_saved, Toast.LENGTH_SHORT).show();
				}

				destroy_flag = "no";


				finish();
				break;
			case R.id.exit:

				// Discarding just closes the screen; nothing is inserted.
				final DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {

						// The deleted draft must not be saved by onPause.
						destroy_flag = "no";
						finish();
					}
				};
				final DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {

					}
				};

				new AlertDialog.Builder(this).setTitle(getString(R.string.Confirm_delete_note) + ":")
						.setPositiveButton(R.string.Delete, okButtonListener).setNegativeButton(R.string.Cancel, cancelButtonListener).show();
				break;
			case R.id.category:

				/** Get categories from settings */
				final Cursor cur1 = db.query("tbl_settings", null, null, null, null, null, null);
				cur1.moveToPosition(0);
				db_cat = cur1.getString(9);

				// "extra5" in settings column 9 means no categories are defined.
				if (!db_cat.equals("extra5")) {
					category = "extra2";

					final String[] items = db_cat.split(", ");
					final String[] items1 = db_cat.split(", ");

					// entries may carry a leading "#RRGGBB" color, which is hidden from the list
					for (int i = 0; i < items.length; i++) {

						if (items[i].length() > 6) {

							if (items[i].substring(0, 1).equals("#")) {

								items1[i] = items[i].substring(7);
							}
						}
					}

					final AlertDialog.Builder builder = new AlertDialog.Builder(start_screen1.this);

					builder.setTitle(R.string.Add_Category);

					builder.setItems(items1, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int item) {

							// The full entry is stored, with any colour prefix, while the label
							// shows the name only; "#FF0000Work" is stored whole and shown as
							// "Work".
							category = items[item];

							categ.setText(getString(R.string.Category) + " " + items1[item]);

							categ.setVisibility(TextView.VISIBLE);
						}
					});

					final AlertDialog alert = builder.create();

					alert.show();
				} else {
					Toast.makeText(start_screen1.this, R.string.No_Category, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.star_it:

				if (Integer.toString(count_stars) == null) {
					count_stars = 0;
				}

				// Each press adds one star until three are shown; further presses change nothing.
				if (count_stars <= 2) {
					rb1.setNumStars(count_stars + 1);
					count_stars = count_stars + 1;
				}
				rb1.setVisibility(RatingBar.VISIBLE);
				break;
			case R.id.gps:
				try {
					// All format flags are cleared first, so only the choices confirmed in this
					// dialog apply to the next fix.
					gps_fired = "yes";

					flag_GPS_normal = false;
					flag_GPS_minutes = false;
					flag_GPS_seconds = false;
					flag_GPS_descriptor = false;

					CharSequence[] cats = new CharSequence[4];

					cats[0] = getText(R.string.Decimal);

					cats[1] = getText(R.string.Minutes);

					cats[2] = getText(R.string.Seconds);

					cats[3] = getText(R.string.Include_Datum);
					boolean[] checked = new boolean[4];


					// Decimal coordinates and labels are ticked by default.
					checked[0] = true;
					checked[3] = true;
					final AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.Add_GPS_Location);
					builder.setMultiChoiceItems(cats, checked,
							new DialogInterface.OnMultiChoiceClickListener() {
								public void onClick(DialogInterface dialog, int item, boolean check) {
								}
							});

					builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog1, int id) {

							// The positions ticked when OK is pressed decide the format flags, so
							// the empty choice listener above needs no state.
							SparseBooleanArray CheCked = ((AlertDialog) dialog1).getListView().getCheckedItemPositions();

							if (CheCked.get(0)) {
								flag_GPS_normal = true;
							}
							if (CheCked.get(1)) {
								flag_GPS_minutes = true;
							}
							if (CheCked.get(2)) {
								flag_GPS_seconds = true;
							}
							if (CheCked.get(3)) {
								flag_GPS_descriptor = true;
							}

							try {
								lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, start_screen1.this);
							} catch (Exception e1) {
								e1.printStackTrace();
							}

							dialog = ProgressDialog.show(start_screen1.this, getString(R.string.Please_wait) + "...",
									"..." + getString(R.string.retreiving_GPS_data), true);
							dialog.setCancelable(true);

							dialog.onSaveInstanceState();
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

								@Override
								public void onDismiss(DialogInterface dialog) {

									gps_fired = "no";

									cancelGPS();
								}
							});
						}
					});

					builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							dialog.cancel();
						}
					});
					final AlertDialog alert = builder.create();

					alert.show();


				} catch (Exception e) {

				}
				break;
			// The text picker receives plain text, not HTML, under "edit_text", and this screen
			// closes.
			case R.id.add_text:
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) // is SD card available
				{
					Toast.makeText(start_screen1.this, getText(R.string.Please_turn_off_USB_storage).toString(), Toast.LENGTH_LONG).show();
				} else {
					if (category == null) {
						category = "extra2";
					}
					if (todo_flag == null) {
						todo_flag = "none";
					}

					destroy_flag = "no";


					noteDir.mkdirs(); // make dir's in the file path, if they don't exist

					final Intent af = new Intent(this, AndroidFileBrowserText.class);

					af.putExtra("todo", todo_flag);
					af.putExtra("category", category);
					af.putExtra("extra1", set_reminder+delimiter+remtime);
					af.putExtra("reminder", set_reminder+delimiter+remtime);
					af.putExtra("record_number", Integer.toString(record_number));
					af.putExtra("edit_text", output1.getText().toString());
					af.putExtra("stars_number", Integer.toString(rb1.getNumStars()));
					af.putExtra("date_it", compare_date);
					af.putExtra("timestamp_raw", timestamp_raw);
					af.putExtra("from", "start");
					af.putExtra("widget", "add_txt");
					startActivity(af);
					lm.removeUpdates(start_screen1.this);
					finish();
				}
				break;
			case R.id.add_file:
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) // is SD card available
				{
					Toast.makeText(start_screen1.this, getText(R.string.Please_turn_off_USB_storage).toString(), Toast.LENGTH_LONG).show();
				} else {
					if (category == null) {
						category = "extra2";
					}
					if (todo_flag == null) {
						todo_flag = "none";
					}

					destroy_flag = "no";


					noteDir.mkdirs(); // make dir's in the file path, if they don't exist

					// The file picker receives HTML text with newlines removed plus all note
					// metadata, and this screen closes.
					final Intent af = new Intent(this, AndroidFileBrowser.class);
					af.putExtra("pics", "pics");
					af.putExtra("todo", todo_flag);
					af.putExtra("category", category);
					af.putExtra("extra1", set_reminder+delimiter+remtime);
					af.putExtra("reminder", set_reminder+delimiter+remtime);
					af.putExtra("record_number", Integer.toString(record_number));
					output1.clearComposingText();
					final SpannableStringBuilder spanStr = (SpannableStringBuilder) output1.getText();
					output1_string = Html.toHtml(spanStr);
					af.putExtra("edit_text", output1_string.replace("\n", ""));
					af.putExtra("stars_number", Integer.toString(rb1.getNumStars()));
					af.putExtra("date_it", compare_date);
					af.putExtra("timestamp_raw", timestamp_raw);
					af.putExtra("from", "start");
					af.putExtra("widget", "add_file");
					startActivity(af);
					lm.removeUpdates(start_screen1.this);
					finish();
				}

				break;
			case R.id.add_picture:
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) // is SD card available
				{
					Toast.makeText(this, getText(R.string.Please_turn_off_USB_storage).toString(), Toast.LENGTH_LONG).show();
				} else {
					destroy_flag = "no";

					noteDir.mkdirs(); // make dir's in the file path, if they don't exist
					// add_picture marks the 999 result as a gallery pick, which changes both the
					// branch taken and the extras sent to edit_screen.
					add_picture = "yes";

					final Intent i = new Intent(
							Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

					startActivityForResult(i, 999);

				}
				break;
			case R.id.add_movie:
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) // is SD card available
				{
					Toast.makeText(this, getText(R.string.Please_turn_off_USB_storage).toString(), Toast.LENGTH_LONG).show();
				} else {
					destroy_flag = "no";


					noteDir.mkdirs(); // make dir's in the file path, if they don't exist

					// The video picker result comes back under 998, the same code as video
					// capture.
					final Intent videoIntent = new Intent();
					videoIntent.setType("video/*");
					videoIntent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(videoIntent, 998);
				}
				break;
			case R.id.add_audio:
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) // is SD card available
				{
					Toast.makeText(this, getText(R.string.Please_turn_off_USB_storage).toString(), Toast.LENGTH_LONG).show();
				} else {

					// Devices where isSonySmartPhone is true get a generic audio content chooser,
					// others the audio media picker; both come back under 997.
					if (isSonySmartPhone()) { // Sony

						destroy_flag = "no";


						noteDir.mkdirs(); // make dir's in the file path, if they don't exist

						final Intent audioIntent = new Intent();
						audioIntent.setType("audio/*");
						audioIntent.setAction(Intent.ACTION_GET_CONTENT);
						startActivityForResult(audioIntent, 997);
					} else {

						destroy_flag = "no";


						noteDir.mkdirs(); // make dir's in the file path, if they don't exist

						final Intent j = new Intent(
								Intent.ACTION_PICK,
								MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);

						startActivityForResult(j, 997);
					}
				}
				break;
			case R.id.nfc:

				if (category == null) {
					category = "extra2";
				}
				if (todo_flag == null) {
					todo_flag = "none";
				}

				// A note with text is saved first and its HTML is passed as nfc_text; unlike the
				// other saves, country_name here keeps any newlines from Html.toHtml.
				if (destroy_flag.equals("yes") && !output1.getText().toString().equals("")) {
					final Intent nfc = new Intent(this, ForegroundDispatch.class);

					nfc.putExtra("record_number", Integer.toString(record_number));

					output1.clearComposingText();
					final SpannableStringBuilder spanStr = (SpannableStringBuilder) output1.getText();
					output1_string = Html.toHtml(spanStr);

					nfc.putExtra("nfc_text", output1_string.replace("\n", ""));
					nfc.putExtra("nfc_from", "edit_screen");
					nfc.putExtra("date_it", compare_date);
					nfc.putExtra("stars_number", Integer.toString(rb1.getNumStars()));
					nfc.putExtra("todo", todo_flag);
					nfc.putExtra("widget", "nfc");
					if (getIntent().hasExtra("widget")) {
						nfc.putExtra("widget_close", "close");
					}
					final SQLiteDatabase db1 = openOrCreateDatabase("jnmd.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);

					final ContentValues values1 = new ContentValues();


					values1.put("country_name", output1_string);
					values1.put("plain_text", output1.getText().toString());
					values1.put("num_stars", Integer.toString(rb1.getNumStars()));
					values1.put("timestamp", compare_date);
					values1.put("todo", todo_flag);
                    values1.put("extra1", set_reminder+delimiter+remtime);
                    values1.put("extra2", category);
					values1.put("extra3", "extra3");
					values1.put("extra4", String.valueOf(System.currentTimeMillis()));
					values1.put("picture", pic_flag);
					values1.put("video", vid_flag);
					values1.put("audio", aud_flag);
					values1.put("files", file_flag);
					values1.put("timestamp_raw", timestamp_raw);
					values1.put("unixtime", unixtime);
					db1.insert("tbl_main", null, values1);
					db1.close();
					startActivity(nfc);

					finish();
				} else {

					// An empty or already saved note is not stored; nfc_text holds whatever
					// output1_string last held, and "nfc_empty" marks the case.
					final Intent nfc = new Intent(this, ForegroundDispatch.class);

					nfc.putExtra("record_number", Integer.toString(record_number));

					nfc.putExtra("nfc_text", output1_string);
					nfc.putExtra("nfc_from", "start_screen1");
					nfc.putExtra("nfc_empty", "empty");
					nfc.putExtra("widget", "nfc");
					if (getIntent().hasExtra("widget")) {
						nfc.putExtra("widget_close", "close");
					}
					startActivity(nfc);

					finish();
				}
				break;
			case R.id.take_movie:
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) // is SD card available
				{
					Toast.makeText(this, getText(R.string.Please_turn_off_USB_storage).toString(), Toast.LENGTH_LONG).show();
				} else {
					destroy_flag = "no";


					noteDir.mkdirs(); // make dir's in the file path, if they don't exist
					final Intent videoCaptureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
					startActivityForResult(videoCaptureIntent, 998); // 998 value for video
				}
				break;
			case R.id.take_audio:
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) // is SD card available
				{
					Toast.makeText(this, getText(R.string.Please_turn_off_USB_storage).toString(), Toast.LENGTH_LONG).show();
				} else {
					// Same recorder choice as in onCreate, but the current text goes along as HTML
					// with newlines removed.
					if (Build.FINGERPRINT.matches(".*SGH-I896:2.1-update1.*") || start1.equals("app")) {

						if (category == null) {
							category = "extra2";
						}
						if (todo_flag == null) {
							todo_flag = "none";
						}

						destroy_flag = "no";


						noteDir.mkdirs(); // make dir's in the file path, if they don't exist

						audio_catch = "none";
						final Intent rec = new Intent(this, AudioRecorder.class);
						rec.putExtra("fpath", outa.toString());
						rec.putExtra("pics", "pics");
						rec.putExtra("todo", todo_flag);
						rec.putExtra("category", category);
						rec.putExtra("reminder", set_reminder+delimiter+remtime);
						rec.putExtra("record_number", Integer.toString(record_number));
						output1.clearComposingText();
						final SpannableStringBuilder spanStr = (SpannableStringBuilder) output1.getText();
						output1_string = Html.toHtml(spanStr);
						rec.putExtra("edit_text", output1_string.replace("\n", ""));
						rec.putExtra("stars_number", Integer.toString(rb1.getNumStars()));
						rec.putExtra("date_it", compare_date);
						rec.putExtra("timestamp_raw", timestamp_raw);
						rec.putExtra("from", "start");
						rec.putExtra("widget", "audio");
						rec.putExtra("file_name", audFileName);
						startActivity(rec);
						lm.removeUpdates(start_screen1.this);
						finish();

					} else {

						final Intent intent2 = new Intent("android.provider.MediaStore.RECORD_SOUND");
						try {
							if (category == null) {
								category = "extra2";
							}
							if (todo_flag == null) {
								todo_flag = "none";
							}

							destroy_flag = "no";


							noteDir.mkdirs(); // make dir's in the file path, if they don't exist

							audio_catch = "none";
							startActivityForResult(intent2, 996);
						} catch (Exception e1) {
							e1.printStackTrace();
							if (category == null) {
								category = "extra2";
							}
							if (todo_flag == null) {
								todo_flag = "none";
							}

							destroy_flag = "no";


							noteDir.mkdirs(); // make dir's in the file path, if they don't exist

							audio_catch = "none";

							final Intent rec = new Intent(this, AudioRecorder.class);
							rec.putExtra("widget", "audio");

							rec.putExtra("fpath", outa.toString());
							rec.putExtra("pics", "pics");
							rec.putExtra("todo", todo_flag);
							rec.putExtra("category", category);
							rec.putExtra("reminder", set_reminder+delimiter+remtime);
							rec.putExtra("record_number", Integer.toString(record_number));
							rec.putExtra("stars_number", Integer.toString(rb1.getNumStars()));
							rec.putExtra("date_it", compare_date);
							rec.putExtra("timestamp_raw", timestamp_raw);
							rec.putExtra("from", "start");
							rec.putExtra("file_name", audFileName);
							startActivity(rec);
							lm.removeUpdates(start_screen1.this);
							finish();

						}
					}
				}
				break;
			case R.id.take_picture:
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) // is SD card available
				{
					Toast.makeText(this, getText(R.string.Please_turn_off_USB_storage).toString(), Toast.LENGTH_LONG).show();
				} else {
					destroy_flag = "no";


					// PicFileName goes back to the .jpg name, since a drawing-editor start may
					// have left the ".drawing.jpg" name, while uri still targets the .jpg file.
					PicFileName = picfile.format(day) + ".jpg";

					noteDir.mkdirs(); // make dir's in the file path, if they don't exist

					currOrientation = this.getResources().getConfiguration().orientation;

					final Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					imageCaptureIntent.putExtra("android.intent.extra.videoQuality", 1);
					startActivityForResult(imageCaptureIntent, 999);
				}
				break;
			// The check below sends devices that fail it to FeatherActivity with the same setup as
			// the aviary start; the others open the S Pen screen.
			case R.id.spen:

				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) // is SD card available
				{
					Toast.makeText(this, getText(R.string.Please_turn_off_USB_storage).toString(), Toast.LENGTH_LONG).show();
				} else {

					// non-Samsung devices use the Aviary editor instead of the S Pen editor
					if (!Build.BRAND.toLowerCase().contains("samsung") && !Build.MANUFACTURER.toLowerCase().contains("samsung")
							&& !Build.MODEL.toLowerCase().contains("sch-") && !Build.MODEL.toLowerCase().contains("sgh-") && !Build.MODEL.toLowerCase().contains("shv-")
							&& !Build.MODEL.toLowerCase().contains("shw-") && !Build.MODEL.toLowerCase().contains("sph-") && !Build.MODEL.toLowerCase().contains("yp-")
							&& !Build.MODEL.toLowerCase().contains("sc-") && !Build.MODEL.toLowerCase().contains("gt-b") && !Build.MODEL.toLowerCase().contains("gt-i")
							&& !Build.MODEL.toLowerCase().contains("gt-n") && !Build.MODEL.toLowerCase().contains("gt-p") && !Build.MODEL.toLowerCase().contains("gt-s")
							&& !Build.MODEL.toLowerCase().contains("nexus s") && !Build.MODEL.toLowerCase().contains("galaxy nexus")) {

						final Intent newIntent = new Intent(this, FeatherActivity.class);

						try {
							noteDirAv = new File(Environment.getExternalStorageDirectory() + "/JournalNotesDemo/notes/");
							noteDirAv.mkdirs(); // make dir's in the file path, if they don't exist
						} catch (Exception ignored) {
						}


						final File dst = new File(noteDirAv, "abg.jpg");
						final InputStream in = getResources().openRawResource(R.raw.abg);
						OutputStream out = null;
						try {
							out = new FileOutputStream(dst);
						} catch (FileNotFoundException e1) {
							e1.printStackTrace();
						}
						final byte[] buf = new byte[1024];
						int len;
						try {
							while ((len = in.read(buf)) > 0) {
								out.write(buf, 0, len);
							}
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						try {
							in.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						try {
							out.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						destroy_flag = "no";

						newIntent.setData(Uri.fromFile(dst));

						PicFileName = picfile.format(day) + ".drawing.jpg";

						noteDir.mkdirs(); // make dir's in the file path, if they don't exist

						currOrientation = this.getResources().getConfiguration().orientation;

						final Uri uriav = Uri.fromFile(new File(noteDir, PicFileName));

						newIntent.putExtra("extra-api-key-secret", "YOUR_AVIARY_API_SECRET");
						newIntent.putExtra("output-quality", 100);
						newIntent.putExtra("tools-list", new String[] {"DRAW", "TEXT", "CROP", "ORIENTATION"});
						newIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriav);
						newIntent.putExtra("output-format", Bitmap.CompressFormat.JPEG.name());

						startActivityForResult(newIntent, 888888);

					} else {

						if (category == null) {
							category = "extra2";
						}
						if (todo_flag == null) {
							todo_flag = "none";
						}

						destroy_flag = "no";


						noteDir.mkdirs(); // make dir's in the file path, if they don't exist

						final Intent af = new Intent(this, SPen_Example_SAMMEditor.class);
						af.putExtra("pics", "pics");
						af.putExtra("todo", todo_flag);
						af.putExtra("category", category);
						af.putExtra("extra1", set_reminder+delimiter+remtime);
						af.putExtra("record_number", Integer.toString(record_number));
						output1.clearComposingText();
						final SpannableStringBuilder spanStr = (SpannableStringBuilder) output1.getText();
						output1_string = Html.toHtml(spanStr);
						af.putExtra("edit_text", output1_string.replace("\n", ""));
						af.putExtra("stars_number", Integer.toString(rb1.getNumStars()));
						af.putExtra("date_it", compare_date);
						af.putExtra("timestamp_raw", timestamp_raw);
						af.putExtra("from", "start");
						af.putExtra("widget", "spen");
						startActivity(af);
						lm.removeUpdates(start_screen1.this);
						finish();
					}
				}

				break;
			default:
		}
		return true;
	}

	/** Save the note when the back button is pressed */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back saves the text once if it is non-empty and not yet saved, then always closes the
		// screen with GPS updates stopped.
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (category == null) {
				category = "extra2";
			}
			if (todo_flag == null) {
				todo_flag = "none";
			}
			if (destroy_flag.equals("yes")) {

				if (!output1.getText().toString().equals("")) {

					final SQLiteDatabase db1 = openOrCreateDatabase("jnmd.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);

					final ContentValues values1 = new ContentValues();
					output1.clearComposingText();
					final SpannableStringBuilder spanStr = (SpannableStringBuilder) output1.getText();
					output1_string = Html.toHtml(spanStr);
					values1.put("country_name", output1_string.replace("\n", ""));
					values1.put("plain_text", output1.getText().toString());
					values1.put("num_stars", Integer.toString(rb1.getNumStars()));
					values1.put("timestamp", compare_date);
					values1.put("todo", todo_flag);
                    values1.put("extra1", set_reminder+delimiter+remtime);
                    values1.put("extra2", category);
					values1.put("extra3", "extra3");
					values1.put("extra4", String.valueOf(System.currentTimeMillis()));
					values1.put("picture", pic_flag);
					values1.put("video", vid_flag);
					values1.put("audio", aud_flag);
					values1.put("files", file_flag);
					values1.put("timestamp_raw", timestamp_raw);
					values1.put("unixtime", unixtime);
					db1.insert("tbl_main", null, values1);

					Toast.makeText(start_screen1.this, R.string.Note_saved, Toast.LENGTH_SHORT).show();
					destroy_flag = "no";

				}
			}

			lm.removeUpdates(this);
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**
	 * Every touch reaches the gesture detector before normal dispatch, so swipes work over the
	 * editor too.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent me) {

		// Call onTouchEvent of SimpleGestureFilter class
		detector.onTouchEvent(me);

		return super.dispatchTouchEvent(me);
	}

	@Override
	public void onSwipe(int direction) {
		// A left swipe opens the formatting layer and a right swipe closes it; other values do nothing.
		switch (direction) {
			case SimpleGestureFilter.SWIPE_LEFT:
				list_bkcat1bold.openLayer(true);
				break;
			case SimpleGestureFilter.SWIPE_RIGHT:
				list_bkcat1bold.closeLayer(true);

				break;
			default:
				break;
		}
	}

	/**
	 * A double tap toggles the formatting layer.
	 */
	@Override
	public void onDoubleTap() {

		if (list_bkcat1bold.isOpened()) {
			list_bkcat1bold.closeLayer(true);
		} else {
			list_bkcat1bold.openLayer(true);
		}

	}

	/**
	 * Weighted brightness (299 R + 587 G + 114 B) / 1000; values of 128 and above count as light,
	 * so black text is used on them.
	 */
	public boolean black_text(String col) {

		return (((Color.red(Color.parseColor(col)) * 299) + (Color.green(Color.parseColor(col)) * 587) + (Color.blue(Color.parseColor(col)) * 114)) / 1000 >= 128);
	}

	/**
	 * With a selection, bold is applied to it at once; toggle_bold is then true, so the else
	 * branch below runs and the press ends with bold mode off. Without a selection the press turns
	 * bold mode on or off.
	 */
	public void slideout_bolds(View v) {
		if (list_bkcat1bold.isOpened()) {

			boldSpan = new StyleSpan(Typeface.BOLD); // bold

			if (output1.getSelectionStart() < output1.getSelectionEnd()) {


				output1.getText().setSpan(boldSpan, output1.getSelectionStart(), output1.getSelectionEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				toggle_bold = true;
 

				bolds.setBackgroundDrawable(side_shape1);


			}

			if (!toggle_bold) {
				toggle_bold = true;
 


				if (complementary_color == "BLACK") {
					bolds.setBackgroundDrawable(side_shape_black);
				} else {
					bolds.setBackgroundDrawable(side_shape_white);
				}

				// Typing after mStart_bold extends the span: from 10, typing "ab" puts the cursor
				// at 12 and the span covers 10 to 12. setSpan on the same span object moves it
				// instead of adding another.
				mStart_bold = output1.getSelectionEnd();

				tw_add_bold = new TextWatcher() {
					public void afterTextChanged(Editable s) {
					}

					public void beforeTextChanged(CharSequence s, int start,
					                              int count, int after) {
					}

					public void onTextChanged(CharSequence s, int start,
					                          int before, int count) {

						int end = output1.getSelectionEnd();

						if (end > mStart_bold) {
							output1.getText().setSpan(boldSpan, mStart_bold, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}
				};

				output1.addTextChangedListener(tw_add_bold);
			} else {

				output1.removeTextChangedListener(tw_add_bold);
				toggle_bold = false;
				bolds.setBackgroundDrawable(side_shape1);
			}

		} else {
			list_bkcat1bold.openLayer(true);
		}
	}

	/**
	 * Same flow as slideout_bolds, for italics.
	 */
	public void slideout_italics(View v) {

		if (list_bkcat1bold.isOpened()) {

			italicSpan = new StyleSpan(Typeface.ITALIC); // italics

			if (output1.getSelectionStart() < output1.getSelectionEnd()) {


				output1.getText().setSpan(italicSpan, output1.getSelectionStart(), output1.getSelectionEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				toggle_italic = true;
				italics.setBackgroundDrawable(side_shape1);

			}

			if (!toggle_italic) {
				toggle_italic = true;
 


				if (complementary_color == "BLACK") {
					italics.setBackgroundDrawable(side_shape_black);
				} else {
					italics.setBackgroundDrawable(side_shape_white);
				}

				mStart_italics = output1.getSelectionEnd();

				tw_add_italic = new TextWatcher() {
					public void afterTextChanged(Editable s) {
					}

					public void beforeTextChanged(CharSequence s, int start,
					                              int count, int after) {
					}

					public void onTextChanged(CharSequence s, int start,
					                          int before, int count) {
						int end = output1.getSelectionEnd();

						if (end > mStart_italics) {

							output1.getText().setSpan(italicSpan, mStart_italics, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						}
					}
				};

				output1.addTextChangedListener(tw_add_italic);
			} else {


				output1.removeTextChangedListener(tw_add_italic);
				toggle_italic = false;
				italics.setBackgroundDrawable(side_shape1);
			}


		} else {
			list_bkcat1bold.openLayer(true);
		}

	}

	/**
	 * Same flow as slideout_bolds, for underlines.
	 */
	public void slideout_underlines(View v) {

		if (list_bkcat1bold.isOpened()) {

			underlineSpan = new UnderlineSpan(); // underline 

			if (output1.getSelectionStart() < output1.getSelectionEnd()) {


				output1.getText().setSpan(underlineSpan, output1.getSelectionStart(), output1.getSelectionEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				toggle_underline = true;
				underlines.setBackgroundDrawable(side_shape1);

			}

			if (!toggle_underline) {
				toggle_underline = true;
 
 


				if (complementary_color == "BLACK") {
					underlines.setBackgroundDrawable(side_shape_black);
				} else {
					underlines.setBackgroundDrawable(side_shape_white);
				}

				mStart_underline = output1.getSelectionEnd();

				tw_add_underline = new TextWatcher() {
					public void afterTextChanged(Editable s) {
					}

					public void beforeTextChanged(CharSequence s, int start,
					                              int count, int after) {
					}

					public void onTextChanged(CharSequence s, int start,
					                          int before, int count) {
						int end = output1.getSelectionEnd();

						if (end > mStart_underline) {
							output1.getText().setSpan(underlineSpan, mStart_underline, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}
				};

				output1.addTextChangedListener(tw_add_underline);
			} else {
				output1.removeTextChangedListener(tw_add_underline);
				toggle_underline = false;
				underlines.setBackgroundDrawable(side_shape1);
			}


		} else {
			list_bkcat1bold.openLayer(true);
		}

	}

	/**
	 * Starts a bullet line at the cursor; while on, each new line typed gets a tab and bullet.
	 */
	public void slideout_blist(View v) {

		if (list_bkcat1bold.isOpened()) {

			if (!toggle_bullet) {
				toggle_bullet = true;

				output1.getText().insert(output1.getSelectionEnd(), "\n\t\u2022  ");


				if (complementary_color == "BLACK") {
					blist.setBackgroundDrawable(side_shape_black);
				} else {
					blist.setBackgroundDrawable(side_shape_white);
				}

				tw_add_bullet = new TextWatcher() {
					public void afterTextChanged(Editable s) {
					}

					public void beforeTextChanged(CharSequence s, int start,
					                              int count, int after) {
					}

					public void onTextChanged(CharSequence s, int start,
					                          int before, int count) {
						// The inserted prefix ends the text before the cursor with spaces, not a
						// newline, so the watcher's own insert does not trigger a second prefix.
						String ssss = output1.getText().toString().substring(0, output1.getSelectionEnd());
						if (ssss.endsWith("\n")) {
							output1.getText().insert(output1.getSelectionEnd(), "\t\u2022  ");

						}

					}
				};

				output1.addTextChangedListener(tw_add_bullet);
			} else {


				output1.removeTextChangedListener(tw_add_bullet);
				// Ending the mode adds a newline at the end of the text, not at the cursor.
				output1.append("\n");
				toggle_bullet = false;
				blist.setBackgroundDrawable(side_shape1);

			}

		} else {
			list_bkcat1bold.openLayer(true);
		}

	}

	/**
	 * Numbered list: starts with "1." and each newline typed while on inserts the next number, so
	 * a third line gets "\t3. ".
	 */
	public void slideout_nlist(View v) {

		if (list_bkcat1bold.isOpened()) {

			if (!toggle_nlist) {
				toggle_nlist = true;

				output1.getText().insert(output1.getSelectionEnd(), "\n\t1. ");
				r = 1;


				if (complementary_color == "BLACK") {
					nlist.setBackgroundDrawable(side_shape_black);
				} else {
					nlist.setBackgroundDrawable(side_shape_white);
				}

				tw_add_nlist = new TextWatcher() {
					public void afterTextChanged(Editable s) {
					}

					public void beforeTextChanged(CharSequence s, int start,
					                              int count, int after) {
					}

					public void onTextChanged(CharSequence s, int start,
					                          int before, int count) {
						String ssss = output1.getText().toString().substring(0, output1.getSelectionEnd());
						if (ssss.endsWith("\n")) {
							r = r + 1;

							output1.getText().insert(output1.getSelectionEnd(), "\t" + r + ". ");

						}

					}
				};

				output1.addTextChangedListener(tw_add_nlist);
			} else {


				output1.removeTextChangedListener(tw_add_nlist);
				output1.append("\n");
				toggle_nlist = false;
				nlist.setBackgroundDrawable(side_shape1);

			}

		} else {
			list_bkcat1bold.openLayer(true);
		}

	}

	/**
	 * Removes colour, underline and style spans that overlap the selection; each is removed whole,
	 * including parts outside the selection.
	 */
	public void slideout_removes(View v) {

		if (list_bkcat1bold.isOpened()) {

			if (output1.getSelectionStart() < output1.getSelectionEnd()) {

               
                final ForegroundColorSpan[] cspans = output1.getText().getSpans(output1.getSelectionStart(), output1.getSelectionEnd(), android.text.style.ForegroundColorSpan.class);

				if (cspans.length > 0) {
					for (ForegroundColorSpan ccspans : cspans) {
						output1.getText().removeSpan(ccspans);
					}
				}


				final UnderlineSpan[] uspans = output1.getText().getSpans(output1.getSelectionStart(), output1.getSelectionEnd(), android.text.style.UnderlineSpan.class);

				if (uspans.length > 0) {
					for (UnderlineSpan uuspans : uspans) {
						output1.getText().removeSpan(uuspans);
					}
				}


				final StyleSpan[] bspans = output1.getText().getSpans(output1.getSelectionStart(), output1.getSelectionEnd(), android.text.style.StyleSpan.class);


				if (bspans.length > 0) {
					for (StyleSpan bbspans : bspans) {
						output1.getText().removeSpan(bbspans);
					}
				}

			}
		} else {
			list_bkcat1bold.openLayer(true);
		}

	}

	/**
	 * With a selection, the picked colour is applied to that range on OK, and since toggle_colors
	 * is then true the else branch ends colour mode. Without one, the picker sets the run colour
	 * and colour mode starts at the cursor.
	 */
	public void slideout_colors(View v) {
		if (list_bkcat1bold.isOpened()) {

			// Until the picker returns, the run uses the note's text colour.
			colorSpan = new ForegroundColorSpan(currtentColor_txt); // colors

			if (output1.getSelectionStart() < output1.getSelectionEnd()) {

				final int os = output1.getSelectionStart();

				final int oe = output1.getSelectionEnd();

				toggle_colors = true;
				colors.setBackgroundDrawable(side_shape1);
				final AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, currtentColor_txt, new AmbilWarnaDialog.OnAmbilWarnaListener() {
					public void onCancel(AmbilWarnaDialog dialog) {
					}

					public void onOk(AmbilWarnaDialog dialog, int color) {

						colorSpan = new ForegroundColorSpan(color);
						output1.getText().setSpan(colorSpan, os, oe, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				});

				dialog.show();
			}


			if (!toggle_colors) {
				toggle_colors = true;
				final AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, currtentColor_txt, new AmbilWarnaDialog.OnAmbilWarnaListener() {
					public void onCancel(AmbilWarnaDialog dialog) {
					}

					public void onOk(AmbilWarnaDialog dialog, int color) {

						colorSpan = new ForegroundColorSpan(color);

						chosen_color = color;

                        final Drawable side_shapec = res1.getDrawable(R.drawable.side_shape); // Get Drawable from the xml

						side_shapec.setColorFilter(color, PorterDuff.Mode.SRC_OVER); // replace   side button bk color

						colors.setBackgroundDrawable(side_shapec);
					}
				});

				dialog.show();

				// The active background is set as soon as the picker opens; OK later replaces it
				// with a tint of the picked colour.
				if (complementary_color == "BLACK") {
					colors.setBackgroundDrawable(side_shape_black);
				} else {
					colors.setBackgroundDrawable(side_shape_white);
				}

				mStart_colors = output1.getSelectionEnd();

				tw_add_colors = new TextWatcher() {
					public void afterTextChanged(Editable s) {
					}

					public void beforeTextChanged(CharSequence s, int start,
					                              int count, int after) {
					}

					public void onTextChanged(CharSequence s, int start,
					                          int before, int count) {
						int end = output1.getSelectionEnd();

						if (end > mStart_colors) {
							output1.getText().setSpan(colorSpan, mStart_colors, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}

					}
				};

				output1.addTextChangedListener(tw_add_colors);
			} else {

				output1.removeTextChangedListener(tw_add_colors);
				toggle_colors = false;
				colors.setBackgroundDrawable(side_shape1);
			}

		} else {
			list_bkcat1bold.openLayer(true);
		}
	}

	/**
	 * True when the manufacturer contains "sony" or the brand is "SEMC" or "sony", in any letter
	 * case.
	 */
	private boolean isSonySmartPhone() {

		return Build.MANUFACTURER.toLowerCase().contains("sony") || Build.BRAND.equalsIgnoreCase("SEMC") || Build.BRAND.equalsIgnoreCase("sony");

	}

	/**
	 * Only the first pause of a fresh screen can save, and only if the text is non-empty and not
	 * already saved; flag_created then blocks later saves and makes onResume close the screen.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		if (category == null) {
			category = "extra2";
		}
		if (todo_flag == null) {
			todo_flag = "none";
		}
		if (destroy_flag.equals("yes")) {
			if (!flag_created) {

				if (!output1.getText().toString().equals("")) {

					final ContentValues values1 = new ContentValues();
					output1.clearComposingText();
					final SpannableStringBuilder spanStr = (SpannableStringBuilder) output1.getText();
					output1_string = Html.toHtml(spanStr);
					values1.put("country_name", output1_string.replace("\n", ""));
					values1.put("plain_text", output1.getText().toString());
					values1.put("num_stars", Integer.toString(rb1.getNumStars()));
					values1.put("timestamp", compare_date);
					values1.put("todo", todo_flag);
                    values1.put("extra1", set_reminder+delimiter+remtime);
                    values1.put("extra2", category);
					values1.put("extra3", "extra3");
					values1.put("extra4", String.valueOf(System.currentTimeMillis()));
					values1.put("picture", pic_flag);
					values1.put("video", vid_flag);
					values1.put("audio", aud_flag);
					values1.put("files", file_flag);
					values1.put("timestamp_raw", timestamp_raw);
					values1.put("unixtime", unixtime);
					db.insert("tbl_main", null, values1);

					Toast.makeText(start_screen1.this, R.string.Note_saved, Toast.LENGTH_SHORT).show();
				}
			}
		}
		flag_created = true;
		lm.removeUpdates(this);
	}

    /**
     * After any pause, returning here closes the screen, so the draft saved by onPause is not
     * shown and saved again.
     */
    @Override
	protected void onResume() {
		super.onResume();

		if (flag_created) {
			finish();
		}
	}

}
