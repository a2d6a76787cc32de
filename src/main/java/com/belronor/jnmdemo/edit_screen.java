package com.belronor.jnmdemo;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Gallery;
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
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;
import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Note editor screen. It edits the date, time, reminder and text of one tbl_main record, the one
 * named by the "record_number" extra. It reads its settings from
 * tbl_settings and tbl_settings1, and it updates the note's row in tbl_main as changes are made.
 * It builds PNG previews for attachments in the note's folder, shows them in a gallery, and
 * schedules reminder alarms. It can append the current GPS position to the text.
 * <p>
 * mFiles lists attachment entries ending in ".PNG", indexed by the context-menu
 * position, so it must stay aligned with the list shown.
 * <p>
 * Picker and editor results are copied into the record's notes
 * folder on external storage, and several paths rebuild this screen by relaunching it with all
 * state in extras.
 * <p>
 * It gets location updates and swipe gestures through the two listener
 * interfaces, so those callbacks arrive only while it is registered with a LocationManager and a
 * SimpleGestureFilterCat. The back key saves the note or hands it on to the screen it was opened
 * from.
 */
public class edit_screen extends Activity implements LocationListener, SimpleGestureFilterCat.SimpleGestureListener {

	/**
	 * Creation time of this screen. picfile formats it into the stem of every attachment name made
	 * here (pictures, drawings, audio, video) and into edited_time1, so all files added during one
	 * instance share one stem, and a second capture of the same kind reuses the same name.
	 */
	private Date day;
	/**
	 * Formats a picked note date as yyyyMMdd for timestamp_raw. The result is eight digits, which
	 * the saves store through Integer.parseInt.
	 */
	private SimpleDateFormat formatter_raw;
	/**
	 * Connection to jnmd.db, opened in onCreate and used by every handler that reads settings or
	 * writes the note row in tbl_main.
	 */
	private SQLiteDatabase db;
	/**
	 * Value field of the chart-point dialog. It is reassigned each time a chart is chosen and read
	 * by that dialog's Add button.
	 */
	private EditText input1;
	/**
	 * The note editor. Its Editable text carries bold, italic, underline and color spans; each
	 * save or hand-off turns it into HTML with Html.toHtml and strips the newlines.
	 */
	private EditText output1;
	private ImageView todo;
	/**
	 * File system path read from the _data column of a picked item. When that read fails, the
	 * result handlers fall back to copying the content into the cache directory.
	 */
	private String imageFilePath;
	private String image_flag;
	/**
	 * Stays "start" unless onCreate finds all five attachment columns of the row equal to "none".
	 * The gallery is built only while it is "start" or while a pics extra is present.
	 */
	private String media_present = "start";
	private Intent intent1;
	/**
	 * Lock setting from tbl_settings column 3. The value "locked" makes the shortcut item build
	 * the locked form of the shortcut.
	 */
	private String locko;
	private Bitmap bmv;
	/**
	 * Preview URIs, parallel to mFiles by index; the gallery adapter shows these.
	 */
	private Uri[] mUrls;
	/**
	 * File URIs of the attachments themselves, parallel to mFiles1 and used by the viewer chooser
	 * and the drawing editor.
	 */
	private Uri[] mUrls1;
	private Resources res1;
	private DisplayMetrics metrics;
	private int screen_width;
	private int screen_height;
	/**
	 * Preview size in pixels, set in onCreate from the larger screen side. Each generated preview
	 * is scaled to this height, or to this width for pictures that get turned.
	 */
	private int screen_dim;
	/**
	 * Pattern yyyyMMMdd'-'hhmmss used to name attachments. hh is the 12-hour field, so 14:07:09
	 * and 02:07:09 give the same time part, 020709.
	 */
	private SimpleDateFormat picfile;
	/**
	 * Name, inside the note folder, of the picture or drawing being added. The camera result and
	 * copy hand it to the relaunched screen, and onSaveInstanceState keeps it if the screen is
	 * recreated while the camera is open.
	 */
	private String PicFileName;
	private Uri uri;
	private Date newdate;
	/**
	 * Note date text. onCreate takes it from the date_it extra, updateDisplay sets it in the
	 * "yyyy, MMM dd, h:mm a" form after a date is picked, and the saves store it as timestamp with
	 * the new-note prefix removed.
	 */
	private String date_it;
	/**
	 * Reminder time as HH:mm, built by rupdateDisplay1 from the reminder picker.
	 */
	private String rem_time;
	/**
	 * Reminder date as " M-D-YYYY ", with a space on each side, built by rupdateDisplay.
	 */
	private String rem_date;
	/**
	 * Reminder column (tbl_main column 10) as read in onCreate: "extra1" or null for none, "nnn"
	 * for cleared, otherwise the reminder text, the word delimiter and the alarm time in
	 * milliseconds.
	 */
	private String rem_flag;
	private TextView rem_text;
	/**
	 * Text size in dip for the labels drawn on audio and file previews, chosen by screen density
	 * in onCreate.
	 */
	private float dip_size;
	/**
	 * Offset where the bold span being typed starts; the bold TextWatcher stretches that span from
	 * here to the cursor. The italic, underline and color offsets below work the same way.
	 */
	private int mStart_bold;
	private int mStart_italics;
	private int mStart_underline;
	private int mStart_colors;
	/**
	 * Set when a gallery tap has already opened the drawing editor, so the viewer chooser at the
	 * end of the click handler is skipped. Each click clears it first.
	 */
	protected boolean stopit;
	/**
	 * Pattern "yyyy, MMM dd, h:mm a" that updateDisplay uses for date_it. onCreate and
	 * onCreateDialog parse the same pattern.
	 */
	private SimpleDateFormat formatter1;
	private Button blist;
	private Button nlist;
	private LinearLayout mlayout;
	protected Gallery g;
	private Paint mTextPaint;


	private Button removes;
	private Button bolds;
	private Button italics;
	private Button underlines;
	private Button colors;
	/**
	 * Formatting modes for the text typed next. While one is true, its TextWatcher is registered
	 * on output1 and its button shows the on-state background.
	 */
	private boolean toggle_bold;
	private boolean toggle_italic;
	private boolean toggle_underline;
	private boolean toggle_bullet;
	private boolean toggle_colors;
	private boolean toggle_nlist;
	/**
	 * Span object the bold watcher keeps moving over the typed text. A new object is made when the
	 * mode starts or the editor is tapped, so earlier bold text keeps its own span.
	 */
	private StyleSpan boldSpan;
	/**
	 * Alert-type dialog for reminders, built once in onCreate and shown after the first reminder
	 * time pick. Its Set button stores and schedules the reminder.
	 */
	private AlertDialog.Builder builderx;
	/**
	 * The alert-type dialog as shown. Its list view is used by the choice handler to uncheck the
	 * opposite short or long option.
	 */
	private AlertDialog multichoiceDialog;
	private TextView categ;
	private RatingBar rb1;
	private StyleSpan italicSpan;
	private UnderlineSpan underlineSpan;
	private ForegroundColorSpan colorSpan;
	/**
	 * Vertical step in pixels between the three text lines drawn on audio and file previews,
	 * chosen by density.
	 */
	private int ytext;
	/**
	 * Display density factor; it scales screen_dim.
	 */
	private float density;
	/**
	 * Width used for turned camera previews: screen_dim times picture height over picture width.
	 */
	private int new_picture_width;
	private int new_vid_width;
	
	/**
	 * Managed dialog ids for onCreateDialog: 0 and 1 pick the note date and time, 10 and 11 the
	 * reminder date and time.
	 */
	static final int DATE_DIALOG_ID = 0;
	static final int TIME_DIALOG_ID = 1;
	static final int rDATE_DIALOG_ID = 10;
	static final int rTIME_DIALOG_ID = 11;
	/**
	 * Note date and time chosen in the pickers. updateDisplay turns them into unixtime,
	 * timestamp_raw and date_it.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;

	/**
	 * Reminder date and time chosen in the pickers. rem_it seeds them with the current time, and
	 * the Set button turns them into the alarm time.
	 */
	private int rmYear;
	private int rmMonth;
	private int rmDay;
	private int rmHour;
	private int rmMinute; 
	
	/**
	 * Reminder column split on the word delimiter: the text comes first and the milliseconds
	 * second.
	 */
	private String[] remsplit = new String[2];
	/**
	 * Output choices from the GPS dialog: decimal degrees, degrees and minutes, degrees, minutes
	 * and seconds, and whether each line gets its labels.
	 */
	private boolean flag_GPS_normal;
	private boolean flag_GPS_descriptor;
	private boolean flag_GPS_minutes;
	private boolean flag_GPS_seconds;
	
	/**
	 * True once a date was picked here. The saves then store timestamp_raw from this screen rather
	 * than the incoming one, and onSaveInstanceState keeps the flag.
	 */
	private boolean date_flag = false;
	/**
	 * Progress dialog shown while waiting for a GPS fix; dismissing it stops the location updates.
	 */
	private ProgressDialog dialog;
	private LinearLayout opt_lin1;
	/**
	 * Color settings as hex text. onCreate replaces these defaults with tbl_settings columns 6 to
	 * 8.
	 */
	private String col_bk = "#EAF8F8";
	private String col_txt = "#29331A";
	private String col_line = "#95DB82";
	/**
	 * Launch extras. The handlers read the launch state from this bundle, and the reminder Set and
	 * removal code write the current reminder back into it, so later saves and relaunches pass
	 * that value on.
	 */
	private Bundle extras;

	private TextView TextView_Main;
	/**
	 * ARGB colors parsed from the settings: bar, text and background. The 0xff prefix is full
	 * opacity.
	 */
	private int currtentColor_bar = 0xff95DB82;
	private int currtentColor_txt = 0xff29331A;
	private int currtentColor = 0xffEAF8F8;
	/**
	 * Watchers are kept in fields so the same object can be removed when its mode is switched off.
	 */
	private TextWatcher tw_add_bold = null;
	private TextWatcher tw_add_italic = null;
	private TextWatcher tw_add_underline = null;
	/**
	 * tbl_settings column 5. The value "app" makes take_audio use the built-in AudioRecorder
	 * screen instead of a recorder app.
	 */
	private String start1 = "extra1";
	/**
	 * Which attachment kinds are still in the folder after a removal. The context-menu remove
	 * action sets these to decide which row columns become "none".
	 */
	private String audio_attachment_present = "none";
	private String picture_attachment_present = "none";
	private String spen_attachment_present = "none";
	/**
	 * "extra2" means no category. Any other value is the chosen entry as stored, which may start
	 * with a seven-character #RRGGBB color.
	 */
	private String category = "extra2";
	private String latitude = null;
	/**
	 * "yes" while a GPS fix is awaited. onSaveInstanceState stores it, so a recreated screen asks
	 * for updates again.
	 */
	private String gps_fired = "no";
	private String longitude;
	private Drawable line_shape;
	/**
	 * Location service. Handlers that leave the screen call removeUpdates on it, so onCreate sets
	 * it before any of them can run.
	 */
	private LocationManager lm;
	private Drawable side_shape1;
	/**
	 * EXIF orientation of a picked picture, "1" until read. copy passes it on as pic_orientation
	 * so the preview can be turned.
	 */
	private String pic_orientation = "1";
	private Drawable side_shape_black;
	private Drawable side_shape_white;

	/**
	 * Number of the current numbered-list line; reset to 1 when numbering starts.
	 */
	private int r = 1;

	/**
	 * "yes" once an add action ran while the screen was opened from a widget. Later saves then use
	 * the widget path even without the widget extra.
	 */
	private String widget_flag = "no";
	private String start = "journal";
	/**
	 * "spen" when a drawing preview was made; saves then set extra3 on the row.
	 */
	private String spen_flag = "none";
	/**
	 * Text size from tbl_settings column 1, used for the editor and the labels.
	 */
	private Float fl5;
	/**
	 * "pm" shows dates with h:mm a; any other value shows them with the 24-hour H:mm.
	 */
	private String pm = "pm";


	/**
	 * Opposite of the formatting buttons' text color. A button in on mode gets a background of
	 * this color.
	 */
	private String complementary_color = "BLUE";

	private String aud_catch = "none";
	private String aud_flag = "none";
	private String audio_catch = "none";

	/**
	 * Attachment flags, each "none" or its kind word. The saves and copy write a column only when
	 * its flag holds the kind, so they can set a column but do not clear it.
	 */
	private String vid_flag = "none";
	/**
	 * Set to "yes" when request 998 returned no data, so that result is skipped. add_movie and
	 * take_movie reset it before each launch.
	 */
	private String vvid_catch = "none";
	private String pic_catch = "none";
	private String pic_flag = "none";
	/**
	 * Row id parsed from record_number. It is also the request code of the note's alarm
	 * PendingIntent and the id of its notification.
	 */
	private Integer note_id;
	private Bitmap bm_rotate;
	
	/**
	 * Configuration orientation when the camera was started (1 for portrait, 2 for landscape). It
	 * is sent as take_picture so the preview code knows how the shot was taken.
	 */
	private int currOrientation;
	/**
	 * File the camera writes the picture to, inside the note folder.
	 */
	private File out;
	/**
	 * Time stem for an edited picture's name, taken from day and shared by the editor launch and
	 * its result.
	 */
	private String edited_time1;

	private Bitmap bm_file;

	private AdView adView;
	/**
	 * Gesture filter. dispatchTouchEvent passes it every touch, so swipes and double taps reach
	 * onSwipe and onDoubleTap.
	 */
	private SimpleGestureFilterCat detector; 

	private LinearLayout bk_ad;

	/**
	 * Picture being edited in the Feather editor; onActivityResult builds the edited file's name
	 * from it.
	 */
	private File file_aviary;



	/**
	 * Reminder sentence, kept in saved state.
	 */
	private String set_reminder = "n";
	/**
	 * Alarm time in milliseconds as text; "n" until a reminder is set.
	 */
	private String remtime = "n";
	private File dst;
	private File src;
	/**
	 * Recording target for the built-in recorder: the note folder plus audFileName.
	 */
	private File outa;
	/**
	 * Output file of a drawing made in the Feather editor, read back by request 888889.
	 */
	private File outav;
	/**
	 * Fixed names for a video or audio attachment of this instance, taken from day.
	 */
	private String vidFileName = "";
	private String audFileName = "";
	/**
	 * "n" until the Set button stores a reminder, then the word delimiter, which separates the
	 * reminder text from the milliseconds in extra1.
	 */
	private String delimiter = "n";
	/**
	 * "none" until the user changes the reminder here, "yes" after Set and "no" after removal.
	 * Only in the last two states do saves and hand-offs write a reminder value of their own.
	 */
	private String rem_flag1 = "none";
	private String file_attachment_present = "none";
	private String video_attachment_present = "none";
	/**
	 * Non-null once add_picture has started a gallery pick. The result handlers use it to tell a
	 * pick from a camera shot.
	 */
	private String add_picture;
	/**
	 * Layer holding the formatting buttons; it is opened and closed by code only.
	 */
	private SlidingLayer list_bkcat1bold;
	/**
	 * Folder for this note's attachments and previews, created on demand before each add action.
	 */
	private File noteDir;
	/**
	 * Parent notes folder, where the blank drawing background is copied.
	 */
	private File noteDirAv;
	/**
	 * Categories from tbl_settings column 9, joined by a comma and a space.
	 */
	private String db_cat;



	/**
	 * Kind of the attachment just removed: spen, picture, audio, video or file.
	 */
	private String deleted_file = "none";


	/**
	 * Color for the new color spans started by tapping the editor; it starts as the text color.
	 */
	private int chosen_color;
	private String pwo;
	private Bitmap bm_audio;

	private String output1_string = "";

	/**
	 * Absolute paths of the gallery entries (.PNG previews and .JPG files). The context-menu
	 * actions index it with the gallery position.
	 */
	String[] mFiles = null;
	/**
	 * The same paths with .PNG removed, which are the attachment files that belong to the
	 * previews, indexed like mFiles.
	 */
	String[] mFiles1 = null;
	/**
	 * Attachments still present after a removal, used only to classify their kinds.
	 */
	String[] mFiles2 = null;
	/**
	 * File objects for mFiles1; they supply the file name sent to the drawing editor.
	 */
	private File[] files = null;


	private TextWatcher tw_add_bullet = null;


	private TextWatcher tw_add_colors = null;



	private TextWatcher tw_add_nlist = null;

	private String file_flag = "none";

	/**
	 * Name of the chart picked for a new chart point; the chart's units are looked up by it.
	 */
	private String chart_name = null;


	/**
	 * Reminder date picked: the listener stores the date, builds rem_date, then opens the reminder
	 * time picker. That time picker is opened only from here, so the date is always chosen first.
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
	 * Reminder time picked: the listener builds rem_time. Set in the alert-type dialog is what
	 * stores and schedules the alarm, so a time picked after the first one only refreshes
	 * rem_time.
	 */
	private TimePickerDialog.OnTimeSetListener rmTimeSetListener =
			new TimePickerDialog.OnTimeSetListener() {
		// the reminder choice dialog is shown only on the first time set
		private boolean dlg ;
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			rmHour = hourOfDay;
			rmMinute = minute;
			rupdateDisplay1();
			if (!dlg) {
				multichoiceDialog = builderx.create();
				multichoiceDialog.show();
				Log.w("builder.create().show();.","builder.create().show();");
				dlg = true;
			}

		}

	};

	/**
	 * Note date picked: the listener stores the date and opens the time picker. Nothing is written
	 * until the time is chosen.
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
	 * Note time picked: updateDisplay then writes the new date to the row and sets date_flag.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener =
			new TimePickerDialog.OnTimeSetListener() {

		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour = hourOfDay;
			mMinute = minute;
			updateDisplay();
		}
	};

	private String timestamp_raw;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pics_screen);

		setTitle(getText(R.string.menu_edit_note).toString() + " - " + getText(R.string.app_name).toString());

		// Fetched first: later handlers and onDestroy call removeUpdates on it without a null
		// check.
		lm  =  (LocationManager) getSystemService(Context.LOCATION_SERVICE); 

		extras  =  getIntent().getExtras();

		// Takes this screen as both context and listener, so onSwipe and onDoubleTap receive its
		// gestures.
		detector = new SimpleGestureFilterCat(this,this);

		//Density detection
		DisplayMetrics metrics1 = getResources().getDisplayMetrics();
		// Density buckets decide the preview label size and line step: below 300 dpi 22 dip and 40
		// px, from 300 to 349 dpi 28 dip and 70 px, and from 350 dpi 42 dip and 170 px.
		final int densitydpi = metrics1.densityDpi;  
		if(densitydpi<300){
			dip_size  =  22;
			ytext  =  40;
		}else if(densitydpi>=300&&densitydpi<350){
			dip_size  =  28;
			ytext  =  70;
		}else{
			dip_size  =  42;
			ytext  =  170;
		}

		output1  =  (EditText) findViewById(R.id.EditText012);

		TextView_Main  =  (TextView) findViewById(R.id.TextView_Main);

		date_it  =  extras.getString("date_it");

		// Shown raw at first. The parse further down replaces it with the short display form when
		// date_it matches the expected pattern.
		TextView_Main.setText(date_it);

		//day is for file naming for images and audios
		day  =  new Date(); 

		picfile  =  new SimpleDateFormat("yyyyMMMdd'-'hhmmss"); 

		// Both names share the instance stem; a screen made at 14:07:09 names its audio with a
		// stem ending in -020709 and the suffix .mp3.
		vidFileName  =  picfile.format(day)+".mp4";
		audFileName  =  picfile.format(day)+".mp3";

		// Folder /JournalNotesDemo/notes/<record_number>/ on external storage. The previews and
		// attachments of this note are kept here.
		noteDir  =  new File(Environment.getExternalStorageDirectory()+"/JournalNotesDemo/notes/"+extras.getString("record_number")+"/");

		// Target handed to the built-in recorder as fpath.
		outa  =  new File(noteDir, audFileName);

		db  =  openOrCreateDatabase("jnmd.db",SQLiteDatabase.CREATE_IF_NECESSARY , null);

		// tbl_settings is read from row 0 only; the getFloat below throws if the table has no row.
		Cursor cur5  =  db.query("tbl_settings",  null,  null,  null,  null,  null,  null); 

		cur5.moveToPosition(0);

		fl5  =  cur5.getFloat(1);

		start1  =  cur5.getString(5);

		start  =  cur5.getString(4);

		//colors
		col_bk  =  cur5.getString(6);
		// "extra2", "extra3" and "extra4" in columns 6 to 8 mean no color was chosen, so the
		// resource default is used.
		if(col_bk.equals("extra2")) {
			currtentColor  =  Color.parseColor(getText(R.color.notes_background).toString());
		} else {
			currtentColor  =  Color.parseColor(col_bk);
		}

		col_txt  =  cur5.getString(7);
		if(col_txt.equals("extra3")){
			currtentColor_txt  =  Color.parseColor(getText(R.color.notes_text).toString());
		}else{
			currtentColor_txt  =  Color.parseColor(col_txt);
		}

		// col_line ends up as hex text in both branches, because the button tints and black_text
		// parse it again below.
		col_line  =  cur5.getString(8);
		if(col_line.equals("extra4")){
			col_line  =  getText(R.color.bar).toString();
			currtentColor_bar  =  Color.parseColor(col_line);
		}else{
			currtentColor_bar  =  Color.parseColor(col_line);
		}

		locko  =  cur5.getString(3);

		pwo  =  cur5.getString(2);

		db_cat  =  cur5.getString(9);

		cur5.close();

		chosen_color  =  currtentColor_txt;

		// tbl_settings1 may be empty. Then the 12- or 24-hour choice falls back to the device
		// language, with "pm" for language codes containing en.
		Cursor cur_s1  =  db.query("tbl_settings1", null, null, null, null, null, null);
		cur_s1.moveToPosition(0);
		if(cur_s1.getCount()==0){
			if(Locale.getDefault().getLanguage().contains("en")){
				pm  =  "pm";
			}else{
				pm  =  "24";
			}
		}else{
			// Column 9 holds the stored time display choice; a null column keeps the default "pm".
			if(!cur_s1.isNull(9)){
				pm  =  cur_s1.getString(9);
			}
			//hides the ads
			if(!cur_s1.isNull(11)){
				adView  =  (AdView)this.findViewById(R.id.adView);
				adView.stopLoading();
				bk_ad  =  (LinearLayout) findViewById(R.id.bk_ad);
				bk_ad.setVisibility(View.GONE);
			}
		}
		cur_s1.close();

		//record id of the note
		note_id  =  Integer.parseInt(extras.getString("record_number"));

		// Reads the row once for its category and attachment columns. A missing row leaves
		// category and media_present at their defaults.
		Cursor cur6  =  db.query("tbl_main", null, "_id =  '"+note_id+"'", null, null, null, null);
		cur6.moveToPosition(0);

		//for category
		if(cur6.getCount()>0){
			if(!cur6.isNull(11)){
				category  =  cur6.getString(11);
			}
			//media_present to define if layout will be affected
			if(!cur6.isNull(5)&&!cur6.isNull(6)&&!cur6.isNull(7)&&!cur6.isNull(8)&&!cur6.isNull(12)){
				if(cur6.getString(5).equals("none")&&cur6.getString(6).equals("none")&&cur6.getString(7).equals("none")&&cur6.getString(8).equals("none")&&cur6.getString(12).equals("none")){
					media_present  =  "none";
				}
			}
		}
		cur6.close();

		// edit_text holds HTML. If Html.fromHtml throws, the raw string is shown instead.
		try{
			output1.setText(Html.fromHtml(extras.getString("edit_text")));
		}catch (Exception e3){
			output1.setText(extras.getString("edit_text"));
			e3.printStackTrace();
		}

		// Text size in scaled pixels, taken from tbl_settings.
		output1.setTextSize(fl5);

		// Puts the cursor after the first character when the text has three or more characters.
		if (output1.getText().toString().length() > 2) {
			output1.setSelection(1);
		}	

		//we send this from edit_menu if data come from there
		if(extras.getString("from").equals("edit_menu")){

			// An edit_menu launch writes what its extras carry into the row before anything else
			// reads the row. Absent extras leave their columns alone.
			ContentValues updateCountry  =  new ContentValues();

			if(getIntent().hasExtra("country_name")){
				// The country_name extra only gates this write; the stored HTML and its tag-free
				// copy both come from edit_text.
				updateCountry.put("country_name", extras.getString("edit_text"));
				updateCountry.put("plain_text", Html.fromHtml(extras.getString("edit_text")).toString());
			}
			if(getIntent().hasExtra("num_stars")){
				// Gated by num_stars, but the value comes from stars_number.
				updateCountry.put("num_stars", extras.getString("stars_number"));
			}
			if(getIntent().hasExtra("todo")){
				updateCountry.put("todo", extras.getString("todo"));
			}
			// Attachment columns are only written with their kind word here, never cleared.
			if(getIntent().hasExtra("pic_flag")&&extras.getString("pic_flag").equals("picture")){
				updateCountry.put("picture", extras.getString("pic_flag"));
			}
			if(getIntent().hasExtra("vid_flag")&&extras.getString("vid_flag").equals("video")){
				updateCountry.put("video", extras.getString("vid_flag"));
			}
			if(getIntent().hasExtra("aud_flag")&&extras.getString("aud_flag").equals("audio")){
				updateCountry.put("audio", extras.getString("aud_flag"));
			}
			if(getIntent().hasExtra("file_flag")&&extras.getString("file_flag").equals("file")){
				updateCountry.put("files", extras.getString("file_flag"));
			}
			if(getIntent().hasExtra("extra3")&&extras.getString("extra3").equals("spen")){
				updateCountry.put("extra3", extras.getString("extra3"));
			}
			if(getIntent().hasExtra("reminder")){
				extras.getString("reminder");
			}

			// edit_time is stamped as 14 digits, year to second, using the 24-hour hour field.
			SimpleDateFormat format_edit  =  new SimpleDateFormat("yyyyMMddHHmmss");

			updateCountry.put("edit_time", format_edit.format(new Date()));

			// The selection uses the record_number text itself as the _id argument.
			db.update("tbl_main", updateCountry, "_id=?", new String[]{extras.getString("record_number")});
		}	

		//reminder flag of the note
		Cursor cur14  =  db.query("tbl_main", null, "_id =  '"+note_id+"'", null, null, null, null);

		try{
			cur14.moveToPosition(0);
			rem_flag  =  cur14.getString(10);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		cur14.close();
		// A relaunch that brings no reminder (an attachment removed, rotated or edited) keeps
		// the note's own, which the saves of a relaunched screen pass on.
		if(!getIntent().hasExtra("reminder")){
			extras.putString("reminder", rem_flag);
		}

		//sizing
		metrics  =  new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(metrics); 
		screen_height   =  metrics.heightPixels; 
		screen_width   =  metrics.widthPixels; 
		density  =  metrics.density;

		// screen_dim starts as the larger side. Example: 720x1280 at density 2.0 keeps 1280, then
		// (int)(1280 × 2.0) / 4 = 640 px, the size every preview below is scaled to.
		if(screen_width>screen_height){
			screen_dim  =  screen_width;
		}else{
			screen_dim  =  screen_height;
		}

		//thumbnail height: the larger screen side scaled by density, divided by 4
		screen_dim  =   (int) (screen_dim * density)/4;

		// Previews are built only when the row still has attachments or a new file arrives in the
		// pics extra; otherwise the gallery is left empty and unwired.
		if(media_present.equals("start")||extras.getString("pics")!=null){ 
			//builds a .PNG preview for the newly attached media file
			if(extras.getString("pics")!=null&&!getIntent().hasExtra("aud_del")){ 
				// The drawing and edited names are tested before the plain .jpg one, because a
				// name like x.drawing.jpg also matches the plain picture pattern.
				if(extras.getString("PicFileName").matches(".*.drawing.jpg")){
					Bitmap bm  =  null;
					try{
						// First decode with inJustDecodeBounds=true to check dimensions
						BitmapFactory.Options options_temp  =  new BitmapFactory.Options();
						options_temp.inJustDecodeBounds  =  true;
						// Decodes only the bounds, so outWidth and outHeight are known without
						// loading the pixels.
						BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/JournalNotesDemo/notes/"+extras.getString("record_number")+"/"+extras.getString("PicFileName"), options_temp);

						// Calculate inSampleSize
						if(options_temp.outWidth<=2000&&options_temp.outHeight<=2000){
							bm  =  BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/JournalNotesDemo/notes/"+extras.getString("record_number")+"/"+extras.getString("PicFileName"));
						}else if(options_temp.outWidth<=4000&&options_temp.outHeight<=4000){
							// Decode bitmap with inSampleSize set
							BitmapFactory.Options options  =  new BitmapFactory.Options();
							options.inSampleSize  =  2;
							bm  =  BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/JournalNotesDemo/notes/"+extras.getString("record_number")+"/"+extras.getString("PicFileName"), options);
						}else{
							// Decode bitmap with inSampleSize set
							BitmapFactory.Options options  =  new BitmapFactory.Options();
							options.inSampleSize  =  4;
							bm  =  BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/JournalNotesDemo/notes/"+extras.getString("record_number")+"/"+extras.getString("PicFileName"), options);
						}
					}catch (Exception e1){
					}

					// bm is null when the file is missing or cannot be decoded; the else branch
					// then marks the row as having no drawing.
					if(bm!=null){
						int picture_width  =  bm.getWidth();
						int picture_height  =  bm.getHeight();

						// Keeps the aspect ratio at height screen_dim. Example: 1500x1000 with
						// screen_dim 640 gives 640 × 1500 / 1000 = 960, so a 960x640 preview.
						int new_picture_width  =  (screen_dim*picture_width)/picture_height;
						try{
							// If scaling throws, the unscaled bitmap is saved instead.
							bm  =  Bitmap.createScaledBitmap(bm, new_picture_width, screen_dim, true);}catch (Exception e) {

							}

						// The preview's name is the attachment's name plus .PNG, the suffix that
						// the gallery scan and the remove action rely on.
						File file  =  new File(Environment.getExternalStorageDirectory()+"/JournalNotesDemo/notes/"+extras.getString("record_number")+"/"+extras.getString("PicFileName")+".PNG");

						try {
							OutputStream outStream  =  new FileOutputStream(file);
							try{
								// PNG is lossless, so quality 100 has no effect. A failed compress
								// leaves an empty or partial file.
								bm.compress(Bitmap.CompressFormat.PNG, 100, outStream);
							}catch(Exception e) {
							}
							outStream.flush();
							outStream.close();
						}catch (FileNotFoundException e) {
						} catch (IOException e) {
						}
						// Later saves write extra3 = spen for this note.
						spen_flag  =  "spen";
					}else{
						spen_flag  =  "none";

						// The drawing could not be read, so the row's drawing marker is cleared.
						ContentValues updateCountry99  =  new ContentValues();

						updateCountry99.put("extra3", "none");

						SimpleDateFormat format_edit  =  new SimpleDateFormat("yyyyMMddHHmmss");

						updateCountry99.put("edit_time", format_edit.format(new Date()));

						db.update("tbl_main", updateCountry99, "_id=?", new String[]{extras.getString("record_number")});							

						// A widget_close launch deletes the whole row instead. finish only
						// schedules the close, so the rest of onCreate still runs.
						if(getIntent().hasExtra("widget_close")){
							db.delete("tbl_main", "_id=?", new String[]{extras.getString("record_number")});
							finish();
						}
					}
				}else if(extras.getString("PicFileName").matches(".*.edited.jpg")){
					Bitmap bm  =  null;
					try{
						// First decode with inJustDecodeBounds=true to check dimensions
						BitmapFactory.Options options_temp  =  new BitmapFactory.Options();
						options_temp.inJustDecodeBounds  =  true;
						BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/JournalNotesDemo/notes/"+extras.getString("record_number")+"/"+extras.getString("PicFileName"), options_temp);

						// Calculate inSampleSize
						if(options_temp.outWidth<=2000&&options_temp.outHeight<=2000){
							bm  =  BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/JournalNotesDemo/notes/"+extras.getString("record_number")+"/"+extras.getString("PicFileName"));
						}else if(options_temp.outWidth<=4000&&options_temp.outHeight<=4000){
							// Decode bitmap with inSampleSize set
							BitmapFactory.Options options  =  new BitmapFactory.Options();
							options.inSampleSize  =  2;
							bm  =  BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/JournalNotesDemo/notes/"+extras.getString("record_number")+"/"+extras.getString("PicFileName"), options);
						}else{
							// Decode bitmap with inSampleSize set
							BitmapFactory.Options options  =  new BitmapFactory.Options();
							options.inSampleSize  =  4;
							bm  =  BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/JournalNotesDemo/notes/"+extras.getString("record_number")+"/"+extras.getString("PicFileName"), options);
						}
					}catch (Exception e1){
					}

					if(bm!=null){
						int picture_width  =  bm.getWidth();
						int picture_height  =  bm.getHeight();

						int new_picture_width  =  (screen_dim*picture_width)/picture_height;
						try{
							bm  =  Bitmap.createScaledBitmap(bm, new_picture_width, screen_dim, true);}catch (Exception e) {

							}

						// Overwrites any earlier preview with the same edited name.
						File file  =  new File(Environment.getExternalStorageDirectory()+"/JournalNotesDemo/notes/"+extras.getString("record_number")+"/"+extras.getString("PicFileName")+".PNG");

						try {
							OutputStream outStream  =  new FileOutputStream(file);
							try{
								bm.compress(Bitmap.CompressFormat.PNG, 100, outStream);
							}catch(Exception e) {
							}
							outStream.flush();
							outStream.close();
						}catch (FileNotFoundException e) {
						} catch (IOException e) {
						}
						pic_flag  =  "picture";
					}
				}else if(extras.getString("PicFileName").matches(".*.jpg")||
						extras.getString("PicFileName").matches(".*.JPG")||
						extras.getString("PicFileName").matches(".*.jpeg")||
						extras.getString("PicFileName").matches(".*.JPEG")||
						extras.getString("PicFileName").matches(".*.gif")||
						extras.getString("PicFileName").matches(".*.GIF")){
					Bitmap bm  =  null;
					try{
						// First decode with inJustDecodeBounds=true to check dimensions
						BitmapFactory.Options options_temp  =  new BitmapFactory.Options();
						options_temp.inJustDecodeBounds  =  true;
						BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/JournalNotesDemo/notes/"+extras.getString("record_number")+"/"+extras.getString("PicFileName"), options_temp);

						// Calculate inSampleSize
						if(options_temp.outWidth<=2000&&options_temp.outHeight<=2000){
							bm  =  BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/JournalNotesDemo/notes/"+extras.getString("record_number")+"/"+extras.getString("PicFileName"));
						}else if(options_temp.outWidth<=4000&&options_temp.outHeight<=4000){
							// Decode bitmap with inSampleSize set
							BitmapFactory.Options options  =  new BitmapFactory.Options();
							options.inSampleSize  =  2;
							bm  =  BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/JournalNotesDemo/notes/"+extras.getString("record_number")+"/"+extras.getString("PicFileName"), options);
						}else{
							// Decode bitmap with inSampleSize set
							BitmapFactory.Options options  =  new BitmapFactory.Options();
							options.inSampleSize  =  4;
							bm  =  BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/JournalNotesDemo/notes/"+extras.getString("record_number")+"/"+extras.getString("PicFileName"), options);
						}
					}catch (Exception e1){
					}

					if(bm!=null){
						// take_picture is present only on a camera relaunch. Its value is the
						// screen orientation at capture, "1" for portrait.
						if(extras.getString("take_picture")!=null){
							if(extras.getString("take_picture").equals("1")){
								int picture_width  =  bm.getWidth();
								int picture_height  =  bm.getHeight();

								// Scales to width screen_dim instead, so the picture's width
								// becomes the preview's height after turning. Example: 2000x1500
								// with screen_dim 640 gives 640x480, turned to 480x640.
								this.new_picture_width  =  (screen_dim*picture_height)/picture_width;
								try{
									bm  =  Bitmap.createScaledBitmap(bm, screen_dim, this.new_picture_width, true);}catch (Exception e) {

									}

								//camera pictures taken in landscape are turned upright
								Matrix matrix  =  new Matrix();
								// Only a wider-than-tall shot is turned by 90 degrees. Otherwise
								// the matrix is the identity and the scaled bitmap is copied as it
								// is.
								if(picture_width>picture_height){
									matrix.postRotate(90);
								}
								bm  =  Bitmap.createBitmap(bm, 0, 0, screen_dim, this.new_picture_width, matrix, true);
							}else{
								int picture_width  =  bm.getWidth();
								int picture_height  =  bm.getHeight();

								int new_picture_width  =  (screen_dim*picture_width)/picture_height;
								try{
									bm  =  Bitmap.createScaledBitmap(bm, new_picture_width, screen_dim, true);}catch (Exception e) {

									}
							}
						}else{
							int picture_width  =  bm.getWidth();
							int picture_height  =  bm.getHeight();

							String pic_orientation1  =  "0";
							// pic_orientation comes from the EXIF orientation that the result
							// handling read for a picked picture; without it the picture is
							// treated as upright.
							if(extras.getString("pic_orientation")!=null){
								pic_orientation1  =  extras.getString("pic_orientation");
							}

							//orientation "6" needs a 90 degree turn
							if(pic_orientation1.equals("6")){
								this.new_picture_width  =  (screen_dim*picture_height)/picture_width;
								try{
									bm  =  Bitmap.createScaledBitmap(bm, screen_dim, this.new_picture_width, true);}catch (Exception e) {

									}
								Matrix matrix  =  new Matrix();
								matrix.postRotate(90);
								bm  =  Bitmap.createBitmap(bm, 0, 0, screen_dim, this.new_picture_width, matrix, true);
							}else{
								int new_picture_width  =  (screen_dim*picture_width)/picture_height;
								try{
									bm  =  Bitmap.createScaledBitmap(bm, new_picture_width, screen_dim, true);}catch (Exception e) {

									}
							}
						}

						File file  =  new File(Environment.getExternalStorageDirectory()+"/JournalNotesDemo/notes/"+extras.getString("record_number")+"/"+extras.getString("PicFileName")+".PNG");

						// An existing preview is kept, so a relaunch with the same name does not
						// undo a rotation made through the context menu.
						if(!file.exists()){
							try {
								OutputStream outStream  =  new FileOutputStream(file);
								try{
									bm.compress(Bitmap.CompressFormat.PNG, 100, outStream);
								}catch(Exception e) {
								}
								outStream.flush();
								outStream.close();
							}catch (FileNotFoundException e) {
							} catch (IOException e) {
							}
						}
						pic_flag  =  "picture";
					}else{
						// The picture could not be read, as after a cancelled camera shot. The
						// picture marker is cleared, and a widget_close launch removes the row.
						pic_flag  =  "none";

						ContentValues updateCountry99  =  new ContentValues();

						updateCountry99.put("picture", "none");

						SimpleDateFormat format_edit  =  new SimpleDateFormat("yyyyMMddHHmmss");

						updateCountry99.put("edit_time", format_edit.format(new Date()));

						db.update("tbl_main", updateCountry99, "_id=?", new String[]{extras.getString("record_number")});

						if(getIntent().hasExtra("widget_close")){
							db.delete("tbl_main", "_id=?", new String[]{extras.getString("record_number")});
							finish();
						}
					}
				}else if(extras.getString("PicFileName").matches(".*.mp3")||
						extras.getString("PicFileName").matches(".*.MP3")||
						extras.getString("PicFileName").matches(".*.3gpp")||
						extras.getString("PicFileName").matches(".*.amr")||
						extras.getString("PicFileName").matches(".*.AMR")||
						extras.getString("PicFileName").matches(".*.3GPP")){
					bm_audio  =  BitmapFactory.decodeResource(getResources(), R.drawable.audio);

					int aud_width  =  bm_audio.getWidth();
					int aud_height  =  bm_audio.getHeight();

					// Same aspect rule as for pictures: width = screen_dim × icon width / icon
					// height.
					int new_aud_width  =  (screen_dim*aud_width)/aud_height;
					try{
						bm_audio  =  Bitmap.createScaledBitmap(bm_audio, new_aud_width, screen_dim, true);}catch (Exception e) {

						}

					File file1  =  new File(Environment.getExternalStorageDirectory()+"/JournalNotesDemo/notes/"+extras.getString("record_number")+"/"+extras.getString("PicFileName"));

					Canvas mCanvas1  =  new Canvas(bm_audio);

					Paint mTextPaint1  =  new Paint();

					mTextPaint1.setAntiAlias(true);

					float scale  =  getBaseContext().getResources().getDisplayMetrics().density;

					// This converts dip to pixels plus half a pixel. 22 dip at density 2.0 gives 44.5 px.
					float pix_size  =  dip_size * scale + 0.5f;

					mTextPaint1.setTextSize(pix_size);

					mTextPaint1.setColor(Color.BLACK);

					// Baselines sit at ytext, 2 × ytext and 3 × ytext; in the lowest density
					// bucket that is 40, 80 and 120 px.
					mCanvas1.drawText((String) getText(R.string.Audio), 1, ytext, mTextPaint1);

					mCanvas1.drawText(extras.getString("PicFileName"), 1, ytext*2, mTextPaint1);

					// The size is the attachment's byte length; File.length gives 0 when the file
					// does not exist.
					mCanvas1.drawText("Size: "+file1.length()+" B", 1, ytext*3, mTextPaint1); 

					File file  =  new File(Environment.getExternalStorageDirectory()+"/JournalNotesDemo/notes/"+extras.getString("record_number")+"/"+extras.getString("PicFileName")+".PNG");

					try {
						OutputStream outStream  =  new FileOutputStream(file);
						try{
							bm_audio.compress(Bitmap.CompressFormat.PNG, 100, outStream);
						}catch(Exception e) {
						}
						outStream.flush();
						outStream.close();
					}catch (FileNotFoundException e) {
					} catch (IOException e) {
					}
					// Later saves write audio = audio for this note.
					aud_flag  =  "audio"; 
				}else if(extras.getString("PicFileName").matches(".*.mp4")||
						extras.getString("PicFileName").matches(".*.MP4")||
						extras.getString("PicFileName").matches(".*.3gp")||
						extras.getString("PicFileName").matches(".*.3GP")){

					String big_file_location  =  Environment.getExternalStorageDirectory()+"/JournalNotesDemo/notes/"+extras.getString("record_number")+"/"+extras.getString("PicFileName");
					// An empty or missing video file gets no preview and leaves vid_flag
					// unchanged.
					if(new File(big_file_location).length()!=0){
						// MINI_KIND asks for the small thumbnail. It is null when no frame can be
						// read, and then no preview is written.
						bmv  =  ThumbnailUtils.createVideoThumbnail(big_file_location, MediaStore.Video.Thumbnails.MINI_KIND);

						if(bmv!=null){
							int vid_width  =  bmv.getWidth();
							int vid_height  =  bmv.getHeight();

							// Stored in the field new_vid_width; it follows the same aspect rule
							// as pictures.
							new_vid_width  =  (screen_dim*vid_width)/vid_height;
							try{
								bmv  =  Bitmap.createScaledBitmap(bmv, new_vid_width, screen_dim, true);}catch (Exception e) {

								}

							//draws the play arrow over the video thumbnail
							Bitmap bitmap_video_arrow  =  BitmapFactory.decodeResource(this.getResources ( ), R.drawable.video_arrow);
							Canvas mCanvas2  =  new Canvas(bmv);
							Paint mTextPaint2  =  new Paint();
							mTextPaint2.setAntiAlias(true);
							// The arrow is drawn at its own size at the top-left corner.
							mCanvas2.drawBitmap(bitmap_video_arrow, 0, 0, mTextPaint2);

							File file  =  new File(Environment.getExternalStorageDirectory()+"/JournalNotesDemo/notes/"+extras.getString("record_number")+"/"+extras.getString("PicFileName")+".PNG");

							try {
								OutputStream outStream  =  new FileOutputStream(file);
								try{
									bmv.compress(Bitmap.CompressFormat.PNG, 100, outStream);
								}catch(Exception e) {
								}
								outStream.flush();
								outStream.close();
							}catch (FileNotFoundException e) {
							} catch (IOException e) {
							}

							vid_flag  =  "video"; 
						}
					}
				}else{
					// Any other extension gets a card built from the file icon, showing the label,
					// the name and the byte size.
					bm_file  =  BitmapFactory.decodeResource(getResources(), R.drawable.file);

					int file_width  =  bm_file.getWidth();
					int file_height  =  bm_file.getHeight();

					int new_file_width  =  (screen_dim*file_width)/file_height;
					try{
						bm_file  =  Bitmap.createScaledBitmap(bm_file, new_file_width, screen_dim, true);}catch (Exception e) {

						}

					Canvas mCanvas  =  new Canvas(bm_file);

					mTextPaint  =  new Paint();

					mTextPaint.setAntiAlias(true);

					float scale  =  getBaseContext().getResources().getDisplayMetrics().density;

					float pix_size  =  dip_size * scale + 0.5f;

					mTextPaint.setTextSize(pix_size);

					mTextPaint.setColor(Color.BLACK);

					mCanvas.drawText((String) getText(R.string.File), 1, ytext, mTextPaint);

					mCanvas.drawText(extras.getString("PicFileName"), 1, ytext*2, mTextPaint);

					File filesz  =  new File(Environment.getExternalStorageDirectory()+"/JournalNotesDemo/notes/"+extras.getString("record_number")+"/"+extras.getString("PicFileName"));
					mCanvas.drawText("Size: "+Long.toString(filesz.length())+" B", 1, ytext*3, mTextPaint);

					File file  =  new File(Environment.getExternalStorageDirectory()+"/JournalNotesDemo/notes/"+extras.getString("record_number")+"/"+extras.getString("PicFileName")+".PNG");

					try {
						OutputStream outStream  =  new FileOutputStream(file);
						try{
							bm_file.compress(Bitmap.CompressFormat.PNG, 100, outStream);
						}catch(Exception e) {
						}
						outStream.flush();
						outStream.close();
					}catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Later saves write files = file for this note.
					file_flag  =  "file"; 
				}
			}

			try{
				// Lists the note folder again, so the gallery includes the preview just written.
				File images  =  new File(Environment.getExternalStorageDirectory()+"/JournalNotesDemo/notes/"+extras.getString("record_number")+"/");

				File[] imagelist  =  images.listFiles(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String name) {
						// Previews end in .PNG; .JPG files are listed as they are and serve as
						// their own preview.
						return ((name.endsWith(".PNG"))||(name.endsWith(".JPG")));
					}
				});

				//mFiles are the previews, mFiles1 the original media files
				mFiles  =  new String[imagelist.length];
				mFiles1  =  new String[imagelist.length];
				for (int i  =  0; i  <  imagelist.length; i++) {
					mFiles[i]  =  imagelist[i].getAbsolutePath();
					mFiles1[i]  =  imagelist[i].getAbsolutePath().replace(".PNG", "");
				}

				// mUrls are plain path URIs for ImageView.setImageURI; mUrls1 are file: URIs for
				// viewer intents.
				mUrls  =  new Uri[mFiles.length];
				mUrls1  =  new Uri[mFiles1.length];
				files  =  new File[mFiles1.length];

				for (int i  =  0; i  < mFiles.length; i++) {
					mUrls[i]  =  Uri.parse(mFiles[i]);
				}

				for (int i  =  0; i  < mFiles1.length; i++) {
					files[i]  =  new File(mFiles1[i]);
				}

				for (int i  =  0; i  < mFiles1.length; i++) {
					mUrls1[i]  =  Uri.fromFile(files[i]);
				}

			}catch (Exception e1){
				e1.printStackTrace();
			}

			g  =  (Gallery) findViewById(R.id.gallery);
			try{
				// Adapter over mUrls, which it reads on every call, so it shows whatever mUrls
				// holds at that time. Items are positions, and a new ImageView is made for each
				// request.
				final class ImageAdapter extends BaseAdapter {
					int mGalleryItemBackground;
					private Context mContext;

					public ImageAdapter(Context c) {
						mContext  =  c;
					}

					@Override
					public int getCount() {
						// A null mUrls throws inside the try and yields a count of 0.
						int length;
						try{
							length  =  mUrls.length;
						}catch (Exception e){
							e.printStackTrace();
							length  =  0;
						}
						return length;
					}

					@Override
					public Object getItem(int position) {
						return position;
					}

					@Override
					public long getItemId(int position) {
						return position;
					}

					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						ImageView i  =  new ImageView(mContext);
						// Limits the preview height by density: 300 px below 300 dpi, 600 px up to
						// 349 dpi, and no limit above that.
						int densitydpi  =  getResources().getDisplayMetrics().densityDpi;
						Log.w("density", Integer.toString(densitydpi));
						if(densitydpi<300){
							i.setAdjustViewBounds(true);
							i.setMaxHeight(300);
						}else if(densitydpi>=300&&densitydpi<350){
							i.setAdjustViewBounds(true);
							i.setMaxHeight(600);
						}
						i.setImageURI(mUrls[position]);
						// mGalleryItemBackground is never assigned, so it is 0, and
						// setBackgroundResource(0) leaves the item without a background.
						i.setBackgroundResource(mGalleryItemBackground);
						return i;
					}
				}

				g.setAdapter(new ImageAdapter(this));

				// Long presses on gallery items open the menu built in onCreateContextMenu. Its
				// actions index mFiles with the item position.
				registerForContextMenu(g);}catch (Exception e1) {

				}

			// A tap opens the attachment. On devices that pass the brand, manufacturer and model
			// checks, drawings go to the drawing editor; everything else goes to a chooser for a
			// viewer, picked by file extension.
			g.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView parent, View v, final int position, long id) {	

					// each tap opens a viewer unless it opens the drawing editor below
					stopit  =  false;
					Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);

					// Tested on mFiles1, the attachment name without .PNG.
					if(mFiles1[position].matches(".*.drawing.jpg")){	
						//drawings open in the S Pen editor on Samsung devices
						if(Build.BRAND.toLowerCase().contains("samsung")||Build.MANUFACTURER.toLowerCase().contains("samsung")||
								Build.MODEL.toLowerCase().contains("sch-")||
								Build.MODEL.toLowerCase().contains("sgh-")||
								Build.MODEL.toLowerCase().contains("shv-")||
								Build.MODEL.toLowerCase().contains("shw-")||
								Build.MODEL.toLowerCase().contains("sph-")||
								Build.MODEL.toLowerCase().contains("yp-")||
								Build.MODEL.toLowerCase().contains("sc-")||	
								Build.MODEL.toLowerCase().contains("gt-b")||
								Build.MODEL.toLowerCase().contains("gt-i")||
								Build.MODEL.toLowerCase().contains("gt-n")|| 
								Build.MODEL.toLowerCase().contains("gt-p")||
								Build.MODEL.toLowerCase().contains("gt-s")||
								Build.MODEL.toLowerCase().contains("nexus s")||
								Build.MODEL.toLowerCase().contains("galaxy nexus")
								){
							try{
								noteDir.mkdirs();
							}catch(Exception e) {
							}	

							Intent af =  new Intent(edit_screen.this, SPen_Example_SAMMEditor.class);	

							if(getIntent().hasExtra("widget")||widget_flag.equals("yes")){
								af.putExtra("widget", extras.getString("widget"));
							}	 					

							// nnn tells the editor that there is no reminder to pass back.
							af.putExtra("reminder", "nnn");

							af.putExtra("pics", "pics");

							if(image_flag!=null){    		    		
								if(image_flag.equals("red")){
									af.putExtra("todo", "todo");
								}else if(image_flag.equals("green")){
									af.putExtra("todo", "done");
								}else{
									af.putExtra("todo", "none");
								}
							}else{
								af.putExtra("todo", extras.getString("todo"));
							}

							af.putExtra("record_number", extras.getString("record_number"));

							output1.clearComposingText();
							SpannableStringBuilder spanStr = (SpannableStringBuilder) output1.getText();
							// Html.toHtml writes the spans as tags. The newlines it puts between
							// paragraphs are removed below; the paragraph tags keep the layout.
							output1_string  =  Html.toHtml( spanStr );

							af.putExtra("edit_text", output1_string.replace("\n", ""));

							af.putExtra("stars_number", Integer.toString(rb1.getNumStars()));

							af.putExtra("date_it", date_it);
							af.putExtra("category", category);

							// Requires a from extra. A start caller's timestamp_raw is passed on,
							// and a date picked here replaces it in the next step.
							if(extras.getString("from").equals("start")){
								af.putExtra("timestamp_raw", extras.getString("timestamp_raw"));
							}

							if(date_flag){
								af.putExtra("timestamp_raw", timestamp_raw);
							}

							//tells the S Pen editor that it is called from edit
							af.putExtra("from", "edit");

							// Path of the original drawing file for the editor; SpenFileName is
							// its bare name.
							String strSelectFileName  =  mUrls1[position].getPath();
							af.putExtra("ExtraSelectedPath", strSelectFileName);

							//name without path
							af.putExtra("SpenFileName", files[position].getName());

							Bitmap bm  =  null;
							try{
								// First decode with inJustDecodeBounds=true to check dimensions
								BitmapFactory.Options options_temp  =  new BitmapFactory.Options();
								options_temp.inJustDecodeBounds  =  true;
								BitmapFactory.decodeFile(strSelectFileName, options_temp);

								// Calculate inSampleSize
								if(options_temp.outWidth<=2000&&options_temp.outHeight<=2000){
									bm  =  BitmapFactory.decodeFile(strSelectFileName);
								}else if(options_temp.outWidth<=4000&&options_temp.outHeight<=4000){
									// Decode bitmap with inSampleSize set
									BitmapFactory.Options options  =  new BitmapFactory.Options();
									options.inSampleSize  =  2;
									bm  =  BitmapFactory.decodeFile(strSelectFileName, options);
								}else{
									// Decode bitmap with inSampleSize set
									BitmapFactory.Options options  =  new BitmapFactory.Options();
									options.inSampleSize  =  4;
									bm  =  BitmapFactory.decodeFile(strSelectFileName, options);
								}
							}catch (Exception e1){
							}

							// Gives the editor a canvas as wide as the screen, with the drawing's
							// ratio. Example: a screen 720 wide and a 1000x1500 drawing give 720 ×
							// 1500 / 1000 = 1080 high.
							if(bm!=null){
								int picture_w  =  bm.getWidth();
								int picture_h  =  bm.getHeight();
								int screen_w  =  metrics.widthPixels;
								int screen_h  =  ((screen_w*picture_h)/picture_w);

								af.putExtra("spen_w", Integer.toString(screen_w));
								af.putExtra("spen_h", Integer.toString(screen_h));
							}

							af.putExtra("pic_flag", pic_flag);
							af.putExtra("vid_flag", vid_flag);
							af.putExtra("aud_flag", aud_flag);
							af.putExtra("file_flag", file_flag);
							af.putExtra("spen_flag", spen_flag);

							startActivity(af);

							// stopit suppresses the chooser below for this click. The next click
							// sets it back to false.
							stopit  =  true;

						}else{
							// On other devices a drawing opens in the chooser as a JPEG.
							intent.setDataAndType(mUrls1[position], "image/jpeg");		
						}
					}else if(mFiles1[position].matches(".*.jpg")){
						intent.setDataAndType(mUrls1[position], "image/jpeg");		
					}else if(mFiles1[position].matches(".*.JPG")){
						intent.setDataAndType(mUrls1[position], "image/jpeg");		
					}else if(mFiles1[position].matches(".*.jpeg")){
						intent.setDataAndType(mUrls1[position], "image/jpeg");		
					}else if(mFiles1[position].matches(".*.JPEG")){
						intent.setDataAndType(mUrls1[position], "image/jpeg");		
					}else if(mFiles1[position].matches(".*.gif")){
						intent.setDataAndType(mUrls1[position], "image/gif");
					}else if(mFiles1[position].matches(".*.GIF")){
						intent.setDataAndType(mUrls1[position], "image/gif");
					}else if (mFiles1[position].matches(".*.mp3")){
						intent.setDataAndType(mUrls1[position], "audio/mpeg");
					}else if (mFiles1[position].matches(".*.MP3")){
						intent.setDataAndType(mUrls1[position], "audio/mpeg");
					}else if(mFiles1[position].matches(".*.3gpp")){
						intent.setDataAndType(mUrls1[position], "audio/mpeg");
					}else if (mFiles1[position].matches(".*.3GPP")){
						intent.setDataAndType(mUrls1[position], "audio/mpeg");
					}else if (mFiles1[position].matches(".*.mp4")){
						intent.setDataAndType(mUrls1[position], "video/mp4");
					}else if (mFiles1[position].matches(".*.MP4")){
						intent.setDataAndType(mUrls1[position], "video/mp4");
					}else if(mFiles1[position].matches(".*.3gp")){
						intent.setDataAndType(mUrls1[position], "video/mp4");
					}else if (mFiles1[position].matches(".*.3GP")){
						intent.setDataAndType(mUrls1[position], "video/mp4");
					}
					else if (mFiles1[position].matches(".*.pdf")){
						intent.setDataAndType(mUrls1[position], "application/pdf");
					}
					else if (mFiles1[position].matches(".*.PDF")){
						intent.setDataAndType(mUrls1[position], "application/pdf");
					}
					else if (mFiles1[position].matches(".*.xlsx")){
						intent.setDataAndType(mUrls1[position], "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
					}
					else if (mFiles1[position].matches(".*.xlsx")){
						intent.setDataAndType(mUrls1[position], "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
					}
					else if (mFiles1[position].matches(".*.xltx")){
						intent.setDataAndType(mUrls1[position], "application/vnd.openxmlformats-officedocument.spreadsheetml.template");
					}
					else if (mFiles1[position].matches(".*.xltx")){
						intent.setDataAndType(mUrls1[position], "application/vnd.openxmlformats-officedocument.spreadsheetml.template");
					}
					else if (mFiles1[position].matches(".*.potx")){
						intent.setDataAndType(mUrls1[position], "application/vnd.openxmlformats-officedocument.presentationml.template");
					}
					else if (mFiles1[position].matches(".*.potx")){
						intent.setDataAndType(mUrls1[position], "application/vnd.openxmlformats-officedocument.presentationml.template");
					}
					else 
						if(mFiles1[position].matches(".*.ppsx")){
							intent.setDataAndType(mUrls1[position], "application/vnd.openxmlformats-officedocument.presentationml.slideshow");
						}else if (mFiles1[position].matches(".*.ppsx")){
							intent.setDataAndType(mUrls1[position], "application/vnd.openxmlformats-officedocument.presentationml.slideshow");
						}
						else 
							if(mFiles1[position].matches(".*.pptx")){
								intent.setDataAndType(mUrls1[position], "application/vnd.openxmlformats-officedocument.presentationml.presentation");
							}else if (mFiles1[position].matches(".*.pptx")){
								intent.setDataAndType(mUrls1[position], "application/vnd.openxmlformats-officedocument.presentationml.presentation");
							}
							else 
								if(mFiles1[position].matches(".*.sldx")){
									intent.setDataAndType(mUrls1[position], "application/vnd.openxmlformats-officedocument.presentationml.slide");
								}else if (mFiles1[position].matches(".*.sldx")){
									intent.setDataAndType(mUrls1[position], "application/vnd.openxmlformats-officedocument.presentationml.slide");
								}
								else 
									if(mFiles1[position].matches(".*.docx")){
										intent.setDataAndType(mUrls1[position], "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
									}else if (mFiles1[position].matches(".*.docx")){
										intent.setDataAndType(mUrls1[position], "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
									}
									else 
										if(mFiles1[position].matches(".*.dotx")){
											intent.setDataAndType(mUrls1[position], "application/vnd.openxmlformats-officedocument.wordprocessingml.template");
										}else if (mFiles1[position].matches(".*.dotx")){
											intent.setDataAndType(mUrls1[position], "application/vnd.openxmlformats-officedocument.wordprocessingml.template");
										}
										else 
											if(mFiles1[position].matches(".*.xlam")){
												intent.setDataAndType(mUrls1[position], "application/vnd.ms-excel.addin.macroEnabled.12");
											}else if (mFiles1[position].matches(".*.xlam")){
												intent.setDataAndType(mUrls1[position], "application/vnd.ms-excel.addin.macroEnabled.12");
											}
											else 
												if(mFiles1[position].matches(".*.xlsb")){
													intent.setDataAndType(mUrls1[position], "application/vnd.ms-excel.sheet.binary.macroEnabled.12");
												}else if (mFiles1[position].matches(".*.xlsb")){
													intent.setDataAndType(mUrls1[position], "application/vnd.ms-excel.sheet.binary.macroEnabled.12");
												}
												else {
													intent.setDataAndType(mUrls1[position], "*/*");		
												}
					// Skipped when the drawing editor was started above. A chooser that cannot
					// start is ignored.
					if(!stopit){
						try{	
							startActivity(Intent.createChooser(intent, "choose"));
						}catch (Exception e){
						}		
					}
				}
			}); 

		}

		//date
		Calendar c  =  Calendar.getInstance();
		// The current date and time seed the note picker fields; onCreateDialog still opens the
		// pickers at the note's own date.
		mYear  =  c.get(Calendar.YEAR);
		mMonth  =  c.get(Calendar.MONTH);
		mDay  =  c.get(Calendar.DAY_OF_MONTH);

		mHour  =  c.get(Calendar.HOUR_OF_DAY);
		mMinute  =  c.get(Calendar.MINUTE);

		formatter1  =  new SimpleDateFormat("yyyy, MMM dd, h:mm a"); 

		formatter1.format(day); 

		//for comparison
		formatter_raw  =  new SimpleDateFormat("yyyyMMdd"); 

		mlayout  =  (LinearLayout)findViewById(R.id.pics_bk); 

		mlayout.setBackgroundColor(currtentColor);

		Resources res  =  getResources();
		line_shape  =  res.getDrawable(R.drawable.line_shape);
		// MULTIPLY darkens the bar drawable by the bar color. This drawable object becomes the top
		// bar's background.
		line_shape.setColorFilter(currtentColor_bar, PorterDuff.Mode.MULTIPLY);

		opt_lin1  =  (LinearLayout)findViewById(R.id.pics_lin1); 

		opt_lin1.setBackgroundDrawable(line_shape);

		String dtStart  =  date_it;

		// date_it is reparsed only for display. A time of 14:07 shows as 2:07 PM after the weekday
		// and date under "pm", and as 14:07 otherwise.
		SimpleDateFormat format_in  =  new SimpleDateFormat("yyyy, MMM dd, h:mm a");
		SimpleDateFormat format_out_en  =  new SimpleDateFormat("EE d MMM/yy-h:mm a");
		SimpleDateFormat format_out_de  =  new SimpleDateFormat("EE d MMM/yy-H:mm");

		Date date1;
		try {
			// Parsing uses the default locale. A date_it whose month name does not parse falls
			// back to being shown raw.
			date1  =  format_in.parse(dtStart);
			if(pm.equals("pm")){	    		    	
				String date_out  =  format_out_en.format(date1);
				TextView_Main.setText(date_out);
			}else{
				String date_out  =  format_out_de.format(date1);
				TextView_Main.setText(date_out);		    		
			}
		} catch (ParseException e1) {

			e1.printStackTrace();
			TextView_Main.setText(date_it);
		} 

		TextView_Main.setTextSize(fl5);

		TextView_Main.setTextColor(currtentColor_txt);

		// Tapping the date opens the date picker. Its listener opens the time picker, which then
		// saves through updateDisplay.
		TextView_Main.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DATE_DIALOG_ID);
			}
		});

		rem_text  =  (TextView)findViewById(R.id.rem_text);

		// Null and extra1 mean no reminder. nnn, a cleared reminder, leaves the reminder line
		// untouched, and any other value is split and shown.
		if((rem_flag!=null)&&!rem_flag.equals("extra1") ){ 
			if(!rem_flag.equals("nnn")){
				//reminder text and its time in millis are stored joined by "delimiter"
				Pattern s2  =  Pattern.compile("delimiter");

				// The stored value is the sentence, the word delimiter and the milliseconds, so
				// element 0 is the sentence and element 1 the time.
				remsplit  =  s2.split(rem_flag);

				rem_text.setVisibility(View.VISIBLE);

				rem_text.setText(remsplit[0]);
				//get time now
				Calendar cal  =  Calendar.getInstance(); 

				long remsplit_long  =   0;
				try{
					// Digits that do not parse leave 0, which counts as past.
					remsplit_long  =  Long.parseLong(remsplit[1].trim());
				}catch(NumberFormatException nfe){
				}

				// Reminders whose time has passed are drawn in the bar color, pending ones in the
				// text color.
				if(cal.getTimeInMillis()>=remsplit_long){
					rem_text.setTextColor(currtentColor_bar);
				}else{
					rem_text.setTextColor(currtentColor_txt);
				}

			}
		}else{
			//write none if none reminder set
			rem_text.setText("n");
			rem_text.setVisibility(-1);
		}	

		//ratingbar
		rb1  =  (RatingBar) findViewById(R.id.RatingBar_start);

		// Counts above 4 get setVisibility(-1), as does the minus action when it moves from 1 to
		// 5. The plus and minus actions move among 1, 2, 3 and 5.
		if(Integer.parseInt(extras.getString("stars_number"))>4){
			rb1.setVisibility(-1);
		}

		rb1.setNumStars(Integer.parseInt(extras.getString("stars_number")));

		// One builder is reused by each category tap; setItems replaces the list every time.
		final AlertDialog.Builder builder  =  new AlertDialog.Builder(this);

		//Dialog for changing categories
		categ  =  (TextView) findViewById(R.id.categories);

		categ.setTextSize(fl5);

		categ.setTextColor(currtentColor_txt);

		// Example: the stored entry #FF0000Work shows as the category label followed by Work;
		// entries without the prefix are shown whole.
		if(!category.equals("extra2")){
			categ.setVisibility(View.VISIBLE);
			//colored categories start with a 7 character color code
			if(category.length() > 6 && category.substring(0, 1).equals("#")){
				categ.setText(getText(R.string.Category)+" "+category.substring(7));
			}else{
				categ.setText(getText(R.string.Category)+" "+category);
			}
		}

		categ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				//preparation of list items strings
				final String[] items  =  db_cat.split(", ");
				final String[] items1  =  db_cat.split(", ");

				for(int i = 0; i<items.length; i++) {
					if(items[i].length() > 6 && items[i].substring(0, 1).equals("#")){
						items1[i] = items[i].substring(7);
					}	
				}

				builder.setTitle(R.string.Change_category);

				builder.setItems(items1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {

						// The full stored entry, prefix included, is kept and written to extra2.
						category  =  items[item];

						categ.setText(getString(R.string.Category)+" "+items1[item]);

						categ.setVisibility(View.VISIBLE);

						//update db
						ContentValues updateCountry  =  new ContentValues();

						updateCountry.put("extra2", category);

						SimpleDateFormat format_edit  =  new SimpleDateFormat("yyyyMMddHHmmss");

						updateCountry.put("edit_time", format_edit.format(new Date()));

						db.update("tbl_main", updateCountry, "_id=?", new String[]{extras.getString("record_number")});
					}
				});

				builder.create().show();
			}
		});

		todo  =  (ImageView) findViewById(R.id.img_todo);

		if(extras.getString("todo").equals("todo")){
			todo.setImageResource(R.drawable.check_red_big);
			todo.setVisibility(View.VISIBLE);
			image_flag  =  "red";
		}

		if(extras.getString("todo").equals("done")){
			todo.setImageResource(R.drawable.check_green_big);
			todo.setVisibility(View.VISIBLE);
			image_flag  =  "green";
		}

		todo.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(image_flag.equals("red")){
					image_flag  =  "green";
					todo.setImageResource(R.drawable.check_green_big);
					ContentValues updateCountry  =  new ContentValues();

					SimpleDateFormat format_edit  =  new SimpleDateFormat("yyyyMMddHHmmss");

					updateCountry.put("edit_time", format_edit.format(new Date()));

					updateCountry.put("todo", "done");

					db.update("tbl_main", updateCountry, "_id=?", new String[]{extras.getString("record_number")});

				}else{
					image_flag  =  "red";
					todo.setImageResource(R.drawable.check_red_big);

					ContentValues updateCountry  =  new ContentValues();

					SimpleDateFormat format_edit  =  new SimpleDateFormat("yyyyMMddHHmmss");

					updateCountry.put("edit_time", format_edit.format(new Date()));

					updateCountry.put("todo", "todo");

					db.update("tbl_main", updateCountry, "_id=?", new String[]{extras.getString("record_number")});
				}

			}
		});	 

		list_bkcat1bold  =  (SlidingLayer) findViewById(R.id.list_bkcat1bold);
		// Dragging is off, so the layer moves only through openLayer and closeLayer calls from
		// swipes, double taps and the formatting buttons.
		list_bkcat1bold.setSlidingEnabled(false);

		//width, height
		LinearLayout.LayoutParams params1  =  new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,  LinearLayout.LayoutParams.WRAP_CONTENT);

		params1.setMargins(0, 1, 0, 0);

		res1  =  getResources();
		side_shape1  =  res1.getDrawable(R.drawable.side_shape);
		// SRC_OVER paints the bar color over the side shape. The black and white copies below are
		// the on-state backgrounds.
		side_shape1.setColorFilter(Color.parseColor(col_line), PorterDuff.Mode.SRC_OVER);

		side_shape_black  =  res1.getDrawable(R.drawable.side_shape);
		side_shape_black.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_OVER);            

		side_shape_white  =  res1.getDrawable(R.drawable.side_shape);
		side_shape_white.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_OVER);            

		bolds  =  (Button) findViewById(R.id.bolds);      
		bolds.setTextSize(fl5);
		bolds.setText("B");
		bolds.setTypeface(null, Typeface.BOLD);
		bolds.setTypeface(Typeface.DEFAULT_BOLD);

		bolds.setLayoutParams(params1);
		bolds.setBackgroundDrawable(side_shape1);

		//text color that reads on the bar color
		if(black_text(col_line)){
			// The opposite color is kept for the on state, so a pressed button contrasts with its
			// own text.
			bolds.setTextColor(Color.BLACK);
			complementary_color  =  "WHITE";
		}else{
			bolds.setTextColor(Color.WHITE);
			complementary_color  =  "BLACK";
		}

		italics  =  (Button) findViewById(R.id.italics);
		italics.setTextSize(fl5);
		italics.setText("i");
		italics.setTypeface(Typeface.SERIF);
		italics.setTypeface(null, Typeface.ITALIC);
		italics.setLayoutParams(params1);
		italics.setBackgroundDrawable(side_shape1);

		if(black_text(col_line)){
			italics.setTextColor(Color.BLACK);
		}else{
			italics.setTextColor(Color.WHITE);
		}

		underlines  =  (Button) findViewById(R.id.underlines);
		underlines.setTextSize(fl5);
		String htmlString  =  "<u>u</u>";
		try{
			underlines.setText(Html.fromHtml(htmlString));
		}catch(Exception e){
			underlines.setText(htmlString);
			e.printStackTrace();
		}
		underlines.setTypeface(Typeface.MONOSPACE);
		underlines.setLayoutParams(params1);
		underlines.setBackgroundDrawable(side_shape1);

		if(black_text(col_line)){
			underlines.setTextColor(Color.BLACK);
		}else{
			underlines.setTextColor(Color.WHITE);
		}

		nlist  =  (Button) findViewById(R.id.nlist);
		nlist.setTextSize(fl5);
		nlist.setText(Html.fromHtml("1_"));
		nlist.setTypeface(Typeface.MONOSPACE);
		nlist.setLayoutParams(params1);
		nlist.setBackgroundDrawable(side_shape1);

		if(black_text(col_line)){
			nlist.setTextColor(Color.BLACK);
		}else{
			nlist.setTextColor(Color.WHITE);
		}

		removes  =  (Button) findViewById(R.id.removes);
		removes.setTextSize(fl5);
		removes.setText(Html.fromHtml("<b>x</b>"));
		removes.setTypeface(Typeface.MONOSPACE);
		removes.setLayoutParams(params1);
		removes.setBackgroundDrawable(side_shape1);

		if(black_text(col_line)){
			removes.setTextColor(Color.BLACK);
		}else{
			removes.setTextColor(Color.WHITE);
		}

		blist  =  (Button) findViewById(R.id.blist);      
		blist.setTextSize(fl5);

		htmlString  =  "\u2022_";     
		blist.setText(Html.fromHtml(htmlString));
		blist.setTypeface(Typeface.MONOSPACE);
		blist.setLayoutParams(params1);
		blist.setBackgroundDrawable(side_shape1);

		if(black_text(col_line)){
			blist.setTextColor(Color.BLACK);

			// The color button's label is three colored asterisks; the third color depends on the
			// bar's brightness.
			htmlString  =   "<b>"+
					"<font color='#ff00cc'>*</font>"+
					"<font color='#ffcc00'>*</font>"+
					"<font color='#00ccff'>*</font>"+
					"</b>"+
					"</font>";
		} else {
			blist.setTextColor(Color.WHITE);
			htmlString  =  ("<b>"+
					"<font color='#ff00cc'>*</font>"+
					"<font color='#ffcc00'>*</font>"+
					"<font color='#00ffcc'>*</font>"+
					"</b>"+
					"</font>");
		}

		colors  =  (Button) findViewById(R.id.colors);      
		colors.setTextSize(fl5);

		colors.setText(Html.fromHtml(htmlString));
		colors.setTypeface(Typeface.MONOSPACE);
		colors.setLayoutParams(params1);
		colors.setBackgroundDrawable(side_shape1);

		if(black_text(col_line)){
			colors.setTextColor(Color.BLACK);
		}else{
			colors.setTextColor(Color.WHITE);
		}

		try{
			// While a mode is on, tapping the editor starts a fresh span at the cursor, so text
			// typed after moving the cursor is not joined to the span before it.
			output1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(toggle_bold){
						boldSpan  =  new StyleSpan(Typeface.BOLD);
						mStart_bold  =  output1.getSelectionEnd();
					}
					if(toggle_italic){
						italicSpan  =  new StyleSpan(Typeface.ITALIC);
						mStart_italics  =  output1.getSelectionEnd();
					}
					if(toggle_underline){
						underlineSpan  =  new UnderlineSpan();
						mStart_underline  =  output1.getSelectionEnd();
					}
					if(toggle_colors){
						colorSpan  =  new ForegroundColorSpan(chosen_color);
						mStart_colors  =  output1.getSelectionEnd();
					}
				}
			});
		}catch(Exception e1){
			e1.printStackTrace();
		}

		//reminder alert type dialog
		CharSequence[] items  =  new CharSequence[4];
		// Index order matters: 0 and 1 are the short and long vibration, 2 and 3 the short and
		// long sound, and the choice handler pairs them by index.
		items[0]  =  getText(R.string.vibrate_short).toString();
		items[1]  =  getText(R.string.vibrate_long).toString();
		items[2]  =  getText(R.string.short_sound).toString();
		items[3]  =  getText(R.string.long_sound).toString();

		// One intent for the whole screen. Each checkbox adds or removes its extra here, and the
		// Set button sends the intent with the alarm.
		final Intent intentx  =  new Intent(this, AlarmReceiver.class);

		builderx  =  new AlertDialog.Builder(this);
		builderx.setTitle(getText(R.string.Select_alert_type).toString());
		builderx.setMultiChoiceItems(items, null, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int indexSelected, boolean isChecked) {
				//short and long choices of the same kind exclude each other
				if(indexSelected==0&&isChecked){
					intentx.putExtra("short_vibrate", "short_vibrate");
					intentx.removeExtra("long_vibrate");
					// Unchecks the opposite option in the shown list, so the checkboxes match the
					// extras.
					multichoiceDialog.getListView().setItemChecked(1, false);
				}else if(indexSelected==0&&!isChecked){
					intentx.removeExtra("short_vibrate");
				}
				if(indexSelected==1&&isChecked){
					intentx.putExtra("long_vibrate", "long_vibrate");
					intentx.removeExtra("short_vibrate");
					multichoiceDialog.getListView().setItemChecked(0, false);
				}else if(indexSelected==1&&!isChecked){
					intentx.removeExtra("long_vibrate");
				}
				if(indexSelected==2&&isChecked){
					intentx.putExtra("short_sound", "short_sound");
					intentx.removeExtra("long_sound");
					multichoiceDialog.getListView().setItemChecked(3, false);
				}else if(indexSelected==2&&!isChecked){
					intentx.removeExtra("short_sound");
				}
				if(indexSelected==3&&isChecked){
					intentx.putExtra("long_sound", "long_sound");
					intentx.removeExtra("short_sound");
					multichoiceDialog.getListView().setItemChecked(2, false);
				}else if(indexSelected==3&&!isChecked){
					intentx.removeExtra("long_sound");
				}
			}
		}).setPositiveButton(getText(R.string.Set).toString(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogss, int id) {
				// set_reminder keeps the sentence for saved state; rem_text gets the same sentence
				// with a space before the word at.
				set_reminder  =  getString(R.string.Reminder_set_for)+rem_date+getString(R.string.at)+" "+rem_time;

				delimiter  =  "delimiter";

				// From here on, saves and hand-offs write the new reminder.
				rem_flag1  =  "yes";

				rem_text.setText(getString(R.string.Reminder_set_for)+rem_date+" "+getString(R.string.at)+" "+rem_time);

				rem_text.setVisibility(View.VISIBLE);

				rem_text.setTextColor(currtentColor_txt);

				Calendar rcal  =  Calendar.getInstance();
				// set keeps the seconds and milliseconds of the current moment. Example: picking
				// 09:30 when the current time is at 17.250 seconds gives an alarm at 09:30:17.250.
				rcal.set(rmYear, rmMonth, rmDay, rmHour, rmMinute);

				remtime  =  Long.toString(rcal.getTimeInMillis());

				ContentValues updateCountry9  =  new ContentValues();

				// extra1 becomes the sentence, then delimiter, then the milliseconds, which is the
				// format onCreate splits.
				updateCountry9.put("extra1", rem_text.getText().toString()+delimiter+remtime);
				// The reminder set here replaces the one the screen was opened with, wherever
				// that one is passed on or stored.
				extras.putString("reminder", rem_text.getText().toString()+delimiter+remtime);

				SimpleDateFormat format_edit  =  new SimpleDateFormat("yyyyMMddHHmmss");

				updateCountry9.put("edit_time", format_edit.format(new Date()));

				db.update("tbl_main", updateCountry9, "_id=?", new String[]{extras.getString("record_number")});

				intentx.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The receiver gets the note id and text, so the alarm can name the note.
				intentx.putExtra("keyName2", Integer.toString(note_id.intValue()));
				intentx.putExtra("date_it", date_it);

				output1.clearComposingText();
				SpannableStringBuilder spanStr = (SpannableStringBuilder) output1.getText();
				output1_string  =  Html.toHtml( spanStr );

				intentx.putExtra("keyName1", output1_string.replace("\n", ""));
				intentx.putExtra("stars_number", Integer.toString(rb1.getNumStars()));

				// Request code note_id gives one PendingIntent per note. FLAG_UPDATE_CURRENT
				// refreshes the extras of an existing one, and set with an equal PendingIntent
				// replaces that note's earlier alarm.
				PendingIntent sender  =  PendingIntent.getBroadcast(edit_screen.this, note_id, intentx, PendingIntent.FLAG_UPDATE_CURRENT);

				AlarmManager am  =  (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				// RTC_WAKEUP fires at wall-clock time and wakes the device.
				am.set(AlarmManager.RTC_WAKEUP, rcal.getTimeInMillis(), sender);
			}
		}).setNegativeButton(getText(R.string.Cancel).toString(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
			}
		});
	}

    /**
     * Adds four actions with item ids 0 to 3, which are the case labels in onContextItemSelected.
     * The order argument lists annotate first, then rotate, remove and edit.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo info) {

        menu.add(0, 0, 2, R.string.Remove_attachment);
        menu.add(1, 1, 1, R.string.Rotate_picture);
        menu.add(2, 2, 0, R.string.Annotate);
        menu.add(3, 3, 3, R.string.Aviary_edit);

        if (Build.MODEL.toLowerCase().contains("galaxy nexus")
                || Build.MODEL.toLowerCase().contains("nexus s")
                || Build.MODEL.toLowerCase().contains("sch-")
                || Build.MODEL.toLowerCase().contains("sgh-")
                || Build.MODEL.toLowerCase().contains("shv-")
                || Build.MODEL.toLowerCase().contains("shw-")
                || Build.MODEL.toLowerCase().contains("sph-")
                || Build.MODEL.toLowerCase().contains("yp-")
                || Build.MODEL.toLowerCase().contains("sc-")
                || Build.MODEL.toLowerCase().contains("gt-b")
                || Build.MODEL.toLowerCase().contains("gt-i")
                || Build.MODEL.toLowerCase().contains("gt-n")
                || Build.MODEL.toLowerCase().contains("gt-p")
                || Build.MODEL.toLowerCase().contains("gt-s")
                || Build.MANUFACTURER.toLowerCase().contains("samsung")
                || Build.BRAND.toLowerCase().contains("samsung")) {
            // keep the annotate item on these devices
        } else {
            // removeItem takes the id, so the annotate action is dropped on devices that fail the
            // checks.
            menu.removeItem(2);
        }
    }

    /**
     * Acts on the long-pressed gallery item. info.position indexes mFiles, which matches the
     * adapter because mUrls was built from mFiles in the same order. Remove and rotate relaunch
     * the screen; annotate and edit start other activities.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        switch (item.getItemId()) {
        case 0: {
            // Presence flags start at none, so the scan below sets only the kinds that remain.
            file_attachment_present = "none";
            video_attachment_present = "none";
            audio_attachment_present = "none";
            picture_attachment_present = "none";
            spen_attachment_present = "none";
            deleted_file = "none";

            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                    .getMenuInfo();
            // Deletes the attachment and then its preview. File.delete returns false, without an
            // exception, when a file is missing.
            File file_to_delete = new File(mFiles[info.position].replace(
                    ".PNG", ""));
            file_to_delete.delete();
            File file_to_delete_png = new File(mFiles[info.position]);
            file_to_delete_png.delete();

            // Drawings are tested first because their previews also match the picture pattern.
            // Only lowercase .jpg, .mp3 and .mp4 names get their own kind; any other name counts
            // as file.
            if (mFiles[info.position].matches(".*.drawing.jpg.PNG")) {
                deleted_file = "spen";
            } else if (mFiles[info.position].matches(".*.jpg.PNG")) {
                deleted_file = "picture";
            } else if (mFiles[info.position].matches(".*.mp3.PNG")) {
                deleted_file = "audio";
            } else if (mFiles[info.position].matches(".*.mp4.PNG")) {
                deleted_file = "video";
            } else {
                deleted_file = "file";
            }

            // Rescans the .PNG previews only; a preview still present marks its kind as present.
            File images2 = new File(Environment.getExternalStorageDirectory()
                    + "/JournalNotesDemo/notes/"
                    + extras.getString("record_number") + "/");

            File[] imagelist2 = images2.listFiles(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return name.endsWith(".PNG");
                }
            });

            mFiles2 = new String[imagelist2.length];

            if (imagelist2.length != 0) {
                for (int i = 0; i < imagelist2.length; i++) {
                    mFiles2[i] = imagelist2[i].getAbsolutePath().replace(
                            ".PNG", "");

                    if (mFiles2[i].matches(".*.drawing.jpg")) {
                        spen_attachment_present = "spen";
                    } else if (mFiles2[i].matches(".*.jpg")) {
                        picture_attachment_present = "picture";
                    } else if (mFiles2[i].matches(".*.mp3")) {
                        audio_attachment_present = "audio";
                    } else if (mFiles2[i].matches(".*.mp4")) {
                        video_attachment_present = "video";
                    } else {
                        file_attachment_present = "file";
                    }
                }
            }

            // A column goes to none only when no other attachment of the removed kind is left.
            // Example: removing one of two pictures leaves picture_attachment_present at picture,
            // so the column stays.
            if (file_attachment_present.equals("none")
                    && deleted_file.equals("file")) {
                ContentValues updateCountry7 = new ContentValues();
                updateCountry7.put("files", "none");
                SimpleDateFormat format_edit = new SimpleDateFormat(
                        "yyyyMMddHHmmss");
                updateCountry7.put("edit_time", format_edit.format(new Date()));
                db.update("tbl_main", updateCountry7, "_id=?",
                        new String[] { extras.getString("record_number") });
            }
            if (video_attachment_present.equals("none")
                    && deleted_file.equals("video")) {
                ContentValues updateCountry7 = new ContentValues();
                updateCountry7.put("video", "none");
                SimpleDateFormat format_edit = new SimpleDateFormat(
                        "yyyyMMddHHmmss");
                updateCountry7.put("edit_time", format_edit.format(new Date()));
                db.update("tbl_main", updateCountry7, "_id=?",
                        new String[] { extras.getString("record_number") });
            }

            if (audio_attachment_present.equals("none")
                    && deleted_file.equals("audio")) {
                ContentValues updateCountry7 = new ContentValues();
                updateCountry7.put("audio", "none");
                SimpleDateFormat format_edit = new SimpleDateFormat(
                        "yyyyMMddHHmmss");
                updateCountry7.put("edit_time", format_edit.format(new Date()));
                db.update("tbl_main", updateCountry7, "_id=?",
                        new String[] { extras.getString("record_number") });
            }

            if (picture_attachment_present.equals("none")
                    && deleted_file.equals("picture")) {
                ContentValues updateCountry7 = new ContentValues();
                updateCountry7.put("picture", "none");
                SimpleDateFormat format_edit = new SimpleDateFormat(
                        "yyyyMMddHHmmss");
                updateCountry7.put("edit_time", format_edit.format(new Date()));
                db.update("tbl_main", updateCountry7, "_id=?",
                        new String[] { extras.getString("record_number") });
            }

            if (spen_attachment_present.equals("none")
                    && deleted_file.equals("spen")) {
                ContentValues updateCountry7 = new ContentValues();
                updateCountry7.put("extra3", "none");
                SimpleDateFormat format_edit = new SimpleDateFormat(
                        "yyyyMMddHHmmss");
                updateCountry7.put("edit_time", format_edit.format(new Date()));
                db.update("tbl_main", updateCountry7, "_id=?",
                        new String[] { extras.getString("record_number") });
            }

            Intent new_intent = new Intent(this, edit_screen.class);
            new_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            new_intent.putExtra("record_number",
                    extras.getString("record_number"));
            new_intent.putExtra("from", "edit_menu");
            new_intent.putExtra("extra2", extras.getString("extra2"));
            output1.clearComposingText();

            // The current editor text travels as HTML, so nothing typed is lost in the relaunch.
            new_intent.putExtra(
                    "edit_text",
                    (Html.toHtml((SpannableStringBuilder) output1.getText()))
                            .replace("\n", ""));

            new_intent.putExtra("stars_number",
                    Integer.toString(rb1.getNumStars()));

            if (image_flag != null) {
                if (image_flag.equals("red")) {
                    new_intent.putExtra("todo", "todo");
                } else if (image_flag.equals("green")) {
                    new_intent.putExtra("todo", "done");
                } else {
                    new_intent.putExtra("todo", "none");
                }
            } else {
                new_intent.putExtra("todo", extras.getString("todo"));
            }

            new_intent.putExtra("date_it", date_it);

            if (rem_flag1.equals("yes")) {
                new_intent.putExtra("reminder", rem_text.getText().toString()
                        + delimiter + remtime);
            }

            if (rem_flag1.equals("no")) {
                new_intent.putExtra("reminder", "nnn");
            }

            // The launching intent must carry "from", or equals throws. When it is "start", the
            // reminder in extras (the incoming one, or the one set or cleared here) replaces
            // whatever the rem_flag1 branches above put.
            if (extras.getString("from").equals("start")) {
                new_intent.putExtra("timestamp_raw",
                        extras.getString("timestamp_raw"));
                new_intent
                        .putExtra("reminder", extras.getString("reminder"));
            }

            if (date_flag == true) {
                new_intent.putExtra("timestamp_raw", timestamp_raw);
            }

            startActivity(new_intent);

            // finish runs after startActivity, so this instance closes once the new one is queued.
            finish();
        }
            break;

        // Turns the gallery image at this position by 90 degrees, writes it back, then relaunches.
        case 1: {
            AdapterView.AdapterContextMenuInfo info_rotate = (AdapterView.AdapterContextMenuInfo) item
                    .getMenuInfo();
            // mFiles holds the preview, or the .JPG file itself; the attachment behind a .PNG
            // preview is not touched.
            bm_rotate = BitmapFactory.decodeFile(mFiles[info_rotate.position]);
            if (bm_rotate != null) {

                int picture_width = bm_rotate.getWidth();
                int picture_height = bm_rotate.getHeight();

                Matrix matrix = new Matrix();

                matrix.postRotate(90);

                // Width and height swap. Example: a 960x640 preview comes back as 640x960.
                bm_rotate = Bitmap.createBitmap(bm_rotate, 0, 0, picture_width,
                        picture_height, matrix, true);

                File file_rotate = new File(mFiles[info_rotate.position]);

                try {
                    // Written as JPEG even under a .PNG name. BitmapFactory detects the format
                    // from the content, not the suffix, so the gallery still loads it.
                    OutputStream outStream = new FileOutputStream(file_rotate);

                    try {

                        bm_rotate.compress(Bitmap.CompressFormat.JPEG, 100,
                                outStream);
                    } catch (Exception e) {
                        // do nothing
                    }

                    outStream.flush();
                    outStream.close();
                } catch (FileNotFoundException e) {
                    // do nothing

                } catch (IOException e) {
                    // do nothing

                }

                if (bm_rotate != null) {
                    bm_rotate.recycle();
                    bm_rotate = null;
                }

            }

            // Reuses the current launch intent, so every extra it had, such as pics and
            // PicFileName, goes to the new instance along with the values updated below.
            Intent new_intent1 = getIntent();

            output1.clearComposingText();
            new_intent1.putExtra(
                    "edit_text",
                    (Html.toHtml((SpannableStringBuilder) output1.getText()))
                            .replace("\n", ""));
            new_intent1.putExtra("stars_number",
                    Integer.toString(rb1.getNumStars()));

            if (image_flag != null) {
                if (image_flag.equals("red")) {
                    new_intent1.putExtra("todo", "todo");
                } else if (image_flag.equals("green")) {
                    new_intent1.putExtra("todo", "done");
                } else {
                    new_intent1.putExtra("todo", "none");
                }
            } else {
                new_intent1.putExtra("todo", extras.getString("todo"));
            }

            new_intent1.putExtra("date_it", date_it);

            if (rem_flag1.equals("yes")) {
                new_intent1.putExtra("reminder", rem_text.getText().toString()
                        + delimiter + remtime);
            }

            if (rem_flag1.equals("no")) {
                new_intent1.putExtra("reminder", "nnn");
            }

            if (date_flag == true) {
                new_intent1.putExtra("timestamp_raw", timestamp_raw);
            }

            new_intent1.putExtra("from", "edit_menu");
            new_intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(new_intent1);

            finish();
        }
            break;

        // Opens the annotation screen on the picked item; this screen stays open.
        case 2: {
            AdapterView.AdapterContextMenuInfo info_annot = (AdapterView.AdapterContextMenuInfo) item
                    .getMenuInfo();

            try {
                noteDir.mkdirs();
            } catch (Exception e) {
                // No action
            }

            Intent af;
            af = new Intent(this, SPen_annot.class);
            if (getIntent().hasExtra("widget") || widget_flag.equals("yes")) {
                af.putExtra("widget", extras.getString("widget"));
            }
            af.putExtra("reminder", "nnn");
            af.putExtra("pics", "pics");

            if (image_flag != null) {
                if (image_flag.equals("red")) {
                    af.putExtra("todo", "todo");
                } else if (image_flag.equals("green")) {
                    af.putExtra("todo", "done");
                } else {
                    af.putExtra("todo", "none");
                }
            } else {
                af.putExtra("todo", extras.getString("todo"));
            }

            af.putExtra("record_number", extras.getString("record_number"));

            output1.clearComposingText();
            SpannableStringBuilder spanStr = (SpannableStringBuilder) output1
                    .getText();
            output1_string = Html.toHtml(spanStr);

            af.putExtra("edit_text", output1_string.replace("\n", ""));

            af.putExtra("stars_number", Integer.toString(rb1.getNumStars()));
            af.putExtra("date_it", date_it);
            af.putExtra("category", category);

            if (extras.getString("from").equals("start")) {
                af.putExtra("timestamp_raw",
                        extras.getString("timestamp_raw"));
            }

            if (date_flag == true) {
                af.putExtra("timestamp_raw", timestamp_raw);
            }

            File file_annot;
            String strSelectFileName;

            af.putExtra("from", "edit");

            // Items whose name contains .jpg are annotated on the attachment; others on the
            // gallery image itself.
            if (mFiles[info_annot.position].contains(".jpg")) {
                file_annot = new File(mFiles[info_annot.position].replace(
                        ".PNG", ""));
            } else {
                file_annot = new File(mFiles[info_annot.position]);
            }

            strSelectFileName = file_annot.getPath();

            af.putExtra("ExtraSelectedPath", strSelectFileName);

            // ExifInterface throws IOException for unreadable files; the orientation is then null
            // and treated as upright.
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(strSelectFileName);
            } catch (IOException e) {

                e.printStackTrace();
            }
            String spen_orientation = exif != null ? exif
                    .getAttribute(ExifInterface.TAG_ORIENTATION) : null;

            Bitmap bm = null;
            int picture_w;
            int picture_h;
            int screen_w;
            int screen_h;
            try {

                BitmapFactory.Options options_temp = new BitmapFactory.Options();
                options_temp.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(strSelectFileName, options_temp);
                if (options_temp.outWidth <= 2000
                        && options_temp.outHeight <= 2000) {
                    bm = BitmapFactory.decodeFile(strSelectFileName);
                } else if (options_temp.outWidth <= 4000
                        && options_temp.outHeight <= 4000) {

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 2;
                    bm = BitmapFactory.decodeFile(strSelectFileName, options);
                } else {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 4;
                    bm = BitmapFactory.decodeFile(strSelectFileName, options);
                }

            } catch (Exception e) {
                // do nothing
            }

            if (bm != null) {

                // Orientation 1, 0 or absent keeps the ratio; any other value, such as 6 for a
                // turned shot, swaps it. Example: a screen 720 wide and a 2000x1500 picture give
                // 540 when upright and 960 when turned.
                if ((spen_orientation != null) && !spen_orientation.equals("0")) {
                    if (spen_orientation.equals("1")) {
                        picture_w = bm.getWidth();
                        picture_h = bm.getHeight();
                        screen_w = metrics.widthPixels;
                        screen_h = (screen_w * picture_h) / picture_w;
                    } else {

                        picture_w = bm.getWidth();
                        picture_h = bm.getHeight();
                        screen_w = metrics.widthPixels;
                        screen_h = (screen_w * picture_w) / picture_h;
                    }
                } else {
                    picture_w = bm.getWidth();
                    picture_h = bm.getHeight();
                    screen_w = metrics.widthPixels;
                    screen_h = (screen_w * picture_h) / picture_w;
                }

                af.putExtra("spen_w", Integer.toString(screen_w));

                af.putExtra("spen_h", Integer.toString(screen_h));

            }

            // The bare file name, with any .PNG removed.
            af.putExtra("SpenFileName", file_annot.getName().replace(".PNG", ""));
            af.putExtra("pic_flag", pic_flag);
            af.putExtra("vid_flag", vid_flag);
            af.putExtra("aud_flag", aud_flag);
            af.putExtra("file_flag", file_flag);
            af.putExtra("spen_flag", spen_flag);
            startActivity(af);
            stopit = true;
        }
            break;

        // Sends the picture to the Feather editor with request code 888888. The edited copy is
        // written next to the original.
        case 3: {
            Intent newIntent = new Intent(this, FeatherActivity.class);
            AdapterView.AdapterContextMenuInfo info_rotate = (AdapterView.AdapterContextMenuInfo) item
                    .getMenuInfo();
            // A .jpg item is edited from the original; other items from the gallery image.
            if (mFiles[info_rotate.position].contains(".jpg")) {
                file_aviary = new File(mFiles[info_rotate.position].replace(
                        ".PNG", ""));
            } else {
                file_aviary = new File(mFiles[info_rotate.position]);
            }

            newIntent.setData(Uri.fromFile(file_aviary));
            newIntent.putExtra("API_KEY", "YOUR_AVIARY_API_KEY");

            SimpleDateFormat edited_time = new SimpleDateFormat(
                    "yyyyMMMdd'-'hhmmss");

            // edited_time1 comes from day, so x.jpg is written to x.jpg.<stem>.edited.jpg, and
            // editing twice in one screen reuses that name.
            edited_time1 = edited_time.format(day);

            newIntent.putExtra("extra-api-key-secret",
                    "YOUR_AVIARY_API_SECRET");

            newIntent.putExtra("output-quality", 100);

            newIntent
                    .putExtra(
                            "tools-list",
                            new String[] { "SHARPNESS", "REDEYE", "CROP",
                                    "WHITEN", "DRAW", "TEXT", "ORIENTATION",
                                    "BLEMISH", "BLUR", "MEME", "LIGHTING",
                                    "ENHANCE", "COLOR", "VIGNETTE", "FOCUS",
                                    "SPLASH", "OVERLAYS" });

            // where to save the image
            newIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.parse("file://" + file_aviary.getAbsolutePath() + "."
                            + edited_time1 + ".edited.jpg"));

            newIntent.putExtra("output-format",
                    Bitmap.CompressFormat.JPEG.name());
            // onActivityResult matches 888888 and relaunches with this file as PicFileName.
            startActivityForResult(newIntent, 888888);
        }
            break;

        default:
            return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Handles every request code this screen uses. 888888 and 888889 relaunch straight away, while
     * 996, 997, 998 and 999 copy the chosen file through copy, which relaunches on success.
     * resultCode is not read, so a cancelled request follows the same path as a finished one with
     * no data.
     */
    @Override
    protected final void onActivityResult(int requestCode, int resultCode,
                                          Intent data) {
        // Anything thrown goes to rethrow, so the wrapper changes no outcome: errors leave this
        // method as if uncaught.
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == 888888) {

                // The current launch intent is reused, so its other extras reach the new instance
                // unchanged.
                Intent in2 = getIntent();
                in2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (extras.getString("widget") != null)
                    in2.putExtra("widget", extras.getString("widget"));
                in2.putExtra("pics", "pics");
                // The .edited.jpg name sends the new onCreate to the edited-picture branch, which
                // writes the preview.
                in2.putExtra("PicFileName", file_aviary.getName() + "." + edited_time1 + ".edited.jpg");
                in2.putExtra("record_number", extras
                        .getString("record_number"));
                // Save everything to pass in again
                output1.clearComposingText();
                String output1_string = Html.toHtml((SpannableStringBuilder) output1.getText());
                output1_string = output1_string.replace("\n", "");
                in2.putExtra("edit_text", output1_string);
                if (image_flag != null) {
                    if (image_flag.equals("red"))
                        in2.putExtra("todo", "todo");
                    else if (image_flag.equals("green"))
                        in2.putExtra("todo", "done");
                    else
                        in2.putExtra("todo", "none");
                } else
                    in2.putExtra("todo", extras.getString("todo"));
                in2.putExtra("date_it", date_it);
                if (rem_flag1.equals("yes"))
                    in2.putExtra("reminder", rem_text.getText().toString() + delimiter + remtime);
                if (rem_flag1.equals("no"))
                    in2.putExtra("reminder", "nnn");
                // The order matters here. Coming from "start" overrides the reminder put just
                // above with the one in extras, which follows any reminder set or cleared here,
                // and date_flag then overrides timestamp_raw. The "from" extra must be
                // present, or equals() throws and the outer catch takes over.
                if (extras.getString("from").equals("start")) {
                    in2.putExtra("timestamp_raw", extras.getString("timestamp_raw"));
                    in2.putExtra("reminder", extras.getString("reminder"));
                }
                if (date_flag)
                    in2.putExtra("timestamp_raw", timestamp_raw);
                in2.putExtra("from", "edit_menu");
                in2.putExtra("file_name", file_aviary.getName() + "." + edited_time1 + ".edited.jpg");
                in2.putExtra("file_size", "555");
                in2.putExtra("extra1", "extra1");
                in2.putExtra("extra3", "extra3");
                in2.putExtra("extra4", "extra4");
                startActivity(in2);
                finish();

            }
            // A drawing made in the Feather editor. The .drawing.jpg name sends the new onCreate
            // to the drawing branch, and extra3 spen lets an edit_menu launch mark the row.
            if (requestCode == 888889) {

                Intent in2 = getIntent();
                in2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (extras.getString("widget") != null)
                    in2.putExtra("widget", extras.getString("widget"));
                in2.putExtra("pics", "pics");
                in2.putExtra("PicFileName", outav.getName());
                in2.putExtra("record_number", extras
                        .getString("record_number"));
                in2.putExtra("edit_text", extras
                        .getString("edit_text"));
                // A from of edit becomes edit_menu, so the new onCreate writes the passed markers;
                // edit_menu and start pass through, and other values become none.
                if (extras.getString("from").equals("edit_menu"))
                    in2.putExtra("from", "edit_menu");
                else if (extras.getString("from").equals("start"))
                    in2.putExtra("from", "start");
                else if (extras.getString("from").equals("edit"))
                    in2.putExtra("from", "edit_menu");
                else
                    in2.putExtra("from", "none");
                in2.putExtra("stars_number", extras
                        .getString("stars_number"));
                in2.putExtra("date_it", extras.getString("date_it"));
                if (extras.getString("timestamp_raw") != null)
                    in2.putExtra("timestamp_raw", extras.getString("timestamp_raw"));
                if (extras.getString("reminder") != null)
                    in2.putExtra("reminder", extras.getString("reminder"));
                in2.putExtra("todo", extras.getString("todo"));
                in2.putExtra("file_name", outav.getName());
                in2.putExtra("file_size", "555");
                in2.putExtra("extra1", "extra1");
                in2.putExtra("extra2", extras.getString("extra2"));
                in2.putExtra("extra3", "spen");
                in2.putExtra("extra4", "extra4");
                in2.putExtra("pic_flag", pic_flag);
                in2.putExtra("aud_flag", aud_flag);
                in2.putExtra("vid_flag", vid_flag);
                in2.putExtra("file_flag", file_flag);
                startActivity(in2);
                finish();

            }
            Uri uri;
            ContentResolver cr;
            Cursor cursor;
            // Request 996 handles one chosen audio file. If data is null, getData throws and
            // audio_catch becomes "yes", so this result is skipped. take_audio sets it back to
            // "none" before each launch.
            if (requestCode == 996) {//one audio file chosen

                uri = null;

                try {
                    uri = data.getData();
                } catch (Exception e) {
                    e.printStackTrace();
                    audio_catch = "yes";
                }
                if (audio_catch.equals("none")) {
                    if (uri != null) {
                        cr = this.getContentResolver();
                        // Asks the provider for the _data column, which holds the file path.
                        cursor = cr.query(uri,
                                new String[]{MediaStore.Images.ImageColumns.DATA}, null, null,
                                null);
                        // If the path cannot be read, the catch copies the content into the cache
                        // directory and uses that copy as src.
                        try {
                            cursor.moveToFirst();
                            imageFilePath = cursor.getString(0);
                            src = new File(imageFilePath);
                        } catch (Exception e) {
                            // no file path: copy the content into the cache directory
                            if (cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME) != -1) {
                                // When the cursor has a display-name column, the content is
                                // streamed into cache/temporary in 1 KB steps.
                                File outputDir = getCacheDir(); // context being the Activity pointer
                                File outputFile = new File(outputDir, "temporary");
                                InputStream is = null;
                                OutputStream os = null;
                                try {
                                    is = getContentResolver().openInputStream(uri);
                                    os = new FileOutputStream(outputFile);
                                    byte[] buffer = new byte[1024];
                                    int length;
                                    while ((length = is.read(buffer)) != -1) {
                                        os.write(buffer, 0, length);
                                    }

                                    src = outputFile;


                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                } finally {
                                    if (is != null) {
                                        try {
                                            is.close();
                                        } catch (IOException e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                    if (os != null) {
                                        try {
                                            os.close();
                                        } catch (IOException e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                }

                            } else {

                                // Otherwise the whole content is read into memory and then written
                                // to cache/temporary1.
                                InputStream is;
                                try {
                                    is = getContentResolver().openInputStream(uri);
                                    // the audio is copied as it is: it is no picture to decode
                                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                    byte[] buffer = new byte[1024];
                                    int length;
                                    while ((length = is.read(buffer)) != -1) {
                                        bos.write(buffer, 0, length);
                                    }
                                    is.close();
                                    File outputFile = new File(getCacheDir(), "temporary1");
                                    outputFile.createNewFile();
                                    try {
                                        byte[] bytes = bos.toByteArray();
                                        FileOutputStream fos = new FileOutputStream(outputFile);
                                        fos.write(bytes);
                                        fos.close();
                                    } catch (Exception e2) {
                                        e2.printStackTrace();

                                    }
                                    src = outputFile;

                                } catch (FileNotFoundException e1) {
                                    // A relative dummy file makes copy fail with
                                    // FileNotFoundException, so nothing is attached.
                                    src = new File("dummy");
                                    e1.printStackTrace();
                                } catch (IOException e1) {
                                    src = new File("dummy");
                                    e1.printStackTrace();
                                }


                            }
                            e.printStackTrace();


                        }

                        Log.w("wwwwwwwwwwwwwwwwwww src", src.getPath());
                        // Audio is stored under this instance's fixed audio name.
                        dst = new File(Environment.getExternalStorageDirectory()
                                + "/JournalNotesDemo/notes/"
                                + extras.getString("record_number") + "/"
                                + audFileName);
                        aud_flag = "audio";
                        try {
                            PicFileName = audFileName;
                            // On success, copy updates the row, relaunches and finishes; on
                            // failure aud_flag goes back to none.
                            copy(src, dst);
                        } catch (IOException e) {
                            // nothing was attached
                            aud_flag = "none";
                        }
                        cursor.close();
                    }
                }

            }
            Uri _uri;
            if (requestCode == 999) {

                _uri = null;
                // Set before the data is checked, so the camera branch below stores picture even
                // when no file was made; the relaunched onCreate sets it to none again when the
                // file cannot be decoded.
                pic_flag = "picture";
                try {
                    _uri = data.getData();
                } catch (Exception e) {

                }

                if (pic_catch.equals("none")) {//a picture chosen
                    // Three cases: a gallery pick on a device of the checked brand; any result
                    // with data on other devices; and otherwise, either no data or a camera shot
                    // on the checked brand, where the file is expected at PicFileName already.
                    if (_uri != null && isSonySmartPhone() && add_picture != null) {// Sony phone with add picture button pressed

                        cr = this.getContentResolver();
                        cursor = cr.query(_uri,
                                new String[]{MediaStore.Images.ImageColumns.DATA}, null, null,
                                null);

                        try {
                            cursor.moveToFirst();
                            imageFilePath = cursor.getString(0);
                            src = new File(imageFilePath);

                            // read the picture orientation
                            ExifInterface exif = null;

                            try {

                                exif = new ExifInterface(imageFilePath);

                            } catch (Exception e7) {
                                e7.printStackTrace();
                            }

                            // If ExifInterface failed, exif is null and this throws, so the catch
                            // below copies the content to the cache and uses that copy.
                            pic_orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);

                        } catch (Exception e) {
                            // no file path: copy the content into the cache directory
                            if (cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME) != -1) {
                                File outputDir = getCacheDir(); // context being the Activity pointer
                                File outputFile = new File(outputDir, "temporary");
                                InputStream is = null;
                                OutputStream os = null;
                                try {
                                    is = getContentResolver().openInputStream(_uri);
                                    os = new FileOutputStream(outputFile);
                                    byte[] buffer = new byte[1024];
                                    int length;
                                    while ((length = is.read(buffer)) != -1) {
                                        os.write(buffer, 0, length);
                                    }

                                    src = outputFile;


                                } catch (IOException e2) {
                                    e2.printStackTrace();
                                } finally {
                                    if (is != null) {
                                        try {
                                            is.close();
                                        } catch (IOException e2) {
                                            e2.printStackTrace();
                                        }
                                    }
                                    if (os != null) {
                                        try {
                                            os.close();
                                        } catch (IOException e2) {
                                            e2.printStackTrace();
                                        }
                                    }
                                }

                            } else {

                                InputStream is;
                                try {
                                    is = getContentResolver().openInputStream(_uri);
                                    // Decodes the picture and writes it as PNG to
                                    // cache/temporary1; that file is then copied under the .jpg
                                    // PicFileName.
                                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                                    is.close();
                                    File outputFile = new File(getCacheDir(), "temporary1");
                                    outputFile.createNewFile();
                                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                    try {
                                        bitmap.compress(CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
                                        byte[] bitmapdata = bos.toByteArray();
                                        FileOutputStream fos = new FileOutputStream(outputFile);
                                        fos.write(bitmapdata);
                                        fos.close();
                                    } catch (Exception e3) {
                                        e3.printStackTrace();

                                    }
                                    src = outputFile;

                                } catch (FileNotFoundException e2) {
                                    src = new File("dummy");
                                    e2.printStackTrace();
                                } catch (IOException e2) {
                                    src = new File("dummy");
                                    e2.printStackTrace();
                                }


                            }
                            e.printStackTrace();

                        }


                        Log.w("wwwwwwwwwwwwwwwwwww src", src.getPath());
                        // PicFileName is the .jpg name set by the menu action that started the
                        // request.
                        dst = new File(Environment.getExternalStorageDirectory()
                                + "/JournalNotesDemo/notes/"
                                + extras.getString("record_number") + "/"
                                + PicFileName);
                        try {
                            pic_flag = "picture";
                            copy(src, dst);

                        } catch (IOException e) {
                            // A failed copy is reported to the user, nothing was attached, and
                            // the result handling continues.
                            pic_flag = "none";
                            Toast.makeText(
                                    this,
                                    R.string.Picture_missing_from_Gallery_please_check_picture,
                                    Toast.LENGTH_LONG).show();
                        }


                        cursor.close();
                    } else {// no picture returned, or not a Sony phone with add picture pressed

                        // The same copy as above, for devices outside the brand check.
                        if (_uri != null && !isSonySmartPhone()) {
                            // normal picture take and load

                            cursor = getContentResolver().query(_uri,
                                    new String[]{MediaStore.Images.ImageColumns.DATA}, null, null,
                                    null);


                            try {
                                cursor.moveToFirst();
                                imageFilePath = cursor.getString(0);
                                src = new File(imageFilePath);


                                // read the picture orientation
                                ExifInterface exif = null;

                                try {

                                    exif = new ExifInterface(imageFilePath);

                                } catch (Exception e7) {
                                    e7.printStackTrace();
                                }

                                pic_orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);

                            } catch (Exception e) {
                                // no file path: copy the content into the cache directory
                                if (cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME) != -1) {
                                    File outputDir = getCacheDir(); // context being the Activity pointer
                                    File outputFile = new File(outputDir, "temporary");
                                    InputStream is = null;
                                    OutputStream os = null;
                                    try {
                                        is = getContentResolver().openInputStream(_uri);
                                        os = new FileOutputStream(outputFile);
                                        byte[] buffer = new byte[1024];
                                        int length;
                                        while ((length = is.read(buffer)) != -1) {
                                            os.write(buffer, 0, length);
                                        }

                                        src = outputFile;


                                    } catch (IOException e2) {
                                        e2.printStackTrace();
                                    } finally {
                                        if (is != null) {
                                            try {
                                                is.close();
                                            } catch (IOException e2) {
                                                e2.printStackTrace();
                                            }
                                        }
                                        if (os != null) {
                                            try {
                                                os.close();
                                            } catch (IOException e2) {
                                                e2.printStackTrace();
                                            }
                                        }
                                    }

                                } else {

                                    InputStream is;
                                    try {
                                        is = getContentResolver().openInputStream(_uri);
                                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                                        is.close();
                                        File outputFile = new File(getCacheDir(), "temporary1");
                                        outputFile.createNewFile();
                                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                        try {
                                            bitmap.compress(CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
                                            byte[] bitmapdata = bos.toByteArray();
                                            FileOutputStream fos = new FileOutputStream(outputFile);
                                            fos.write(bitmapdata);
                                            fos.close();
                                        } catch (Exception e3) {
                                            e3.printStackTrace();

                                        }
                                        src = outputFile;

                                    } catch (FileNotFoundException e2) {
                                        src = new File("dummy");
                                        e2.printStackTrace();
                                    } catch (IOException e2) {
                                        src = new File("dummy");
                                        e2.printStackTrace();
                                    }


                                }
                                e.printStackTrace();
                            }


                            Log.w("wwwwwwwwwwwwwwwwwww src", src.getPath());
                            dst = new File(Environment.getExternalStorageDirectory()
                                    + "/JournalNotesDemo/notes/"
                                    + extras.getString("record_number") + "/"
                                    + PicFileName);
                            try {
                                pic_flag = "picture";
                                copy(src, dst);

                            } catch (IOException e) {
                                pic_flag = "none";
                                Toast.makeText(
                                        this,
                                        R.string.Picture_missing_from_Gallery_please_check_picture,
                                        Toast.LENGTH_LONG).show();
                            }


                            cursor.close();
                        } else {// don't copy needed file yet - wait until
                            // user has taken picture

                            ContentValues cv_mark_as_done = new ContentValues();

                            // country_name stores the HTML from edit_text, and plain_text stores
                            // the same content with tags stripped. If fromHtml throws, plain_text
                            // is left out of this update.
                            cv_mark_as_done.put("country_name",
                                    extras.getString("edit_text"));
                            try {
                                cv_mark_as_done.put("plain_text",
                                        Html.fromHtml(extras.getString("edit_text")).toString());
                            } catch (Exception n1) {
                                n1.printStackTrace();
                            }


                            cv_mark_as_done.put("num_stars", extras.getString("stars_number"));
                            // pic_flag is picture here even without a file; the relaunched
                            // onCreate sets picture back to none when it cannot decode
                            // PicFileName.
                            cv_mark_as_done.put("picture", pic_flag);

                            if (rem_flag1.equals("yes")) {

                                cv_mark_as_done.put("extra1", rem_text.getText().toString() + delimiter + remtime);

                            }
                            // This gives 14 characters. "HH" is the 24-hour field, so the hour
                            // runs 00–23 and later edits sort after earlier ones.
                            SimpleDateFormat sdf_edit = new SimpleDateFormat("yyyyMMddHHmmss");
                            String dateString_edit = sdf_edit.format(new Date());
                            cv_mark_as_done.put("edit_time", dateString_edit);
                            db.update("tbl_main", cv_mark_as_done,
                                    "_id=?", new String[]{
                                            extras.getString("record_number")});


                            // No data came back, as when the camera wrote to out through
                            // EXTRA_OUTPUT. The screen relaunches with PicFileName, so onCreate
                            // builds the preview from the file already in the note folder.
                            Intent in = new Intent(this, edit_screen.class);
                            if (getIntent().hasExtra("widget") || widget_flag.equals("yes"))
                                in.putExtra("widget", extras.getString("widget"));
                            in.putExtra("pics", "pics");
                            in.putExtra("PicFileName", PicFileName);
                            if (image_flag != null) {
                                if (image_flag.equals("red"))
                                    in.putExtra("todo", "todo");
                                else if (image_flag.equals("green"))
                                    in.putExtra("todo", "done");
                                else
                                    in.putExtra("todo", "none");
                            } else
                                in.putExtra("todo", extras.getString("todo"));
                            output1.clearComposingText();
                            output1_string = Html
                                    .toHtml((SpannableStringBuilder) output1
                                            .getText());
                            in.putExtra("edit_text", output1_string.replace("\n", ""));
                            in.putExtra("stars_number",
                                    Integer.toString(rb1.getNumStars()));
                            in.putExtra("date_it", date_it);
                            if (rem_flag1.equals("yes"))
                                in.putExtra("reminder",
                                        rem_text.getText().toString() + delimiter
                                                + remtime);
                            if (rem_flag1.equals("no"))
                                in.putExtra("reminder", "nnn");
                            if (extras.getString("from").equals("start")) {
                                in.putExtra("timestamp_raw", extras.getString("timestamp_raw"));
                                in.putExtra("reminder", extras.getString("reminder"));
                            }

                            if (date_flag)
                                in.putExtra("timestamp_raw", timestamp_raw);
                            in.putExtra("record_number", extras
                                    .getString("record_number"));
                            in.putExtra("from", "edit");
                            // take_picture is sent only for a camera shot; it carries the
                            // orientation at capture time, which the preview turning needs.
                            if (add_picture == null)// edit screen without
                                // special Sony ADD flag pressed
                                in.putExtra("take_picture",
                                        Integer.toString(currOrientation));
                            in.putExtra("camera_orientation",
                                    Integer.toString(currOrientation));
                            startActivity(in);
                            // Stops GPS before leaving, so no fix arrives at a finished screen.
                            lm.removeUpdates(this);
                            finish();
                        }
                    }
                }

            }
            // Video from add_movie or take_movie, copied to this instance's fixed video name.
            if (requestCode == 998) {//one video file chosen

                uri = null;

                try {
                    uri = data.getData();
                } catch (Exception e) {
                    e.printStackTrace();
                    vvid_catch = "yes";
                }
                if (vvid_catch.equals("none")) {
                    if (uri != null) {
                        cr = this.getContentResolver();
                        cursor = cr.query(uri,
                                new String[]{MediaStore.Images.ImageColumns.DATA}, null, null,
                                null);
                        try {
                            cursor.moveToFirst();
                            imageFilePath = cursor.getString(0);
                            src = new File(imageFilePath);
                        } catch (Exception e) {
                            // no file path: copy the content into the cache directory
                            if (cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME) != -1) {
                                File outputDir = getCacheDir(); // context being the Activity pointer
                                File outputFile = new File(outputDir, "temporary");
                                InputStream is = null;
                                OutputStream os = null;
                                try {
                                    is = getContentResolver().openInputStream(uri);
                                    os = new FileOutputStream(outputFile);
                                    byte[] buffer = new byte[1024];
                                    int length;
                                    while ((length = is.read(buffer)) != -1) {
                                        os.write(buffer, 0, length);
                                    }

                                    src = outputFile;


                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                } finally {
                                    if (is != null) {
                                        try {
                                            is.close();
                                        } catch (IOException e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                    if (os != null) {
                                        try {
                                            os.close();
                                        } catch (IOException e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                }

                            } else {

                                InputStream is;
                                try {
                                    is = getContentResolver().openInputStream(uri);
                                    // the video is copied as it is: it is no picture to decode
                                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                    byte[] buffer = new byte[1024];
                                    int length;
                                    while ((length = is.read(buffer)) != -1) {
                                        bos.write(buffer, 0, length);
                                    }
                                    is.close();
                                    File outputFile = new File(getCacheDir(), "temporary1");
                                    outputFile.createNewFile();
                                    try {
                                        byte[] bytes = bos.toByteArray();
                                        FileOutputStream fos = new FileOutputStream(outputFile);
                                        fos.write(bytes);
                                        fos.close();
                                    } catch (Exception e2) {
                                        Log.w("video", "crash crash");
                                        e2.printStackTrace();

                                    }
                                    src = outputFile;

                                } catch (FileNotFoundException e1) {
                                    src = new File("dummy");
                                    e1.printStackTrace();
                                } catch (IOException e1) {
                                    src = new File("dummy");
                                    e1.printStackTrace();
                                } finally {
                                    Log.w("video", "finally");
                                }


                            }
                            e.printStackTrace();

                        }


                        Log.w("wwwwwwwwwwwwwwwwwww src", src.getPath());
                        dst = new File(Environment.getExternalStorageDirectory()
                                + "/JournalNotesDemo/notes/"
                                + extras.getString("record_number") + "/"
                                + vidFileName);
                        // vid_flag and PicFileName are set before the copy is attempted; a failed copy
                        // clears the flag again.
                        vid_flag = "video";
                        try {
                            PicFileName = vidFileName;
                            copy(src, dst);
                        } catch (IOException e) {
                            vid_flag = "none";
                        }

                        cursor.close();
                    }
                }
            }

            // Audio from add_audio. Here the path column is read directly, without the cache
            // fallback that the other requests use.
            if (requestCode == 997) {
                uri = null;
                try {
                    uri = data.getData();
                } catch (Exception e) {

                }
                if (aud_catch.equals("none")) {
                    if (uri != null) {
                        cr = this.getContentResolver();
                        cursor = cr.query(uri,
                                new String[]{MediaStore.Images.ImageColumns.DATA}, null, null,
                                null);

                        cursor.moveToFirst();
                        imageFilePath = cursor.getString(0);
                        src = new File(imageFilePath);
                        dst = new File(Environment.getExternalStorageDirectory()
                                + "/JournalNotesDemo/notes/"
                                + extras.getString("record_number") + "/"
                                + audFileName);
                        aud_flag = "audio";
                        try {
                            PicFileName = audFileName;
                            copy(src, dst);
                        } catch (IOException e) {

                            // A failed audio copy is logged, and nothing was attached.
                            aud_flag = "none";
                            e.printStackTrace();
                        }
                        cursor.close();
                    }
                }

            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }

    }

	// Copies src to dst, then saves the edited record and reopens the edit screen
	void copy(File src, File dst) throws IOException {
		
	    // Copies in 1 KB blocks until read reports the end. A missing src throws
	    // FileNotFoundException before dst is opened, so the caller's catch sees it and nothing is
	    // written.
	    InputStream in = new FileInputStream(src);
	    OutputStream out = new FileOutputStream(dst);
	    byte[] buf = new byte[1024];
	    int len;
	    while ((len = in.read(buf)) > 0 ) {
	        out.write(buf, 0, len);
	    }
	    in.close();
	    out.close();

		ContentValues values = new ContentValues();	

			// country_name and plain_text come from the edit_text extra of this launch, not from
			// the editor. The editor's current text travels in the relaunch below.
			values.put("country_name",extras.getString("edit_text"));
		try{	
	     values.put("plain_text",Html.fromHtml(extras.getString("edit_text")).toString());
		}
	     catch (Exception e){
	    	 e.printStackTrace();
	     }

	     values.put("num_stars",extras.getString("stars_number"));
	       // Only set flags are written, so copy does not clear another attachment column.
	       if(pic_flag.equals("picture"))
	         values.put("picture",pic_flag);
	     if(vid_flag.equals("video"))
	         values.put("video",vid_flag);
	     if(aud_flag.equals("audio"))
	         values.put("audio",aud_flag);
	     if(file_flag.equals("file"))
	         values.put("files",file_flag);
	     if(spen_flag.equals("spen"))
	        	values.put("extra3",spen_flag);	  
	     // A reminder set here is stored in the row now, before the relaunch.
	     if(rem_flag1.equals("yes"))
		    values.put("extra1",rem_text.getText().toString()+delimiter+remtime);

		  SimpleDateFormat df_edit = new SimpleDateFormat("yyyyMMddHHmmss");
          String time_edit = df_edit.format(new Date());
	     
	     values.put("edit_time",time_edit);
	     db.update("tbl_main", values,"_id=?",new String[] {extras.getString("record_number")});
			
			// The relaunch builds the preview: pics and PicFileName select the branch in onCreate,
			// and from edit keeps that onCreate from rewriting the row from extras.
			Intent intent = new Intent (edit_screen.this, edit_screen.class);
		if (getIntent().hasExtra("widget") || widget_flag.equals("yes"))
			intent.putExtra("widget", extras.getString("widget"));

			intent.putExtra("pics","pics");
			intent.putExtra("PicFileName", PicFileName);
			if (image_flag != null)
				if (image_flag.equals("red"))
					intent.putExtra("todo","todo");
				else if (image_flag.equals("green"))
					intent.putExtra("todo", "done");
				else intent.putExtra("todo", "none");
			else
				intent.putExtra("todo", extras.getString("todo"));
			
		    output1.clearComposingText();
		    SpannableStringBuilder spanStr = (SpannableStringBuilder)output1.getText(); 
			output1_string = Html.toHtml(spanStr);

			intent.putExtra("edit_text", 
					output1_string.replace("\n", ""));
			intent.putExtra("stars_number",Integer.toString(rb1.getNumStars()));
		    intent.putExtra("date_it",date_it);
		     
		     if(rem_flag1.equals("yes"))
		       intent.putExtra("reminder",rem_text.getText().toString()+delimiter+remtime);

		     if(rem_flag1.equals("no"))
		    	 intent.putExtra("reminder","nnn");
		     
		     // A missing "from" extra throws here. A "start" caller's timestamp and reminder
		     // replace the ones set above; extras hold any reminder set or cleared here.
		     if(extras.getString("from").equals("start")){
		      intent.putExtra("timestamp_raw", extras.getString("timestamp_raw"));
		      intent.putExtra("reminder", extras.getString("reminder"));
		     }
		     
		     if(date_flag)
		       intent.putExtra("timestamp_raw", timestamp_raw);
		     
		      
		     intent.putExtra("record_number",extras.getString("record_number"));
		     intent.putExtra("from","edit");
		     // take_picture is added only when no gallery pick started this, which marks a camera
		     // shot for the preview code.
		     if(add_picture == null)
		       intent.putExtra("take_picture",Integer.toString(currOrientation));	
		     
		     // EXIF orientation of a picked picture, so the preview can be turned for orientation
		     // 6.
		     intent.putExtra("pic_orientation", pic_orientation);
		     intent.putExtra("camera_orientation", Integer.toString(currOrientation));
		     startActivity(intent); 
			    
				lm.removeUpdates(edit_screen.this);
				edit_screen.this.finish();
	}	

	/**
	 * Hides view, search and options for widget and shared-locked launches, and hides the NFC item
	 * when the device has no usable adapter.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.menu_edit, menu);
		
		MenuItem menu_view = menu.findItem(R.id.view);  
		MenuItem menu_search = menu.findItem(R.id.search);  
		MenuItem menu_options = menu.findItem(R.id.options);  
		
		if (getIntent().hasExtra("widget") || widget_flag.equals("yes") || getIntent().hasExtra("flag_shared_locked")){
			menu_view.setVisible(false); menu_search.setVisible(false); menu_options.setVisible(false);
		}

		// NFC add
		MenuItem nfc_menu = menu.findItem(R.id.nfc); 
		
		// Stored in a static field of ForegroundDispatch, shared with that screen.
		// getDefaultAdapter returns null without NFC hardware, so isEnabled then throws and the
		// item is hidden.
		ForegroundDispatch.mAdapter = NfcAdapter.getDefaultAdapter(this);
		
		// Check if NFC available
		try {
			ForegroundDispatch.mAdapter.isEnabled();
		} catch (Exception e) {
			nfc_menu.setVisible(false);
		}
		
		
		return true;
	}

	/**
	 * Menu actions. Most actions that leave the screen first build the note's state into the next
	 * screen's extras, and most that finish also stop GPS updates.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
            
		switch (item.getItemId()) {
        	      
    		// Saves the note as save_it does (directly for widget launches, otherwise through the
    		// list screen), then asks the launcher to add a shortcut that opens read_note for this
    		// record.
    		case R.id.shortcut: {
    			
     	      if (getIntent().hasExtra("widget") || widget_flag.equals("yes")) {
    	     	  
	  	    	ContentValues cupdateCountry9 = new ContentValues();
	  		 	// "HH" is the 24-hour hour field, so an edit at 14:05:09 is written with hour
	  		 	// "14", after one at 02:05:09.
	  		 	SimpleDateFormat format_edit3 = new SimpleDateFormat("yyyyMMddHHmmss");
	  		 	Date testDate2 = new Date();
	  		 	String newDate2 = format_edit3.format(testDate2);
	  	    	cupdateCountry9.put ("edit_time",  newDate2);
	  	    	
	  	    	if (pic_flag.equals("picture")){
	  	    	  cupdateCountry9.put ("picture",  pic_flag);
	  	    	}	
	  	    	if (vid_flag.equals("video")){
	  	      	  cupdateCountry9.put ("video", vid_flag );
	  	    	}	
	  	    	if (aud_flag.equals("audio")){
	  	    	  cupdateCountry9.put ("audio",  aud_flag);
	  	    	}	
	  	    	if (file_flag.equals("file")){
	  	      	  cupdateCountry9.put ("files",  file_flag);
	  	    	}
	  	    	if (spen_flag.equals("spen")){
	  	       	  cupdateCountry9.put ("extra3", spen_flag);
	  	    	}
  						 				  					  						
	  	    	cupdateCountry9.put ("todo", extras.getString("todo"));
	  	    	if ( image_flag !=null){
					    	 if( image_flag.equals("red")){
					      	    	           cupdateCountry9.put ("todo", "todo");
					      	   	              }
		 	    	    	 else if( image_flag.equals("green")){
		 	    	      	    	   cupdateCountry9.put ("todo", "done");
		 	    	      	     	}
		 	    	    	 else{ cupdateCountry9.put ("todo", "none");
				 	    	      	    }   

	 	    	    	}
		 	    	  else{cupdateCountry9.put ("todo", extras.getString("todo"));}
 				 
 				   output1.clearComposingText();
 				 output1_string = Html.toHtml((SpannableStringBuilder) output1.getText());
 	    		   cupdateCountry9.put ("country_name", output1_string.replace("\n", ""));
 	    		String in = " ";
 	 		    
 	    		// Prefix removed from date_it before it is stored as timestamp: the new-note label
 	    		// followed by one space.
 	    		String bcd = getString(R.string.text_new_note) + in;
 	    		cupdateCountry9.put("plain_text", output1.getText().toString());
	  	    	
 				cupdateCountry9.put ("timestamp", date_it.replace(bcd, ""));  
 				
 				if (rem_flag1.equals("yes")) {
 					cupdateCountry9.put ("extra1", rem_text.getText().toString() + delimiter + remtime);
 					
 				}
 				if (rem_flag1.equals("no")) {
 					cupdateCountry9.put ("extra1",  "nnn");
 				}
 				// A note opened from "start" or "edit_menu" overrides the reminder chosen above:
 				// extra1 is replaced with the reminder in extras, the one it arrived with unless
 				// one was set or cleared here. The order of these puts decides which value is
 				// stored.
 				if (extras.getString("from").equals("start")) {
 	  				cupdateCountry9.put ("timestamp_raw", extras.getString("timestamp_raw"));	
 	  				cupdateCountry9.put ("extra1",  extras.getString("reminder"));
 	  			}
 				if (extras.getString("from").equals("edit_menu")) {
 	  				cupdateCountry9.put ("timestamp_raw", extras.getString("timestamp_raw"));	
 	  				cupdateCountry9.put ("extra1",  extras.getString("reminder"));
 	  			}
 				if (date_flag) {
 					// timestamp_raw is stored as an int; even the largest eight-digit value,
 					// 99999999, is below the int limit of 2147483647.
 					cupdateCountry9.put ("timestamp_raw", Integer.parseInt(timestamp_raw));
 				}
 	    		cupdateCountry9.put ("num_stars", Integer.toString(rb1.getNumStars()));
 	    		
 	            db.update("tbl_main", cupdateCountry9,
 	                        "_id=?", new String[] { extras.getString("record_number") });
 	            lm.removeUpdates(this);
 	            
                finish();
    	      
    	      } else {
    	    	  
    	    	  // the screen that was opened before decides which activity receives the note
    	    	  Class<?> target;
    	    	  if (start.equals("todo")) {
    	    		  target = Todo.class;
    	    	  } else if (start.equals("calendar")) {
    	    		  target = CalendarActivity.class;
    	    	  } else if (start.equals("tablet")) {
    	    		  target = tablet.class;
    	    	  } else {
    	    		  target = DBAdapterTest.class;
    	    	  }
    	    	  
    	    	  Intent iii = new Intent(this, target);
    	    	  // CLEAR_TOP brings an existing instance of that screen forward with these
    	    	  // extras.
    	    	  iii.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	    	  iii.putExtra("pic_flag", pic_flag);
    	    	  iii.putExtra("vid_flag", vid_flag);
    	    	  iii.putExtra("aud_flag", aud_flag);
    	    	  iii.putExtra("file_flag", file_flag);
    	    	  iii.putExtra("spen_flag", spen_flag);
    	    	  
    	    	  if ( image_flag !=null){
    	    		  if( image_flag.equals("red")){
    	    			  iii.putExtra("todo", "todo");
    	    		  }
    	    		  else if( image_flag.equals("green")){
    	    			  iii.putExtra("todo", "done");
    	    		  }
    	    		  else{ iii.putExtra("todo", "none");}
    	    	  }
    	    	  else{iii.putExtra("todo", extras.getString("todo"));}
    	    	  
    	    	  if (rem_flag1.equals("yes")) {
    	    		  // The list screen gets a reminder changed here under rem, and the incoming
    	    		  // one under reminder.
    	    		  iii.putExtra("rem", rem_text.getText().toString() + delimiter + remtime);
    	    	  }
    	    	  if (rem_flag1.equals("no")) {
    	    		  iii.putExtra("rem", "nnn");
    	    	  }
    	    	  if (extras.getString("from").equals("start")) {
    	    		  iii.putExtra("raw_date", extras.getString("timestamp_raw"));
    	    		  iii.putExtra("reminder", extras.getString("reminder"));
    	    	  }
    	    	  output1.clearComposingText();
    	    	  output1_string = Html.toHtml((SpannableStringBuilder) output1.getText());
    	    	  // update_it carries the HTML text for the list screen to store.
    	    	  iii.putExtra("update_it", output1_string.replace("\n", ""));
    	    	  iii.putExtra("record_number", extras.getString("record_number"));
    	    	  iii.putExtra("compare_date", date_it);
    	    	  if (extras.getString("from").equals("edit_menu")) {
    	    		  iii.putExtra("raw_date", extras.getString("timestamp_raw"));
    	    		  iii.putExtra("reminder", extras.getString("reminder"));
    	    	  }
    	    	  // A date picked here replaces raw_date last.
    	    	  if (date_flag) {
    	    		  iii.putExtra("raw_date", timestamp_raw);
    	    	  }
    	    	  iii.putExtra("stars_number", Integer.toString(rb1.getNumStars()));
    	    	  iii.putExtra("from", "edit");
    	    	  iii.putExtra("blank", "blank");
    	    	  // Started for a result with code 0, though this screen finishes right after.
    	    	  startActivityForResult(iii, 0);
    	    	  Toast.makeText(this, R.string.Note_saved, Toast.LENGTH_SHORT).show();
    	    	  lm.removeUpdates(this);
    	    	  finish();
    	      
    	      }
		 	 
 				// locked chooses the shortcut that asks for the password; any other value makes a
 				// plain one that carries the text.
 				if (!locko.equals("locked")){
		 	 Intent shortcutIntent = new Intent(getApplicationContext(), read_note.class);
		      shortcutIntent.setAction(Intent.ACTION_MAIN);
		      shortcutIntent.putExtra("record_number", extras.getString("record_number"));
		      
		      String in = " ";
		      
	    		String bcd = getString(R.string.text_new_note) + in;
	    		
		      shortcutIntent.putExtra("date_it", date_it.replace(bcd, ""));
		      output1.clearComposingText();
		      output1_string = Html.toHtml((SpannableStringBuilder) output1.getText());
    		   shortcutIntent.putExtra ("keyName1", output1_string.replace("\n", ""));
    		  shortcutIntent.putExtra("stars_number", Integer.toString(rb1.getNumStars()));  
    		   
     	      Intent addIntent = new Intent();

     	      addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
     	     
     	     // The shortcut label is the plain text cut to 16 characters. Example: "Buy milk and
     	     // eggs today" becomes "Buy milk and egg".
     	     if ((output1.getText().toString()).length() > 16){
     	      addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, (output1.getText().toString()).substring(0, 16));
     	     }
     	     else{
     	    	addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, output1.getText().toString());  
     	     }
     	      addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, 
     	          Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.iconsh));
     	      
     	      // The launcher's install action; the shortcut intent inside opens read_note with
     	      // ACTION_MAIN.
     	      addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
     	      getApplicationContext().sendBroadcast(addIntent);
     	 
 				}
 				else{
 					   	
 					// in other words it was locked.
 				 	 Intent shortcutIntent = new Intent(getApplicationContext(), read_note.class);
 				      shortcutIntent.setAction(Intent.ACTION_MAIN);
 				    
 					      shortcutIntent.putExtra("record_number", extras.getString("record_number"));
 					   
 					      String in = " ";
 				 		    
 			    		String bcd = getString(R.string.text_new_note) + in;
 					  
 					      shortcutIntent.putExtra("date_it", date_it.replace(bcd, ""));
 					      
 					      output1.clearComposingText();
 					      output1_string = Html.toHtml((SpannableStringBuilder) output1.getText());
 			    		   
 					      shortcutIntent.putExtra("stars_number", Integer.toString(rb1.getNumStars()));  
 	    		           
 					      // read_note only checks that "pwo" is there and locka checks the
 					      // password against the settings, so the broadcast carries no password,
 					      // nor the note's text: read_note reads it from the row.
 					      shortcutIntent.putExtra("pwo", locko);
 					      shortcutIntent.putExtra("todo", "read");
 					      
 			     	      Intent addIntent = new Intent();
 			     	      
 			     	      addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
 			    	// The locked shortcut is named by record number and the locked label instead
 			    	// of by the text.
 			    	addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, extras.getString("record_number") + "-" + getString(R.string.Locked_Note));
 		     	      addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, 
		    		          Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.iconsh));
 		     	     
 		     	      addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
 		     	      getApplicationContext().sendBroadcast(addIntent);
		 	 
 				}
 		return true;
    		}
 		
    	// Adds a chart reading to the text: the user picks a chart from tbl_settings1 and types a
    	// value, and the value with the chart's units is inserted at the cursor.
    	case R.id.chart_point: {
    		
    		Cursor cur1c = db.query("tbl_settings1", null, "txt12 is not null", null,
    				null, null, null);
    		cur1c.moveToPosition(0);
    		Log.w("cur1c.size", Integer.toString(cur1c.getCount()));
    		final String[] chart_names = new String[cur1c.getCount()];
    		String[] chart_unitss = new String[cur1c.getCount()];
    		int ir = 0;
    		// Rows with a chart name fill both arrays by index. An empty result skips the loop,
    		// because the cursor is already after the last row.
    		while (!cur1c.isAfterLast()) {
    			chart_names[ir] = cur1c.getString(12);
    			chart_unitss[ir] = cur1c.getString(13);
    			cur1c.moveToNext();
    			ir++;
    		}
    		
    		AlertDialog.Builder builders = new AlertDialog.Builder(edit_screen.this);
    		if (chart_names.length > 0) {
    			builders.setTitle(R.string.Select_Chart);
    		}
    		else {
    			// With no charts, the dialog shows a message and an empty list.
    			builders.setMessage(R.string.No_Charts_defined);
    		}
    		builders.setSingleChoiceItems(chart_names, -1, new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				chart_name = chart_names[which].toString();
    				View textEntryView1 = LayoutInflater.from(edit_screen.this).inflate(R.layout.dialog_chart_units, null);
    				input1 = (EditText) textEntryView1.findViewById(R.id.chart_point);
    				input1.requestFocus();
    				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
    						.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    				
    				AlertDialog.Builder builder1 = new AlertDialog.Builder(edit_screen.this);
    				builder1.setTitle(chart_name);
    				builder1.setView(textEntryView1);
    				builder1.setPositiveButton(R.string.Add, new DialogInterface.OnClickListener() {
    					@Override
    					public void onClick(DialogInterface dialog1, int id) {
    						if (!input1.getText().toString().equals("")) {
    							// the units of the chosen chart are appended to the entered value
    							Cursor cur1ccc = db.query("tbl_settings1", null, "txt12 like ?",
    									new String[] { "%" + chart_name }, null, null, null);
    							// The like pattern matches names ending in chart_name, and the
    							// first such row gives the units.
    							cur1ccc.moveToPosition(0);
    							// Example: units kg and value 72 insert " «72 kg» " at the cursor,
    							// guillemets included.
    							output1.getText().insert(output1.getSelectionStart(),
    									" \u00ab" + input1.getText().toString() + " " + cur1ccc.getString(13) + "\u00bb ");
    						}
    						else {
    							Toast.makeText(edit_screen.this, getText(R.string.Empty_point_not_saved).toString(), Toast.LENGTH_LONG).show();
    						}
    						input1.setText("");
    					}
    				});
    				builder1.create().show();
    				// dialog here is the listener's parameter, the chart list, not the GPS
    				// progress field.
    				dialog.dismiss();
    			}
    		});
    		builders.create().show();
    		
    		break;
    	}
        	      
    	// extra2 is the stored value for no category.
    	case R.id.del_cat: {
    		
    		categ.setVisibility(View.GONE);
    		ContentValues updateCountry = new ContentValues();
    		updateCountry.put ("extra2", "extra2");
    		
    		SimpleDateFormat format_edit2 = new SimpleDateFormat("yyyyMMddHHmmss");
    		Date testDate2 = new Date();
    		String newDate2 = format_edit2.format(testDate2);
	    	updateCountry.put ("edit_time",  newDate2);
	            
	            db.update("tbl_main", updateCountry,
	                        "_id=?", new String[] { extras.getString("record_number") });

    	      break;
    	}
    	      
    	case R.id.category: {
    		
    	// Reads the categories afresh, so entries added in settings since onCreate are offered.
    	Cursor cur1 = db.query("tbl_settings",  null, null, null,
    			 null, null, null);
   	cur1.moveToPosition(0);
   	db_cat =cur1.getString(9);
   	
   	// "extra5" means no categories are defined.
   	if (!db_cat.equals("extra5")){
   		
   		// category is reset before the dialog, so a dismissed dialog leaves it as extra2 in
   		// memory.
   		category="extra2";

    		 final String[] items = db_cat.split(", ");
    		 final String[] items1 = db_cat.split(", ");
    		 
    		 // entries starting with "#" carry a 7 character prefix that is not shown
   for ( int i =0;i<items.length;  i++){

   	 if (items[i].length() > 6) {
   		 
   		 if (items[i].substring(0, 1).equals("#")){
   			 
   			items1[i] = items[i].substring(7);
   			
   		 }
   	 }
   }
    	     
    	     AlertDialog.Builder builder = new AlertDialog.Builder(edit_screen.this);
    	     builder.setTitle(R.string.Add_Category);

    	     builder.setItems(items1, new DialogInterface.OnClickListener() {
    	         @Override
    	         public void onClick(DialogInterface dialogInterface, int item) {
        	        
    			 	category= items[item];
    			    categ.setText(getString(R.string.Category) + " " + items1[item]);
    			    categ.setVisibility(View.VISIBLE);
    			    
    			   ContentValues updateCountry1 = new ContentValues();
    			    
    			    updateCountry1.put ("extra2", category);
    			    SimpleDateFormat format_edit1 = new SimpleDateFormat("yyyyMMddHHmmss");
    			    Date testDate1 = new Date();
    			    String newDate1 = format_edit1.format(testDate1);
    		    	updateCountry1.put ("edit_time",  newDate1);

    			    db.update("tbl_main", updateCountry1,
    			                        "_id=?", new String[] { extras.getString("record_number") });
    			    
    			          }
    	            });
    	      
    	     builder.create().show();
    		 
   	}
   	else {
   		Toast.makeText(this, R.string.No_Category, Toast.LENGTH_LONG).show();
   	}
    	      
    		break;
    	}
    	      
    		// Hands the note state to the file browser and finishes this screen.
    		case R.id.add_file: {
          
    	    // Every add action requires mounted external storage; otherwise only a toast is shown.
    	    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
    		try {noteDir.mkdirs();
    		}
    		catch(Exception eeecd){
    		}
    		Intent af = new Intent(this, AndroidFileBrowser.class);
    		if (getIntent().hasExtra("widget") || widget_flag.equals("yes")) {
	    		af.putExtra("widget", extras.getString("widget"));	
    	    }
    		af.putExtra("reminder", "nnn");
    		af.putExtra("pics", "pics");
	    		
	    		if ( image_flag !=null){
			    	 if( image_flag.equals("red")){
    		    	     af.putExtra("todo", "todo");
    		    	    
    		    	    }
    		    	  else if( image_flag.equals("green")){
    		    		  af.putExtra("todo", "done");
    		    	    	}
    		    	  else {
    		    		  af.putExtra("todo", "none"); 
    		    	  }
	    		}
	    		else {af.putExtra("todo", extras.getString("todo"));}
    		
    		af.putExtra("record_number", extras.getString("record_number"));
    		
    	      output1.clearComposingText();
  		   output1_string = Html.toHtml((SpannableStringBuilder) output1.getText());
  		    
  		   af.putExtra("edit_text", output1_string.replace("\n", ""));
  		  
    		af.putExtra("stars_number", Integer.toString(rb1.getNumStars()));  
     		    		    
    		af.putExtra("date_it", date_it);
    		
    		af.putExtra("category",  category);
    		if (extras.getString("from").equals("start")) {
	  			af.putExtra("timestamp_raw", extras.getString("timestamp_raw"));
	  		}
    		if (date_flag) {
    			af.putExtra("timestamp_raw", timestamp_raw);
			}
    	
    		af.putExtra("from", "edit");
    	
    		startActivity(af);
    		lm.removeUpdates(this);
            finish();  
    		}
    	
    		else {
    			Toast.makeText(this, getText(R.string.Please_turn_off_USB_storage).toString() , Toast.LENGTH_LONG).show();}
    	
          break;
    		}
          
    		// Same hand-off to the text file browser, with the category passed as well.
    		case R.id.add_text: {

    	      if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
    	    	  if (category==null){category="extra2";}
    	      noteDir.mkdirs();
    		
    		Intent af1 = new Intent(this, AndroidFileBrowserText.class);
    		if (getIntent().hasExtra("widget") || widget_flag.equals("yes")) {
	    		af1.putExtra("widget", extras.getString("widget"));	
    	    }
    		
    		if ( image_flag !=null){
			    	 if( image_flag.equals("red")){
    		    	     af1.putExtra("todo", "todo");
    		    	    
    		    	    }
    		    	  else if( image_flag.equals("green")){
    		    		  af1.putExtra("todo", "done");
    		    	    	}
    		    	  else {
    		    		  af1.putExtra("todo", "none"); 
    		    	  }
	    		}
	    		else {af1.putExtra("todo", extras.getString("todo"));}

    		af1.putExtra("category", category);
    		
    		af1.putExtra("record_number", extras.getString("record_number"));
    		
    	      output1.clearComposingText();
  		   output1_string = Html.toHtml((SpannableStringBuilder) output1.getText());
  		    
  		   af1.putExtra("edit_text", output1_string.replace("\n", ""));
  		  
    		af1.putExtra("stars_number", Integer.toString(rb1.getNumStars()));  
     		    		    
    		af1.putExtra("date_it", date_it);
    		
    		if (date_flag) {
    			af1.putExtra("timestamp_raw", timestamp_raw);
			}
    	
    		af1.putExtra("from", "edit");
    	
    		startActivity(af1);
    		lm.removeUpdates(this);
    		finish();
          }
    	  else {
			Toast.makeText(this, getText(R.string.Please_turn_off_USB_storage).toString() , Toast.LENGTH_LONG).show();}

    		break;
    		}

    		// Starts a gallery pick with request 999. The picture will be stored as <stem>.jpg,
    		// and add_picture marks the result as a pick.
    		case R.id.add_picture: {

    			  if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
    				  
    				PicFileName = picfile.format(day) + ".jpg";
    				try {noteDir.mkdirs();
    				}
    				catch(Exception eeecd){
    				}
    				add_picture = "yes";
    	         // INTERNAL_CONTENT_URI lists the images on internal storage.
    	         startActivityForResult(new Intent( Intent.ACTION_PICK,
    					android.provider.MediaStore.Images.Media.INTERNAL_CONTENT_URI), 999);
    	        // widget_flag makes later saves take the widget path after the picker returns.
    	        if (getIntent().hasExtra("widget") || widget_flag.equals("yes")) {
    	     	  widget_flag="yes";	   
    	        }

    			  }
    	      else {
    				Toast.makeText(this, getText(R.string.Please_turn_off_USB_storage).toString() , Toast.LENGTH_LONG).show();}
    		
    		break;
    		}

    		case R.id.calendar_view: {
 	    	 
     	    	Intent kk1 = new Intent(this, CalendarActivity.class);
     			kk1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
     			kk1.putExtra("blank", "blank");
     			startActivity(kk1);
     		
     		break;
    		}
    		
    		case R.id.tablet: {
 	    	 
  	    	Intent jj1j = new Intent(this, tablet.class);
  			jj1j.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  			jj1j.putExtra("blank", "blank");
  			startActivity(jj1j);
  		
  		break;
    		}
    		
         case R.id.add_movie: {

    			  if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){	
  				try {noteDir.mkdirs();
  				}
  				catch(Exception eeecd){
  				}
    
    	         // GET_CONTENT for any video; the result comes back as request 998.
    	         Intent intent1 = new Intent(Intent.ACTION_GET_CONTENT);
 
  				intent1.setType("video/*");
  				
  				// Cleared so the next 998 result is handled.
  				vvid_catch="none";
  				startActivityForResult(intent1, 998);
    	        if (getIntent().hasExtra("widget") || widget_flag.equals("yes")) {
    	     	  widget_flag="yes";	   
    	        }

    			  }else {
  					Toast.makeText(this, getText(R.string.Please_turn_off_USB_storage).toString() , Toast.LENGTH_LONG).show();}
    	      
    	      break;
         }
    			
    	         case R.id.add_audio: {

    	    			  if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
    	    		  // A device of the checked brand gets a GET_CONTENT chooser, other devices a
    	    		  // pick from external audio; both answer with request 997.
    	    		  if(isSonySmartPhone()){
    	    			  
      				try {noteDir.mkdirs();
      				}
      				catch(Exception eeecd){
      				}
    	    	    Intent intent1 = new Intent(Intent.ACTION_GET_CONTENT);
	 	
    					intent1.setType("audio/*");
    					
    					startActivityForResult(intent1, 997);
    	        	    
    	        }
    	        else {
				try {noteDir.mkdirs();
				}
				catch(Exception eeecd){
				}
	    	    			  
    	         startActivityForResult(new Intent( Intent.ACTION_PICK,
    					 MediaStore.Audio.Media.EXTERNAL_CONTENT_URI), 997);
    	        if (getIntent().hasExtra("widget") || widget_flag.equals("yes")) {
    	     	  widget_flag="yes";	   
    	        }

    			  }}else {
    					Toast.makeText(this, getText(R.string.Please_turn_off_USB_storage).toString() , Toast.LENGTH_LONG).show();}
    	      
    	      break;
    	         }
    		
     case R.id.take_movie: {

   	      if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
   		try {noteDir.mkdirs();
   		}
   		catch(Exception eeecd){
   		}
   		// No EXTRA_OUTPUT is given, so the recorder returns a content URI that request 998 copies.
   		Intent videoCaptureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
   		
   		if (getIntent().hasExtra("widget") || widget_flag.equals("yes")) {
    	     	  widget_flag="yes";
    	    }
   		
   		vvid_catch="none";
   		startActivityForResult(videoCaptureIntent, 998);
       					                   
   	       }
   	       else {
   					Toast.makeText(this, getText(R.string.Please_turn_off_USB_storage).toString() , Toast.LENGTH_LONG).show();
   	   				   	      }
   	      
   	      break;
     }
                    
         case R.id.take_picture: {
        	
             if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){	 
             // The picture's name and file are fixed before launch, so the camera writes straight
             // into the note folder.
             PicFileName = picfile.format(day) + ".jpg";
             out = new File(noteDir, PicFileName);
             uri = Uri.fromFile(out);

  				try {noteDir.mkdirs();
  				}
  				catch(Exception eeecd){
  				}
  				// The orientation at launch becomes take_picture on the relaunch.
  				currOrientation = getResources().getConfiguration().orientation;
             Intent imageCaptureIntent =
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    		if (getIntent().hasExtra("widget") || widget_flag.equals("yes")) {
     	     	  widget_flag="yes";
     	    }
				imageCaptureIntent
				.putExtra(MediaStore.EXTRA_OUTPUT, uri /* Uri OUTPUT filename */);
    		imageCaptureIntent
						.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                    
                 // The result arrives as request 999 with add_picture null, which marks a camera
                 // shot.
                 startActivityForResult(imageCaptureIntent, 999);               
                                       
            }
          else {
        				Toast.makeText(this, getText(R.string.Please_turn_off_USB_storage).toString() , Toast.LENGTH_LONG).show();}
        	
        break;
         }
	    
         case R.id.take_audio: {

             if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
    // The built-in recorder is used on one listed firmware fingerprint or when start1 is "app";
    // otherwise a recorder app is asked for.
    if(Build.FINGERPRINT.matches(".*SGH-I896:2.1-update1.*") || (start1).equals("app")) {

  	        try {
				noteDir.mkdirs();
			} catch (Exception e5) {
				e5.printStackTrace();
			}
    	
    	audio_catch="none";
			
			Intent rec = new Intent(this, AudioRecorder.class);
			
			if (getIntent().hasExtra("widget") || widget_flag.equals("yes")) {
					rec.putExtra("widget", extras.getString("widget"));
				
			}
			
			// fpath is where AudioRecorder writes: the instance's fixed audio name in the note
			// folder.
			rec.putExtra("fpath", outa.toString());
		
			rec.putExtra("pics", "pics");

	    		if ( image_flag !=null){
			    	 if( image_flag.equals("red")){
	    		    	     rec.putExtra("todo", "todo");
	    		    	    
	    		    	    }
	    		    	  else if( image_flag.equals("green")){
	    		    		  rec.putExtra("todo", "done");
	    		    	    	}
	    		    	  else {
	    		    		  rec.putExtra("todo", "none"); 
	    		    	  }
		    		}
		    		else {rec.putExtra("todo", extras.getString("todo"));}

			rec.putExtra("pic_flag", pic_flag);
			rec.putExtra("vid_flag", vid_flag);
			rec.putExtra("aud_flag", aud_flag);
			rec.putExtra("file_flag", file_flag);
			rec.putExtra("spen_flag", spen_flag);
			
			rec.putExtra("record_number", extras.getString("record_number"));
			
			 output1.clearComposingText();
			output1_string = Html.toHtml((SpannableStringBuilder) output1.getText());
			rec.putExtra("edit_text", output1_string.replace("\n", ""));
			
			rec.putExtra("stars_number", Integer.toString(rb1.getNumStars()));
			
			rec.putExtra("date_it", date_it);
			
			if (extras.getString("from").equals("start")) {
	  			rec.putExtra("timestamp_raw", extras.getString("timestamp_raw"));
	  			rec.putExtra("reminder", extras.getString("reminder"));
	  			
	  		}
			if (date_flag) {
				rec.putExtra("timestamp_raw", timestamp_raw);
			}
			rec.putExtra("from", "edit_menu");

			rec.putExtra("file_name", audFileName);

			startActivity(rec);
			lm.removeUpdates(this);
			finish();  
    }
    else{

			Intent intent2 = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);

				 try {
					 try {
						 noteDir.mkdirs();
					 } catch (Exception e2) {
						 e2.printStackTrace();
					 }
					 audio_catch="none";
	    			 // The recorder app answers with request 996.
	    			 startActivityForResult(intent2, 996);

				} catch (Exception e3) {
			          
					// startActivityForResult throws when no app handles the record action; the
					// built-in recorder is used then.
					e3.printStackTrace();
					
					// no sound recorder app available, so use the built-in recorder
					  try {
		    				noteDir.mkdirs();
		    			} catch (Exception e2) {
		    				e2.printStackTrace();
		    			}
						audio_catch="none";
						Intent rec = new Intent(this, AudioRecorder.class);
						
						if (getIntent().hasExtra("widget") || widget_flag.equals("yes")) {
								rec.putExtra("widget", extras.getString("widget"));
							
						}
						
						rec.putExtra("fpath", outa.toString());
					
						rec.putExtra("pics", "pics");

				    		if ( image_flag !=null){
						    	 if( image_flag.equals("red")){
				    		    	     rec.putExtra("todo", "todo");
				    		    	    
				    		    	    }
				    		    	  else if( image_flag.equals("green")){
				    		    		  rec.putExtra("todo", "done");
				    		    	    	}
				    		    	  else {
				    		    		  rec.putExtra("todo", "none"); 
				    		    	  }
					    		}
					    		else {rec.putExtra("todo", extras.getString("todo"));}
						
						rec.putExtra("pic_flag", pic_flag);
						rec.putExtra("vid_flag", vid_flag);
						rec.putExtra("aud_flag", aud_flag);
						rec.putExtra("file_flag", file_flag);
						rec.putExtra("spen_flag", spen_flag);
							
						rec.putExtra("record_number", extras.getString("record_number"));
						
						 output1.clearComposingText();
						output1_string = Html.toHtml((SpannableStringBuilder) output1.getText());
						rec.putExtra("edit_text", output1_string.replace("\n", ""));
						
						rec.putExtra("stars_number", Integer.toString(rb1.getNumStars()));
						
						rec.putExtra("date_it", date_it);
						
						if (extras.getString("from").equals("start")) {
				  			rec.putExtra("timestamp_raw", extras.getString("timestamp_raw"));
				  			rec.putExtra("reminder", extras.getString("reminder"));
				  			
				  		}
						if (date_flag) {
							rec.putExtra("timestamp_raw", timestamp_raw);
						}
					
						rec.putExtra("from", "edit_menu");

						rec.putExtra("file_name", audFileName);

						startActivity(rec);
						lm.removeUpdates(this);
						finish();  
				
			  }
		
     }

             }
             else {
    					Toast.makeText(this, getText(R.string.Please_turn_off_USB_storage).toString() , Toast.LENGTH_LONG).show();
    	   				   	      }  
 
          break;
         }
          
       // Starts a drawing: the drawing editor on devices that pass the checks, otherwise the
       // Feather editor on a blank background.
       case R.id.spen: {

             if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
        	 
            	 if ((Build.BRAND.toLowerCase().contains("samsung"))||(Build.MANUFACTURER.toLowerCase().contains("samsung"))||
            			 (Build.MODEL.toLowerCase().contains("sch-"))||(Build.MODEL.toLowerCase().contains("sgh-"))||
            			 (Build.MODEL.toLowerCase().contains("shv-"))||(Build.MODEL.toLowerCase().contains("shw-"))||
            			 (Build.MODEL.toLowerCase().contains("sph-"))||(Build.MODEL.toLowerCase().contains("yp-"))||
            			 (Build.MODEL.toLowerCase().contains("sc-"))	||(Build.MODEL.toLowerCase().contains("gt-b")) 
            			 ||(Build.MODEL.toLowerCase().contains("gt-i"))||(Build.MODEL.toLowerCase().contains("gt-n"))
            			 ||(Build.MODEL.toLowerCase().contains("gt-p"))||(Build.MODEL.toLowerCase().contains("gt-s"))
            			 	||(Build.MODEL.toLowerCase().contains("nexus s")) || (Build.MODEL.toLowerCase().contains("galaxy nexus"))
            			 ){
            		 
            		 try {
 				noteDir.mkdirs();
 			} catch (Exception e5) {
 			}
 	    		Intent af3 = new Intent(this, SPen_Example_SAMMEditor.class);
 	    		
 	    		if (getIntent().hasExtra("widget") || widget_flag.equals("yes")) {
 	    			af3.putExtra("widget", extras.getString("widget"));
 	    		}
 				af3.putExtra("reminder", "nnn");
 	    		af3.putExtra("pics", "pics");
 			
 		    		if ( image_flag !=null){
 				    	 if( image_flag.equals("red")){
 		    		    	     af3.putExtra("todo", "todo");
 		    		    	    
 		    		    	    }
 		    		    	  else if( image_flag.equals("green")){
 		    		    		  af3.putExtra("todo", "done");
 		    		    	    	}
 		    		    	  else {
 		    		    		  af3.putExtra("todo", "none"); 
 		    		    	  }
 			    		}
 			    		else {af3.putExtra("todo", extras.getString("todo"));}
 		    	
 				af3.putExtra("record_number", extras.getString("record_number"));
 		    		
	    	      output1.clearComposingText();
	  		   output1_string = Html.toHtml((SpannableStringBuilder) output1.getText());
	  		    
	  		   af3.putExtra("edit_text", output1_string.replace("\n", ""));
	  		  
 	    		af3.putExtra("stars_number", Integer.toString(rb1.getNumStars()));  
 	     		    		    
 	    		af3.putExtra("date_it", date_it);
 	    		
 	    		af3.putExtra("category",  category);
 	    		if (extras.getString("from").equals("start")) {
 		  			af3.putExtra("timestamp_raw", extras.getString("timestamp_raw"));
 		  		}
 	    		if (date_flag) {
 	    			af3.putExtra("timestamp_raw", timestamp_raw);
 				}
 	    	
 	    		af3.putExtra("from", "edit");
 	    		af3.putExtra("pic_flag", pic_flag);
 				af3.putExtra("vid_flag", vid_flag);
 				af3.putExtra("aud_flag", aud_flag);
 				af3.putExtra("file_flag", file_flag);
 				af3.putExtra("spen_flag", spen_flag);
 	    	
 	    		startActivity(af3);
 	    		lm.removeUpdates(this);
 	            finish();  
            	 }
            	 else{  	 
            		 
            		 // other devices draw with the Aviary editor on a copy of the blank background image
         		    Intent newIntent = new Intent(this, FeatherActivity.class);
       			try {
       								noteDirAv = new File  (Environment.getExternalStorageDirectory() +
       										"/JournalNotesDemo/notes/");
       						noteDirAv.mkdirs();
       					} catch (Exception e) {
       					}
       			
                       // The blank background is copied from raw resources to notes/abg.jpg, one
                       // file shared by all notes.
                       File dst = new File(noteDirAv, "abg.jpg");
                       InputStream in = getResources().openRawResource(R.raw.abg);
                       OutputStream out = null;
                       try {
       					out = new FileOutputStream(dst);
       				} catch (FileNotFoundException e4) {
       					e4.printStackTrace();
       					// the blank page cannot be written, so the drawing cannot start
       					Toast.makeText(this, getText(R.string.Please_turn_off_USB_storage).toString() , Toast.LENGTH_LONG).show();
       					// break leaves the switch, so no editor is started without the background.
       					break;
       				} 
                       byte[] buf = new byte[1024];
                       int len;
                       try {
       					while ((len = in.read(buf)) > 0) {
       						out.write(buf, 0, len);
       					}
       				} catch (IOException e) {
       					e.printStackTrace();
       				}

                       try {
       					in.close();
       				} catch (IOException e) {
       					e.printStackTrace();
       				}
                       try {
       					out.close();
       				} catch (IOException e) {
       					e.printStackTrace();
       				}

                       newIntent.setData(Uri.fromFile(dst));
     
                       // The drawing is named <stem>.drawing.jpg, which the drawing branch of
                       // onCreate recognizes on the relaunch.
                       PicFileName = picfile.format(day) + ".drawing" + ".jpg";
                      
                       noteDir.mkdirs();
                       currOrientation = getResources().getConfiguration().orientation;
                       outav = new File(noteDir, PicFileName);
                       
                       Uri uriav = Uri.fromFile(outav);
                       
                       newIntent.putExtra("extra-api-key-secret", "YOUR_AVIARY_API_SECRET");

                       newIntent.putExtra("output-quality", 100);
                       newIntent.putExtra("tools-list",  new String[] { "DRAW", "TEXT", "CROP", "ORIENTATION" });

                       newIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriav);
                       newIntent.putExtra("output-format", Bitmap.CompressFormat.JPEG.name());       

                       // Request 888889 relaunches with outav's name.
                       startActivityForResult(newIntent, 888889);
                       break;
            		
            	 }
				
			}
			else {
					Toast.makeText(this, getText(R.string.Please_turn_off_USB_storage).toString() , Toast.LENGTH_LONG).show();
	   				   	      }  

          break;
       }
          
 // Passes the note to ForegroundDispatch and finishes this screen.
 case R.id.nfc: {

		    Intent nfc = new Intent(this, ForegroundDispatch.class);
		
			// The record_number extra carries the value of note_id, the same id used for reminders
			// in rem_minus_it1.
			nfc.putExtra("record_number", Integer.toString(note_id));
			nfc.putExtra ("date_it", date_it );
			
			 output1.clearComposingText();
			 output1_string = Html.toHtml((SpannableStringBuilder) output1.getText());
			nfc.putExtra("nfc_text", output1_string.replace("\n", ""));
			nfc.putExtra ("nfc_from", "edit_screen" );
			
			nfc.putExtra ("date_it", date_it );
			
			nfc.putExtra("stars_number", Integer.toString(rb1.getNumStars()));
	    		
	    		if ( image_flag !=null){
			    	 if( image_flag.equals("red")){
	    		    	     nfc.putExtra("todo", "todo");
	    		    	    }
	    		    	  else if( image_flag.equals("green")){
	    		    		  nfc.putExtra("todo", "done");
	    		    	    	}
	    		    	  else {
	    		    		  nfc.putExtra("todo", "none"); 
	    		    	  }
		    		}
		    		else {nfc.putExtra("todo", extras.getString("todo"));}
	    		
	    	  if (getIntent().hasExtra("widget") || widget_flag.equals("yes")) {
  	    	nfc.putExtra("widget", extras.getString("widget"));	
    	}	
    	    	startActivity(nfc);
	                    
		            finish();
 
          break;
 }
          
          // Asks which formats to append, then waits for one GPS fix; onLocationChanged appends it
          // and dismisses the wait dialog.
          case R.id.gps: {
        	  
        	  // Set before the format dialog, so a recreation while that dialog is open also
        	  // resumes the request.
        	  gps_fired = "yes";
     	
      	     flag_GPS_normal = false;
      	     flag_GPS_minutes = false;
      	     flag_GPS_seconds = false;
      	     flag_GPS_descriptor = false;
     	     
     	try {     	     
    	   	   CharSequence[] formats = new CharSequence[4];
     	   	     formats[0] = getText(R.string.Decimal);
     	   	     formats[1] = getText(R.string.Minutes);
     	   	     formats[2]	= getText(R.string.Seconds);
     	   	    formats[3]	= getText(R.string.Include_Datum);	 
     	   	  boolean [] checked = new boolean [4];
     	   	  // Decimal and labels start checked.
     	   	  checked[0] = true;
    	   	  checked[3] = true;	  
	  				
      		AlertDialog.Builder builder = new AlertDialog.Builder(edit_screen.this);

    	     builder.setTitle(R.string.Add_GPS_Location);

      builder.setMultiChoiceItems(formats, checked, new DialogInterface.OnMultiChoiceClickListener() {

	  @Override

	  public void onClick(DialogInterface dialog, int item, boolean isChecked) {

	  }

      });
	  				
      builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

	  @Override
	  public void onClick(DialogInterface dialog1, int id) {

	        // The flags are read from the list's checked positions when OK is pressed; the empty
	        // choice handler changes nothing.
	        SparseBooleanArray picked = ((AlertDialog) dialog1).getListView().getCheckedItemPositions();
 
                  if (picked.get(0)) {
                flag_GPS_normal = true;
                 }

                  if (picked.get(1)) {
	    flag_GPS_minutes = true;
                }
                  if (picked.get(2)) {
  	    flag_GPS_seconds = true;
                  } 
                  if (picked.get(3)) {
    	    flag_GPS_descriptor = true;
                  } 

	  try{
		// minTime 0 and minDistance 0 ask for every update; the first one is used.
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, edit_screen.this);
	                        }
	
		catch(Exception e){e.printStackTrace();}
	             
	 // Cancelable. Dismissing it, by back or by the fix, runs onDismiss, which stops the updates.
	 dialog = ProgressDialog.show(edit_screen.this,
				getString(R.string.Please_wait) + "...", "..." + getString(R.string.retreiving_GPS_data), true);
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
	     @Override
	     public void onClick(DialogInterface dialog, int id) {
	          dialog.cancel();
	              } });
	     builder.create().show();
    		
     	}
     		catch(Exception d){}

      		break;
          }

    	// Restores the text this screen was opened with; nothing is written until a save or a
    	// pause.
    	case R.id.Discard_text_changes: {
    		
    		try {
    			output1.setText(Html.fromHtml(extras.getString("edit_text")));
    		} catch (Exception e4) {
    			output1.setText(extras.getString("edit_text"));
    			e4.printStackTrace();
    		}
    		if (output1.getText().toString().length() > 2) {
    			output1.setSelection(1);
    		}
    		
    		break;
    	}

    	// Deletes the note after confirmation.
    	case R.id.delete_it: {

		DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
	   	    	   // Widget launches delete here: the row, the note's files, its alarm and its
	   	    	   // notification, then this screen finishes.
	   	    	   if (getIntent().hasExtra("widget") || widget_flag.equals("yes")) {
              	 		 	
	           		 	String[] country_del = new String[1];
	                       country_del[0] = extras.getString("record_number");
	                       
	                       ListStart.deleted(db, country_del[0]);
	                       db.delete("tbl_main", "_id=?",country_del );
	                   	File images = new File(Environment
	                 			.getExternalStorageDirectory()+"/JournalNotesDemo/notes/"+extras.getString("record_number")+"/");
	                 	
	                 	// Deletes each file. images.delete succeeds only once the folder is empty,
	                 	// that is after the last file; subfolders are not emptied.
	                 	File[] imagelist = images.listFiles();
	                 	try{
	                 		mFiles = new String[imagelist.length];
	                 		
	                 		for (int another = 0; another < imagelist.length; another++) {
	                     		mFiles[another] = imagelist[another].getAbsolutePath();
	                     		
	                     		File file = new File(mFiles[another]);
	                     		
		                     		file.delete();
	                     		
	        	            	images.delete();		
	                     	}
	                 	}
	                 	catch(Exception e){}
	                       
	                       // cancelit carries delete_it1 from the launch.
	                       Intent intent = new Intent(edit_screen.this,
									AlarmReceiver.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				       		intent.putExtra("cancelit", extras.getString("delete_it1"));
				       		// FLAG_CANCEL_CURRENT cancels an existing PendingIntent with the same
				       		// receiver and request code, and am.cancel removes alarms that match
				       		// it.
				       		PendingIntent sender = PendingIntent.getBroadcast(edit_screen.this,
				       		  Integer.parseInt(extras.getString("record_number")),intent,PendingIntent.FLAG_CANCEL_CURRENT);
				       		AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
								am.cancel(sender);
								NotificationManager manager = (NotificationManager) getBaseContext()
					                    .getSystemService(Context.NOTIFICATION_SERVICE);
								
					 	// The notification id is the record number, the same value used as the
					 	// alarm request code.
					 	manager.cancel(Integer.parseInt(extras.getString("record_number")));
	         
	                       finish();
		  	    	    
	   	    	   } else {
	   	    		   
	   	    		   // the main screen deletes the note
	   	    		   Intent k = new Intent(edit_screen.this, DBAdapterTest.class);
	   	    		   // Other launches hand the id to DBAdapterTest under delete_it1.
	   	    		   k.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	   	    		   k.putExtra("delete_it1", extras.getString("record_number"));     
	   	    		   k.putExtra("blank", "blank");
	   	    		   startActivity(k);
	   	    		   finish();
	   	    	   }
			}
		}; 
			
		DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener() {
		 @Override
		 public void onClick(DialogInterface arg0, int arg1) {
			//do nothing 
		           }
		};
		
			new AlertDialog.Builder(this).setTitle(getString(R.string.Confirm_delete_note) + ":").setPositiveButton(R.string.Delete, okButtonListener)
			.setNegativeButton(R.string.Cancel, cancelButtonListener).show();

			break;
    	}

    	// Moves the rating up: 1 to 2, 2 to 3, and 5 to 1; 3 stays.
    	case R.id.star_it: {
    		          
    				switch(rb1.getNumStars()){
    		        case 1: rb1.setNumStars(2);
    		        rb1.setVisibility(View.VISIBLE);
    		            break;

    		        case 2: rb1.setNumStars(3);
    		        rb1.setVisibility(View.VISIBLE);
    		        	break;
    		        	
    		        case 5: rb1.setNumStars(1);
    		        rb1.setVisibility(View.VISIBLE);
    		        	break;
    		        
    		        default: break;
				}
        		
    		break; 
    	}
        	
    	case R.id.del_todo: {

              todo.setVisibility(View.GONE);
              
              image_flag = "none";
              
              ContentValues cupdateCountry1 = new ContentValues();
              
              cupdateCountry1.put ("todo", "none");
              
              SimpleDateFormat format_edit = new SimpleDateFormat("yyyyMMddHHmmss");
    		Date testDate = new Date();
    		String newDate = format_edit.format(testDate);
	    	cupdateCountry1.put ("edit_time",  newDate);
              
              db.update("tbl_main", cupdateCountry1,
                          "_id=?", new String[] { extras.getString("record_number") });
          	
    		break; 
    	}
     	
         	// Moves the rating down: 3 to 2, 2 to 1, and 1 to 5.
         	case R.id.star_minus_it1: {
    			
    		        	switch(rb1.getNumStars()){
    		        case 1: rb1.setNumStars(5);
    		        rb1.setVisibility(-1);
    		            break;

    		        case 2: rb1.setNumStars(1);
    		        rb1.setVisibility(View.VISIBLE);
    		        	break;
    		        	
    		        case 3: rb1.setNumStars(2);
    		        rb1.setVisibility(View.VISIBLE);
    		        	break;
    		        
    		        default: break;
    		        	}
		
    		break;	
         	}
    		
    	case R.id.add_todo: {
    		
        todo.setImageResource(R.drawable.check_red_big);
		    		todo.setVisibility(View.VISIBLE);
		    		
		    		image_flag = "red";
		    		
		    		ContentValues updateCountry2 = new ContentValues();
		    		updateCountry2.put ("todo", "todo");
		    		
		    		SimpleDateFormat format_edit1 = new SimpleDateFormat("yyyyMMddHHmmss");
		    		Date testDate1 = new Date();
		    		String newDate1 = format_edit1.format(testDate1);
        	updateCountry2.put ("edit_time",  newDate1);
		              
	            db.update("tbl_main", updateCountry2,
                          "_id=?", new String[] { extras.getString("record_number") });
    		
    		break; 
    	}
    		
    	// Removes the reminder: cancels its notification and alarm, and writes nnn to the row and
    	// to extras.
    	case R.id.rem_minus_it1: {

    		// no makes the saves and hand-offs write nnn.
    		rem_flag1="no";
    		rem_text.setVisibility(-1);
    		// cancel any current alerts
    		
			String ns = Context.NOTIFICATION_SERVICE;
			 NotificationManager manager = (NotificationManager) getSystemService(ns);
			
			 	// note_id serves as both the notification id and the alarm request code here. It
			 	// must be set before this runs, because unboxing a null Integer throws.
			 	manager.cancel((int)(note_id));
			 	
			 	  intent1 = new Intent(edit_screen.this, AlarmReceiver.class);
			 		intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			 	 	
			 	 	// keyName2 is an Integer here and a String when the alarm is set, but
			 	 	// PendingIntent matching ignores extras, so this still matches the alarm set
			 	 	// for note_id.
			 	 	intent1.putExtra("keyName2", note_id);
			 	 	
			 	 intent1.putExtra("date_it", date_it);
 	    	       
 	    	         output1.clearComposingText();
 	    	         SpannableStringBuilder spanStr = (SpannableStringBuilder)output1.getText();
 	    				 output1_string = Html.toHtml(spanStr);
 	    			 	
 	    		   intent1.putExtra ("keyName1", Html.toHtml(spanStr).replace("\n", ""));
 	    		  
	   	    	    intent1.putExtra("stars_number", Integer.toString(rb1.getNumStars()));  
	                
	                PendingIntent sender = PendingIntent.getBroadcast(edit_screen.this,
	                  (int) note_id,intent1,PendingIntent.FLAG_UPDATE_CURRENT);
				AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
					am.cancel(sender);
		
					ContentValues updateCountry9 = new ContentValues();
		    		
		    		SimpleDateFormat format_edit5 = new SimpleDateFormat("yyyyMMddHHmmss");
		    		Date testDate5 = new Date();
		    		String newDate5 = format_edit5.format(testDate5);
	    	updateCountry9.put ("edit_time",  newDate5);
	   
					updateCountry9.put ("extra1", "nnn");
					extras.putString("reminder", "nnn");
	    		
			 	db.update("tbl_main", updateCountry9,
              "_id=?", new String[] { extras.getString("record_number") });
				
    		break; 
    	}
    		
    	case R.id.rem_it: {

    		// Captures the current date and time into the rm* fields before the reminder date
    		// dialog is shown.
    		final Calendar rc = Calendar.getInstance();
    	    	rmYear = rc.get(Calendar.YEAR);
    	    	rmMonth = rc.get(Calendar.MONTH);
    	    	rmDay = rc.get(Calendar.DAY_OF_MONTH);
    	    	rmHour  = rc.get(Calendar.HOUR_OF_DAY);
    	    	rmMinute = rc.get(Calendar.MINUTE);
    	    showDialog(rDATE_DIALOG_ID);	
    		
    		break;   
    	}
    		
    	// Saves and leaves. Widget, widget-flagged and shared-locked launches write the row here;
    	// others send the note to the list screen chosen by start.
    	case R.id.save_it: {
    		boolean from_notifications = getIntent().hasExtra("flag_shared_locked");
    		if (getIntent().hasExtra("widget") || widget_flag.equals("yes") || from_notifications) {
    	     	  
    	     	ContentValues cupdateCountry9 = new ContentValues();
    		 	SimpleDateFormat format_edit3 = new SimpleDateFormat("yyyyMMddHHmmss");
    		 	Date testDate2 = new Date();
    		 	String newDate2 = format_edit3.format(testDate2);
    	    	cupdateCountry9.put ("edit_time",  newDate2);
    	    	
    	    	if (pic_flag.equals("picture")){
    	    	  cupdateCountry9.put ("picture",  pic_flag);
    	    	}	
    	    	if (vid_flag.equals("video")){
    	      	  cupdateCountry9.put ("video", vid_flag );
    	    	}	
    	    	if (aud_flag.equals("audio")){
    	    	  cupdateCountry9.put ("audio",  aud_flag);
    	    	}	
    	    	if (file_flag.equals("file")){
    	      	  cupdateCountry9.put ("files",  file_flag);
    	    	}
    	    	if (spen_flag.equals("spen")){
    	       	  cupdateCountry9.put ("extra3", spen_flag);
    	    	}
  						 				  					  						
    	    	cupdateCountry9.put ("todo", extras.getString("todo"));
    	    	if ( image_flag !=null){
  					    	 if( image_flag.equals("red")){
  					    	cupdateCountry9.put ("todo", "todo");
  					    	    
  					    	}
  					    	
  					    	 else if( image_flag.equals("green")){
  					    	cupdateCountry9.put ("todo", "done");
  					    	    
  					    	}
  					    	else{ cupdateCountry9.put ("todo", "none");
  			 	    	      	    }   
  					    	}
  					    else{cupdateCountry9.put ("todo", extras.getString("todo"));}
	  				 
	  				output1.clearComposingText();
	  				 output1_string = Html.toHtml((SpannableStringBuilder) output1.getText());
	  	    		cupdateCountry9.put ("country_name", output1_string.replace("\n", ""));
	  	    		
	  	    		String in = " ";
	  	 		    
	  	    		String bcd = getString(R.string.text_new_note) + in;
	  				
	  				cupdateCountry9.put("plain_text", output1.getText().toString());
	  				
	  				cupdateCountry9.put ("timestamp", date_it.replace(bcd, ""));
	  				
	  				if (rem_flag1.equals("yes")) {
	  					cupdateCountry9.put ("extra1", rem_text.getText().toString() + delimiter + remtime);
	  				}
	  				if (rem_flag1.equals("no")) {
	  					cupdateCountry9.put ("extra1",  "nnn");
	  				}
	  				// Same override order as the shortcut save: the reminder in extras (incoming, or
	  				// set or cleared here) is stored, and a date picked here replaces the incoming
	  				// timestamp_raw.
	  				if (extras.getString("from").equals("start")) {
	  	  				cupdateCountry9.put ("timestamp_raw", extras.getString("timestamp_raw"));	
	  	  				cupdateCountry9.put ("extra1",  extras.getString("reminder"));
	  	  			}
	  				if (extras.getString("from").equals("edit_menu")) {
	  	  				cupdateCountry9.put ("timestamp_raw", extras.getString("timestamp_raw"));	
	  	  				cupdateCountry9.put ("extra1",  extras.getString("reminder"));
	  	  			}
	  				if (date_flag) {
	  					// Stored as an int; yyyyMMdd fits.
	  					cupdateCountry9.put ("timestamp_raw", Integer.parseInt(timestamp_raw));
	  				}
	  	    		cupdateCountry9.put ("num_stars", Integer.toString(rb1.getNumStars()));
	  	    		
	  	            db.update("tbl_main", cupdateCountry9,
	  	                        "_id=?", new String[] { extras.getString("record_number") });

	  	            lm.removeUpdates(this);
	                finish();
    	      
    	      }
    	      else {
    	    	  
    	    	  // the screen that was opened before decides which activity receives the note
    	    	  Class<?> target;
    	    	  if (start.equals("todo")) {
    	    		  target = Todo.class;
    	    	  } else if (start.equals("calendar")) {
    	    		  target = CalendarActivity.class;
    	    	  } else if (start.equals("tablet")) {
    	    		  target = tablet.class;
    	    	  } else {
    	    		  target = DBAdapterTest.class;
    	    	  }
    	    	  
    	    	  Intent iii = new Intent(this, target);
    	    	  iii.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	    	  iii.putExtra("pic_flag", pic_flag);
    	    	  iii.putExtra("vid_flag", vid_flag);
    	    	  iii.putExtra("aud_flag", aud_flag);
    	    	  iii.putExtra("file_flag", file_flag);
    	    	  iii.putExtra("spen_flag", spen_flag);
    	    	  
    	    	  if ( image_flag !=null){
    	    		  if( image_flag.equals("red")){
    	    			  iii.putExtra("todo", "todo");
    	    		  }
    	    		  else if( image_flag.equals("green")){
    	    			  iii.putExtra("todo", "done");
    	    		  }
    	    		  else{ iii.putExtra("todo", "none");}
    	    	  }
    	    	  else{iii.putExtra("todo", extras.getString("todo"));}
    	    	  
    	    	  if (rem_flag1.equals("yes")) {
    	    		  iii.putExtra("rem", rem_text.getText().toString() + delimiter + remtime);
    	    	  }
    	    	  if (rem_flag1.equals("no")) {
    	    		  iii.putExtra("rem", "nnn");
    	    	  }
    	    	  if (extras.getString("from").equals("start")) {
    	    		  iii.putExtra("raw_date", extras.getString("timestamp_raw"));
    	    		  iii.putExtra("reminder", extras.getString("reminder"));
    	    	  }
    	    	  output1.clearComposingText();
    	    	  output1_string = Html.toHtml((SpannableStringBuilder) output1.getText());
    	    	  iii.putExtra("update_it", output1_string.replace("\n", ""));
    	    	  iii.putExtra("record_number", extras.getString("record_number"));
    	    	  iii.putExtra("compare_date", date_it);
    	    	  if (extras.getString("from").equals("edit_menu")) {
    	    		  iii.putExtra("raw_date", extras.getString("timestamp_raw"));
    	    		  iii.putExtra("reminder", extras.getString("reminder"));
    	    	  }
    	    	  if (date_flag) {
    	    		  iii.putExtra("raw_date", timestamp_raw);
    	    	  }
    	    	  iii.putExtra("stars_number", Integer.toString(rb1.getNumStars()));
    	    	  iii.putExtra("from", "edit");
    	    	  iii.putExtra("blank", "blank");
    	    	  startActivityForResult(iii, 0);
    	    	  Toast.makeText(this, R.string.Note_saved, Toast.LENGTH_SHORT).show();
    	    	  lm.removeUpdates(this);
    	    	  finish();
    	      
    	      }
    		
    		break;
    	}
    		
    	// Opens search. This screen stays; only the GPS updates stop.
    	case R.id.search: {
    	
    		Intent jj = new Intent(this, search_screen.class);
			
    		jj.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		startActivity(jj);
    		
 		lm.removeUpdates(this);
    	
    		break;
    	}
        	
         		case R.id.options: {
    		
    			Intent kk = new Intent(this, options.class);
    			kk.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			startActivity(kk);
    			
			lm.removeUpdates(this);
    		
            break;
         		}

  		case R.id.todo_go: {
  		
  			Intent td = new Intent(this, Todo.class);
  			td.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  			td.putExtra("todo_go", "go");
  			td.putExtra("blank", "blank");			
  			startActivityForResult(td, 0);
  			lm.removeUpdates(this);

  		            break;
  		}
                       
              	case R.id.close_it: {
    		
    			Intent jjj = new Intent(this, DBAdapterTest.class);
    			jjj.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			jjj.putExtra("blank", "blank");
    			startActivity(jjj);
       		lm.removeUpdates(this);
    		
            break;
              	}

              	default:
              		break;
    }    
    
    return true;

}

	// append the current gps reading to the note text
	public void onLocationChanged(Location location) {
		// All four forms are computed from the one fix, and the flags pick which of them are
		// appended.
		String latitude_minutes = Location.convert(location.getLatitude(),
				Location.FORMAT_MINUTES);
		String latitude_seconds = Location.convert(location.getLatitude(),
				Location.FORMAT_SECONDS);
		String longitude_minutes = Location.convert(location.getLongitude(),
				Location.FORMAT_MINUTES);
		String longitude_seconds = Location.convert(location.getLongitude(),
				Location.FORMAT_SECONDS);

		latitude = String.valueOf(location.getLatitude());
		longitude = String.valueOf(location.getLongitude());
		output1.clearComposingText();

		SpannableStringBuilder spanStr = (SpannableStringBuilder) output1
				.getText();
		output1_string = Html.toHtml(spanStr);

		// Appended after the HTML of the current text, with each chosen format adding one line
		// ended by <br>. Example with decimal and labels: the latitude label, 48.1, the longitude
		// label, 11.5, then <br>.
		String temp = output1_string.replace("\n", "");

		try {

			if ((flag_GPS_descriptor) && (flag_GPS_normal)) {
				temp += getString(R.string.GPS_latitude) + ": ";
			}

			if (flag_GPS_normal) {
				temp += latitude;
			}
			if ((flag_GPS_descriptor) && (flag_GPS_normal)) {
				temp += ", " + getString(R.string.GPS_longitude)
						+ ": ";
			} else if (flag_GPS_normal) {
				temp += ", ";
			}
			if (flag_GPS_normal) {
				temp += longitude + "<br>";
			}

			if ((flag_GPS_descriptor) && (flag_GPS_minutes)) {
				temp += getString(R.string.GPS_latitude_minutes)
						+ ": ";
			}

			if (flag_GPS_minutes) {
				temp += latitude_minutes;
			}
			if ((flag_GPS_descriptor) && (flag_GPS_minutes)) {
				temp += ", "
						+ getString(R.string.GPS_longitude_minutes) + ": ";
			} else if (flag_GPS_minutes) {
				temp += ", ";
			}
			if (flag_GPS_minutes) {
				temp += longitude_minutes + "<br>";
			}

			if ((flag_GPS_descriptor) && (flag_GPS_seconds)) {
				temp += getString(R.string.GPS_latitude_seconds)
						+ ": ";
			}
			if (flag_GPS_seconds) {
				temp += latitude_seconds;
			}
			if ((flag_GPS_descriptor) && (flag_GPS_seconds)) {
				temp += ", "
						+ getString(R.string.GPS_longitude_seconds) + ": ";
			} else if (flag_GPS_seconds) {
				temp += ", ";
			}
			if (flag_GPS_seconds) {
				temp += longitude_seconds + "<br>";
			}
			// Parsing the HTML back restores the text with its spans plus the new lines.
			output1.setText(Html.fromHtml(temp));
		} catch (Exception e) {

			// If that fails, the same lines are added with newlines and set as plain text.
			if ((flag_GPS_descriptor) && (flag_GPS_normal)) {
				temp += getString(R.string.GPS_latitude) + ": ";
			}

			if (flag_GPS_normal) {
				temp += latitude;
			}
			if ((flag_GPS_descriptor) && (flag_GPS_normal)) {
				temp += ", " + getString(R.string.GPS_longitude)
						+ ": ";
			} else if (flag_GPS_normal) {
				temp += ", ";
			}
			if (flag_GPS_normal) {
				temp += longitude + "\n";
			}
			if ((flag_GPS_descriptor) && (flag_GPS_minutes)) {
				temp += getString(R.string.GPS_latitude_minutes)
						+ ": ";
			}

			if (flag_GPS_minutes) {
				temp += latitude_minutes;
			}
			if ((flag_GPS_descriptor) && (flag_GPS_minutes)) {
				temp += ", "
						+ getString(R.string.GPS_longitude_minutes) + ": ";
			} else if (flag_GPS_minutes) {
				temp += ", ";
			}
			if (flag_GPS_minutes) {
				temp += longitude_minutes + "\n";
			}
			if ((flag_GPS_descriptor) && (flag_GPS_seconds)) {
				temp += getString(R.string.GPS_latitude_seconds)
						+ ": ";
			}
			if (flag_GPS_seconds) {
				temp += latitude_seconds;
			}
			if ((flag_GPS_descriptor) && (flag_GPS_seconds)) {
				temp += ", "
						+ getString(R.string.GPS_longitude_seconds) + ": ";
			} else if (flag_GPS_seconds) {
				temp += ", ";
			}
			if (flag_GPS_seconds) {
				temp += longitude_seconds + "\n";
			}
			output1.setText(temp);
			e.printStackTrace();
		}

		// One fix is enough: the updates stop and the dialog closes, and its dismiss listener
		// stops them again.
		gps_fired = "no";
		lm.removeUpdates(this);
		dialog.dismiss();
	}

	public void onProviderDisabled(String provider) {
		CharSequence user_message2 = getString(R.string.GPS_disabled_in_settings)
				+ provider;
		int duration2 = Toast.LENGTH_LONG;
		Toast toast = Toast.makeText(this, user_message2, duration2);
		toast.show();
	}

	public void onProviderEnabled(String provider) {
		CharSequence user_message2 = getString(R.string.GPS_enabled_in_settings)
				+ provider;
		int duration2 = Toast.LENGTH_LONG;
		Toast toast = Toast.makeText(this, user_message2, duration2);
		toast.show();
	}

	/**
	 * Shows the provider and the numeric status in a toast on every status change.
	 */
	public void onStatusChanged(String provider, int status, Bundle extras) {
		CharSequence user_message = getString(R.string.GPS_status_changed_to)
				+ provider + " [" + status + "]";
		int duration = Toast.LENGTH_LONG;

		Toast toast = Toast.makeText(this, user_message, duration);
		toast.show();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putString("gps", gps_fired);
		savedInstanceState.putString("PicFileName_fired", PicFileName);
		savedInstanceState.putString("TextView_Main", TextView_Main.getText().toString());
		savedInstanceState.putString("date_it", date_it);
		// timestamp_raw and date_flag are saved only when a date was picked; otherwise restoring
		// reads false.
		if (date_flag == true) {
			savedInstanceState.putString("timestamp_raw", timestamp_raw);
			savedInstanceState.putBoolean("date_flag", date_flag);
		}
		savedInstanceState.putString("rem_text", rem_text.getText().toString());
		savedInstanceState.putString("set_reminder", set_reminder);
		savedInstanceState.putString("delimiter", delimiter);
		savedInstanceState.putString("remtime", remtime);
		savedInstanceState.putInt("count_stars", rb1.getNumStars());
		savedInstanceState.putString("image_flag", image_flag);
		savedInstanceState.putString("widget_flag", widget_flag);
		savedInstanceState.putInt("currOrientation", currOrientation);

		// Location updates are stopped while the activity is torn down or left. Restore, or
		// onResume when the activity was kept, asks for them again if gps_fired was "yes".
		lm.removeUpdates(this);

		super.onSaveInstanceState(savedInstanceState);

	}

	public void cancelGPS()
	{
		gps_fired = "no";
		lm.removeUpdates(this);
	}

	/**
	 * Runs after onCreate has rebuilt the screen from the launch extras, and puts back what the
	 * user changed since.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		final String gps_state = savedInstanceState.getString("gps");
		PicFileName = savedInstanceState.getString("PicFileName_fired");
		rem_text.setText(savedInstanceState.getString("rem_text"));
		set_reminder = savedInstanceState.getString("set_reminder");
		delimiter = savedInstanceState.getString("delimiter");
		remtime = savedInstanceState.getString("remtime");
		TextView_Main.setText(savedInstanceState.getString("TextView_Main"));
		date_it = savedInstanceState.getString("date_it");
		date_flag = savedInstanceState.getBoolean("date_flag");
		if (date_flag == true) {
			timestamp_raw = savedInstanceState.getString("timestamp_raw");
		}
		widget_flag = savedInstanceState.getString("widget_flag");
		currOrientation = savedInstanceState.getInt("currOrientation");
		rb1.setNumStars(savedInstanceState.getInt("count_stars"));
		// Only counts 1 to 3 make the bar visible again; for 5, what onCreate set stays.
		if ((savedInstanceState.getInt("count_stars") != 0)
				&& (savedInstanceState.getInt("count_stars") < 4)) {
			rb1.setVisibility(View.VISIBLE);
		}
		image_flag = savedInstanceState.getString("image_flag");
		if (image_flag == null) {
			todo.setVisibility(View.GONE);
		} else if (image_flag.equals("red")) {
			todo.setImageResource(R.drawable.check_red_big);
			todo.setVisibility(View.VISIBLE);
		} else if (image_flag.equals("green")) {
			todo.setImageResource(R.drawable.check_green_big);
			todo.setVisibility(View.VISIBLE);
		} else {
			todo.setVisibility(View.GONE);
		}

		// resume a gps request that was running before the restart
		if (gps_state.equals("yes")) {
			// A pending GPS request is asked for again, with a fresh wait dialog.
			gps_fired = "yes";
			try {
				lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
						this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			dialog = ProgressDialog.show(
					edit_screen.this,
					getString(R.string.Please_wait) + "...",
					"..." + getString(R.string.retreiving_GPS_data),
					true);

			dialog.setCancelable(true);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
					gps_fired = "no";
					cancelGPS();
				}

			});

		}
	}

	/**
	 * Builds the four pickers. Managed dialogs are created once per id and reused, so the values
	 * passed here apply the first time each one is shown. Returns null when date_it cannot be
	 * parsed.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Date dtt = null;

		switch (id) {
		case DATE_DIALOG_ID:
			try {
				dtt = new Date();
				try {

					// The date is parsed from the date_it extra, not the field, so the picker
					// opens at the date the screen was launched with; the English pattern is the
					// fallback for other month names.
					SimpleDateFormat format_ins = new SimpleDateFormat(
							"yyyy, MMM dd, h:mm a", Locale.getDefault());
					dtt = format_ins.parse(extras
							.getString("date_it"));

				} catch (Exception e) {

					// fall back to English month names
					SimpleDateFormat format_ins = new SimpleDateFormat(
							"yyyy, MMM dd, h:mm a", Locale.ENGLISH);
					dtt = format_ins.parse(extras
							.getString("date_it"));

					e.printStackTrace();
				}

				Log.w("dateeeeeeeeeeeeeeeeeeeeeeee", extras
						.getString("date_it"));
				Calendar c = Calendar.getInstance();
				c.setTime(dtt);
				int nYear = c.get(Calendar.YEAR);
				int nMonth = c.get(Calendar.MONTH);
				int nDay = c.get(Calendar.DAY_OF_MONTH);

				return new DatePickerDialog(this,
						mDateSetListener, nYear, nMonth, nDay);

			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		case TIME_DIALOG_ID:
			try {
				dtt = new Date();
				try {

					SimpleDateFormat format_ins = new SimpleDateFormat(
							"yyyy, MMM dd, h:mm a", Locale.getDefault());
					dtt = format_ins.parse(extras
							.getString("date_it"));

				} catch (Exception e) {

					// fall back to English month names
					SimpleDateFormat format_ins = new SimpleDateFormat(
							"yyyy, MMM dd, h:mm a", Locale.ENGLISH);
					dtt = format_ins.parse(extras
							.getString("date_it"));

					e.printStackTrace();
				}

				Calendar ct = Calendar.getInstance();
				ct.setTime(dtt);
				int ntHour = ct.get(Calendar.HOUR_OF_DAY);
				int ntMinute = ct.get(Calendar.MINUTE);

				// false gives a 12-hour picker.
				return new TimePickerDialog(this,
						mTimeSetListener, ntHour, ntMinute, false);

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case rDATE_DIALOG_ID:
			try {
				// Opens at the rm* values that rem_it set.
				return new DatePickerDialog(this,
						rmDateSetListener, rmYear, rmMonth, rmDay);

			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		case rTIME_DIALOG_ID:
			try {
				return new TimePickerDialog(this,
						rmTimeSetListener, rmHour, rmMinute, false);

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
		}

		return null;

	}

	/**
	 * Example: rmMonth 11 and rmDay 3 give " 12-3-" followed by the year and a space; Calendar
	 * months count from 0.
	 */
	private void rupdateDisplay() {

		rem_date = " " + (rmMonth + 1) + "-" + rmDay + "-" + rmYear + " ";
	}

	private void rupdateDisplay1() {

		rem_time = pad(rmHour) + ":" + pad(rmMinute);
	}

	/**
	 * Zero-pads to two digits: 7 gives 07 and 12 stays 12, so hour 9 and minute 5 make rem_time
	 * 09:05.
	 */
	private static String pad(int number) {
		if (number >= 10) {
			return String.valueOf(number);
		} else {
			return "0" + String.valueOf(number);
		}

	}

	/**
	 * Applies a picked note date: writes unixtime and edit_time to the row at once, shows the
	 * short form, and sets date_it and timestamp_raw for the later saves.
	 */
	private void updateDisplay() {

		Calendar cl = Calendar.getInstance();
		// set leaves the current seconds and milliseconds in place, so unixtime keeps them.
		cl.set(mYear, mMonth, mDay, mHour, mMinute);
		long cll = cl.getTimeInMillis();
		newdate = new Date(cll);

		timestamp_raw = formatter_raw.format(newdate);

		date_it = formatter1.format(newdate);

		TextView_Main.setText(formatter1.format(newdate));

		String dtStart = formatter1.format(newdate);
		SimpleDateFormat format_in = new SimpleDateFormat(
				"yyyy, MMM dd, h:mm a");

		SimpleDateFormat format_out_en = new SimpleDateFormat(
				"EE d MMM/yy-h:mm a");

		SimpleDateFormat format_out_de = new SimpleDateFormat(
				"EE d MMM/yy-H:mm");

		try {
			Date date = format_in.parse(dtStart);
			if (pm.equals("pm")) {
				String date_out = format_out_en.format(date);

				TextView_Main.setText(date_out);
				date_it = date_out;

			} else {
				String date_out = format_out_de.format(date);

				TextView_Main.setText(date_out);
				date_it = date_out;

			}

		} catch (ParseException e) {
			e.printStackTrace();
			TextView_Main.setText(formatter1.format(newdate));
			date_it = formatter1.format(newdate);
		}

		// date_it ends in the long pattern whatever the display branch set, because the saves
		// store it as timestamp and onCreate parses that pattern.
		date_it = formatter1.format(newdate);
		
		ContentValues values = new ContentValues();
		values.put("unixtime", cll);
		SimpleDateFormat format_edit = new SimpleDateFormat("yyyyMMddHHmmss");
		values.put("edit_time", format_edit.format(new Date()));
		db.update("tbl_main", values, "_id=?",new String[]{(extras
				.getString("record_number"))});

		// From now on, saves write this timestamp_raw.
		date_flag = true;

	}

	/**
	 * Back saves and leaves. Widget and shared-locked launches write the row directly with the
	 * same puts as save_it; others send the note to the screen chosen by start with request 111.
	 * Other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)   { 
		if ((keyCode == KeyEvent.KEYCODE_BACK)){ 
			
			if (getIntent().hasExtra("widget") || widget_flag.equals("yes") || getIntent().hasExtra("flag_shared_locked")){
				//save the note directly without notifying user
				ContentValues values_widget = new ContentValues();
				// HH is the 24-hour field, so 15:04:05 is written as 150405.
				SimpleDateFormat format1_widget = new SimpleDateFormat("yyyyMMddHHmmss");
				String date_widget = format1_widget.format(new Date());
				values_widget.put("edit_time",date_widget);
				if (pic_flag.equals("picture")){
					values_widget.put("picture",pic_flag);
				}
				if (vid_flag.equals("video")){
					values_widget.put("video",vid_flag);
				}
				if (aud_flag.equals("audio")){
					values_widget.put("audio",aud_flag);
				}
				if (file_flag.equals("file")){
					values_widget.put("files",file_flag);
				}
				if (spen_flag.equals("spen")){
	  				values_widget.put("extra3",spen_flag);			 
	  			}
				values_widget.put("todo",extras.getString("todo"));
				if (image_flag != null){
					if (image_flag.equals("red")){
						values_widget.put("todo", "todo");
					}
					else if (image_flag.equals("green")){
						values_widget.put("todo", "done");
					}
							
					else {
						values_widget.put("todo", "none");	
					}
				}
				else{
					values_widget.put("todo",extras.getString("todo"));
				}
				output1.clearComposingText();
				SpannableStringBuilder spanStr_widget = (SpannableStringBuilder) output1.getText();
				output1_string = Html.toHtml(spanStr_widget);
				values_widget.put("country_name",output1_string.replace("\n", ""));
				values_widget.put("plain_text",output1.getText().toString());
				
				String New_note_plus_space = getString(R.string.text_new_note) + " ";

				values_widget.put("timestamp",date_it.replace(New_note_plus_space,""));
				
				if (rem_flag1.equals("yes")){
					values_widget.put("extra1",rem_text.getText().toString() + delimiter+ remtime);
				}
				if (rem_flag1.equals("no")){
					values_widget.put("extra1","nnn");
				}
				// The order here matters because later puts replace earlier ones. For notes opened
				// from start or edit_menu, the reminder in extras (passed in, or set or cleared
				// here) replaces the extra1 set just above. A date picked on this screen
				// (date_flag) replaces timestamp_raw last.
				if (extras.getString("from").equals("start")){
					values_widget.put("timestamp_raw",extras.getString("timestamp_raw"));
					values_widget.put("extra1",extras.getString("reminder"));
				}
				if (extras.getString("from").equals("edit_menu")){
					values_widget.put("timestamp_raw",extras.getString("timestamp_raw"));
					values_widget.put("extra1",extras.getString("reminder"));
				}
				if (date_flag) {
					values_widget.put("timestamp_raw",Integer.parseInt(timestamp_raw));
				}

				values_widget.put("num_stars",Integer.toString(rb1.getNumStars()));
				db.update("tbl_main", values_widget, "_id=?", new String[] { extras.getString("record_number")});
			
				
				lm.removeUpdates(this);
				finish();
				
			}
			else if (start.equals("todo")){
		    	Intent r1=new Intent(edit_screen.this, Todo.class ); 
		    	
		    	r1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 	
		    	r1.putExtra("pic_flag", pic_flag);				    		
		    	r1.putExtra("vid_flag", vid_flag);
		    	r1.putExtra("aud_flag", aud_flag);
		    	r1.putExtra("file_flag", file_flag);
		    	r1.putExtra("spen_flag", spen_flag);
		    	if (image_flag != null){
		    		if (image_flag.equals("red")){
		    			r1.putExtra("todo", "todo");
		    		}
		    		else if (image_flag.equals("green")){
		    			r1.putExtra("todo", "done");
		    		}
									
		    		else {
		    			r1.putExtra("todo", "none");	 
		    		}
		    	}
		    	else{
		    		r1.putExtra("todo", extras.getString("todo"));
		    	}
				if (rem_flag1.equals("yes")){
					r1.putExtra("rem", rem_text.getText().toString() + delimiter+ remtime);
				}
				if (rem_flag1.equals("no")){
					r1.putExtra("rem", "nnn");
				}	
				if (extras.getString("from").equals("start")){
					r1.putExtra("raw_date",extras.getString("timestamp_raw"));
					r1.putExtra("reminder", extras.getString("reminder"));
				}
				output1.clearComposingText();
				SpannableStringBuilder spanStr_intent = (SpannableStringBuilder) output1.getText();
				output1_string = Html.toHtml(spanStr_intent);
				r1.putExtra("update_it", output1_string.replace("\n", ""));	
				r1.putExtra("record_number", extras.getString("record_number"));
				r1.putExtra("compare_date", date_it);
				if (extras.getString("from").equals("edit_menu")){
					r1.putExtra("raw_date",extras.getString("timestamp_raw"));
					r1.putExtra("reminder", extras.getString("reminder"));
				}
				if (date_flag) {
					r1.putExtra("raw_date",timestamp_raw);
				}
				r1.putExtra("stars_number", Integer.toString(rb1.getNumStars()));
				r1.putExtra("from", "edit");
				r1.putExtra("blank", "blank");
				// Started for a result with code 111, though this screen finishes next.
				startActivityForResult(r1, 111);
				Toast.makeText(this, R.string.Note_saved, Toast.LENGTH_SHORT).show();
				lm.removeUpdates(this);
				finish();
			}
			else if (start.equals("calendar")){
		    	Intent r1=new Intent(edit_screen.this, CalendarActivity.class ); 
		    	
		    	r1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 	
		    	r1.putExtra("pic_flag", pic_flag);				    		
		    	r1.putExtra("vid_flag", vid_flag);
		    	r1.putExtra("aud_flag", aud_flag);
		    	r1.putExtra("file_flag", file_flag);
		    	r1.putExtra("spen_flag", spen_flag);
		    	if (image_flag != null){
		    		if (image_flag.equals("red")){
		    			r1.putExtra("todo", "todo");
		    		}
		    		else if (image_flag.equals("green")){
		    			r1.putExtra("todo", "done");
		    		}
									
		    		else {
		    			r1.putExtra("todo", "none");	 
		    		}
		    	}
		    	else{
		    		r1.putExtra("todo", extras.getString("todo"));
		    	}
				if (rem_flag1.equals("yes")){
					r1.putExtra("rem", rem_text.getText().toString() + delimiter+ remtime);
				}
				if (rem_flag1.equals("no")){
					r1.putExtra("rem", "nnn");
				}	
				if (extras.getString("from").equals("start")){
					r1.putExtra("raw_date",extras.getString("timestamp_raw"));
					r1.putExtra("reminder", extras.getString("reminder"));
				}
				output1.clearComposingText();
				SpannableStringBuilder spanStr_intent = (SpannableStringBuilder) output1.getText();
				output1_string = Html.toHtml(spanStr_intent);
				r1.putExtra("update_it", output1_string.replace("\n", ""));	
				r1.putExtra("record_number", extras.getString("record_number"));
				r1.putExtra("compare_date", date_it);
				if (extras.getString("from").equals("edit_menu")){
					r1.putExtra("raw_date",extras.getString("timestamp_raw"));
					r1.putExtra("reminder", extras.getString("reminder"));
				}
				if (date_flag) {
					r1.putExtra("raw_date",timestamp_raw);
				}
				r1.putExtra("stars_number", Integer.toString(rb1.getNumStars()));
				r1.putExtra("from", "edit");
				r1.putExtra("blank", "blank");
				startActivityForResult(r1, 111);
				Toast.makeText(this, R.string.Note_saved, Toast.LENGTH_SHORT).show();
				lm.removeUpdates(this);
				finish();
			}
			else if (start.equals("tablet")){		
		    	Intent r1=new Intent(edit_screen.this, tablet.class ); 
		    	
		    	r1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 	
		    	r1.putExtra("pic_flag", pic_flag);				    		
		    	r1.putExtra("vid_flag", vid_flag);
		    	r1.putExtra("aud_flag", aud_flag);
		    	r1.putExtra("file_flag", file_flag);
		    	r1.putExtra("spen_flag", spen_flag);
		    	if (image_flag != null){
		    		if (image_flag.equals("red")){
		    			r1.putExtra("todo", "todo");
		    		}
		    		else if (image_flag.equals("green")){
		    			r1.putExtra("todo", "done");
		    		}
									
		    		else {
		    			r1.putExtra("todo", "none");	 
		    		}
		    	}
		    	else{
		    		r1.putExtra("todo", extras.getString("todo"));
		    	}
				if (rem_flag1.equals("yes")){
					r1.putExtra("rem", rem_text.getText().toString() + delimiter+ remtime);
				}
				if (rem_flag1.equals("no")){
					r1.putExtra("rem", "nnn");
				}	
				if (extras.getString("from").equals("start")){
					r1.putExtra("raw_date",extras.getString("timestamp_raw"));
					r1.putExtra("reminder", extras.getString("reminder"));
				}
				output1.clearComposingText();
				SpannableStringBuilder spanStr_intent = (SpannableStringBuilder) output1.getText();
				output1_string = Html.toHtml(spanStr_intent);
				r1.putExtra("update_it", output1_string.replace("\n", ""));	
				r1.putExtra("record_number", extras.getString("record_number"));
				r1.putExtra("compare_date", date_it);
				if (extras.getString("from").equals("edit_menu")){
					r1.putExtra("raw_date",extras.getString("timestamp_raw"));
					r1.putExtra("reminder", extras.getString("reminder"));
				}
				if (date_flag) {
					r1.putExtra("raw_date",timestamp_raw);
				}
				r1.putExtra("stars_number", Integer.toString(rb1.getNumStars()));
				r1.putExtra("from", "edit");
				r1.putExtra("blank", "blank");
				startActivityForResult(r1, 111);
				Toast.makeText(this, R.string.Note_saved, Toast.LENGTH_SHORT).show();
				lm.removeUpdates(this);
				finish();
				
			}
			else{
			    Intent r1=new Intent(edit_screen.this, DBAdapterTest.class ); 
			    r1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 	
			    r1.putExtra("pic_flag", pic_flag);				    		
			    r1.putExtra("vid_flag", vid_flag);
			    r1.putExtra("aud_flag", aud_flag);
			    r1.putExtra("file_flag", file_flag);
			    r1.putExtra("spen_flag", spen_flag);
			    if (image_flag != null){
			    	if (image_flag.equals("red")){
			    		r1.putExtra("todo", "todo");
			    	}
			    	else if (image_flag.equals("green")){
			    		r1.putExtra("todo", "done");
			    	}
								
			    	else {
			    		r1.putExtra("todo", "none");	 
			    	}
			    }
			    else{
			    	r1.putExtra("todo", extras.getString("todo"));
			    }
			    
				if (rem_flag1.equals("yes")){
					r1.putExtra("rem", rem_text.getText().toString() + delimiter+ remtime);
				}
				if (rem_flag1.equals("no")){
					r1.putExtra("rem", "nnn");
				}	
				if (extras.getString("from").equals("start")){
					r1.putExtra("raw_date",extras.getString("timestamp_raw"));
					r1.putExtra("reminder", extras.getString("reminder"));
				}
				output1.clearComposingText();
				SpannableStringBuilder spanStr_intent = (SpannableStringBuilder) output1.getText();
				output1_string = Html.toHtml(spanStr_intent);
				r1.putExtra("update_it", output1_string.replace("\n", ""));	
				r1.putExtra("record_number", extras.getString("record_number"));
				r1.putExtra("compare_date", date_it);
				if (extras.getString("from").equals("edit_menu")){
					r1.putExtra("raw_date",extras.getString("timestamp_raw"));
					r1.putExtra("reminder", extras.getString("reminder"));
				}
				if (date_flag) {
					r1.putExtra("raw_date",timestamp_raw);
				}
				r1.putExtra("stars_number", Integer.toString(rb1.getNumStars()));
				r1.putExtra("from", "edit");
				r1.putExtra("blank", "blank");
				startActivityForResult(r1, 111);
				Toast.makeText(this, R.string.Note_saved, Toast.LENGTH_SHORT).show();
				lm.removeUpdates(this);
				finish();
			}
			return true;
		} 
		return super.onKeyDown(keyCode, event); 
	} 

	@Override
	public void onDestroy() {
	    lm.removeUpdates(this);
	    super.onDestroy();
	}

	//______________________________needed for swipe gesture
	@Override
	public boolean dispatchTouchEvent(MotionEvent me){
		// Every touch goes to the gesture filter first. Its result is ignored and normal dispatch
		// always follows, so taps still reach the views.
		this.detector.onTouchEvent(me);
		return super.dispatchTouchEvent(me);
	}

	@Override
	public void onSwipe(int direction) {
		switch (direction) {
 
		// Direction codes come from SimpleGestureFilterCat: a swipe left opens the formatting layer
		// and a swipe right closes it.
		case SimpleGestureFilterCat.SWIPE_LEFT :
			list_bkcat1bold.openLayer(true);
			break;
		
		case SimpleGestureFilterCat.SWIPE_RIGHT :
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
		if (list_bkcat1bold.isOpened()== true) {
			list_bkcat1bold.closeLayer(true);	
		}
		else {
			list_bkcat1bold.openLayer(true);	
		}
	}

	//__________________________end gesture

	// true when the color is light enough to need black text on it
	public boolean black_text(String input) {
		// Uses the weighted brightness 0.299 R + 0.587 G + 0.114 B in integer steps; 128 and above
		// counts as light.
		boolean is_light=false;
		
		// Example: #808080 gives 128 × 1000 / 1000 = 128, which is light, so black text; #7F7F7F
		// gives 127 and white text.
		int brightness = (Color.red(Color.parseColor(input)) * 299 + Color.green(Color.parseColor(input)) * 587 + Color.blue(Color.parseColor(input)) * 114) / 1000;
		
		if (brightness < 128  )	{
			is_light= false;
		} 
		else {
			is_light= true;
	}
		return is_light;
	}

	//_________________sliding menus here
	public void slideout_bolds(View view){
		// With the layer closed, the button only opens it. With a selection, the selection is made
		// bold and typing mode is switched off; without one, typing mode toggles.
		if (list_bkcat1bold.isOpened() ==true) {
			boldSpan = new StyleSpan (android.graphics.Typeface.BOLD);
			if (output1.getSelectionStart() < output1.getSelectionEnd()) {
				Editable str = output1.getText();
				str.setSpan(boldSpan, output1.getSelectionStart(), output1.getSelectionEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				toggle_bold = true;
				bolds.setBackgroundDrawable(side_shape1);
			} 
				
			// After a selection toggle_bold is true here, so the else branch runs and removes any
			// running watcher.
			if (toggle_bold == false){	
				toggle_bold = true;
				if (complementary_color == "BLACK"){
					bolds.setBackgroundDrawable(side_shape_black);	
				}
				else{
					bolds.setBackgroundDrawable(side_shape_white);
				}
				
				// Typed bold text starts at the cursor.
				mStart_bold = output1.getSelectionEnd();
			
				tw_add_bold = new TextWatcher() {
					public void afterTextChanged(Editable s) {};
	
					public void beforeTextChanged(CharSequence s, int start,int count, int after) {};
		
				public void onTextChanged(CharSequence s, int start, int before,int count) 	{		
					int mEnd;
					mEnd = output1.getSelectionEnd();
		
					// if the end of the selection is greater than the start we want to 
					// add a span
					if (mEnd > mStart_bold) {
					 // setSpan with the same object moves it, so one span grows from mStart_bold
					 // to the cursor as text is typed.
					 output1.getText().setSpan(boldSpan, mStart_bold, mEnd, 
					 Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				 }
				};
				output1.addTextChangedListener(tw_add_bold);
			}
			else {
				output1.removeTextChangedListener(tw_add_bold);
				toggle_bold = false;
				bolds.setBackgroundDrawable(side_shape1);
			}
					
		}//if list is open		
		else {
			list_bkcat1bold.openLayer(true); 
		}
	}

	/**
	 * Same logic as bold, for italics.
	 */
	public void slideout_italics(View view){
		if (list_bkcat1bold.isOpened() ==true) {
			italicSpan = new StyleSpan (android.graphics.Typeface.ITALIC);
			if (output1.getSelectionStart() < output1.getSelectionEnd()) {
				Editable str = output1.getText();
				str.setSpan(italicSpan, output1.getSelectionStart(), output1.getSelectionEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				toggle_italic = true;
				italics.setBackgroundDrawable(side_shape1);
			} 
			
			if (toggle_italic == false){	
				toggle_italic = true;
				if (complementary_color == "BLACK"){
					italics.setBackgroundDrawable(side_shape_black);	
				}
				else{
					italics.setBackgroundDrawable(side_shape_white);
				}
				mStart_italics = output1.getSelectionEnd();
			
				tw_add_italic = new TextWatcher() {
					public void afterTextChanged(Editable s) {};
	
					public void beforeTextChanged(CharSequence s, int start,int count, int after) {};
		
				public void onTextChanged(CharSequence s, int start, int before,int count) 	{		
					int mEnd;
					mEnd = output1.getSelectionEnd();
		
					// if the end of the selection is greater than the start we want to 
					// add a span
					if (mEnd > mStart_italics) {
					 output1.getText().setSpan(italicSpan, mStart_italics, mEnd, 
					 Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				 }
				};
				output1.addTextChangedListener(tw_add_italic);
			}
			else {
				output1.removeTextChangedListener(tw_add_italic);
				toggle_italic = false;
				italics.setBackgroundDrawable(side_shape1);	
			}
					
		}//if list is open
		else {
			list_bkcat1bold.openLayer(true);
		}
	}
	    //________________________________end sliding menus

	public void slideout_underlines(View v) {

		// Same logic as bold, for underline.
		if (list_bkcat1bold.isOpened()) {

			// make text underline
			underlineSpan = new UnderlineSpan();

			if (output1.getSelectionStart() < output1.getSelectionEnd()) {

				output1.getText().setSpan(underlineSpan,
						output1.getSelectionStart(),
						output1.getSelectionEnd(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				toggle_underline = true;

				underlines.setBackgroundDrawable(side_shape1);

			}

			if (toggle_underline == false) {

				toggle_underline = true;

				if (complementary_color == "BLACK") {
					underlines.setBackgroundDrawable(side_shape_black);
				} else {
					underlines.setBackgroundDrawable(side_shape_white);
				}

				mStart_underline = output1.getSelectionEnd();

				// underline text typed after the toggle was switched on
				tw_add_underline = new TextWatcher() {

					public void afterTextChanged(Editable s) {
					}

					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

						int mEnd = output1.getSelectionEnd();

						if (mEnd > mStart_underline) {

							output1.getText().setSpan(underlineSpan,
									mStart_underline, mEnd,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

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

	public void slideout_blist(View v) {

		// Starts or ends a bullet list. While it is on, each new line gets a tab, a bullet and two
		// spaces.
		if (list_bkcat1bold.isOpened()) {

			if (toggle_bullet == false) {
				toggle_bullet = true;

				// add a newline
				int starts = output1.getSelectionEnd();
				// Inserted at the cursor before the watcher is added, so this insert does not
				// trigger the watcher.
				output1.getText().insert(starts, "\n\t\u2022  ");

				if (complementary_color == "BLACK") {
					blist.setBackgroundDrawable(side_shape_black);
				} else {
					blist.setBackgroundDrawable(side_shape_white);
				}

				// when user presses enter, add bullet
				tw_add_bullet = new TextWatcher() {

					public void afterTextChanged(Editable s) {
					}

					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

						// if end of line detected- output bullet char at the
						// start
						String test_it = output1.getText()
								.toString()
								.substring(0, output1.getSelectionEnd());

						// The bullet inserted here fires the watcher again, but the text before
						// the cursor then ends with spaces, not a newline, so it does not repeat.
						if (test_it.endsWith("\n")) {
							output1.getText().insert(
									output1.getSelectionEnd(), "\t\u2022  ");
						}

					}
				};
				output1.addTextChangedListener(tw_add_bullet);

			} else {
				// The watcher is removed before the closing newline is appended, so that newline
				// gets no bullet; append adds it at the end of the text.
				output1.removeTextChangedListener(tw_add_bullet);

				// add a newline
				output1.append("\n");

				toggle_bullet = false;

				blist.setBackgroundDrawable(side_shape1);
			}

		} else {
			list_bkcat1bold.openLayer(true);
		}
	}

	public void slideout_nlist(View v) {

		// Numbered list, using the same mechanism as bullets plus a counter.
		if (list_bkcat1bold.isOpened()) {

			if (toggle_nlist == false) {
				toggle_nlist = true;

				// add a newline
				int starts = output1.getSelectionEnd();
				output1.getText().insert(starts, "\n\t1. ");

				r = 1;

				if (complementary_color == "BLACK") {
					nlist.setBackgroundDrawable(side_shape_black);
				} else {
					nlist.setBackgroundDrawable(side_shape_white);
				}

				// when user presses enter, add the next number
				tw_add_nlist = new TextWatcher() {

					public void afterTextChanged(Editable s) {
					}

					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

						// if end of line detected- output the number at the
						// start
						String test_it = output1.getText()
								.toString()
								.substring(0, output1.getSelectionEnd());

						if (test_it.endsWith("\n")) {
							// Each new line gets the next number, so the first Enter after 1.
							// inserts a tab and 2. followed by a space.
							r = r + 1;
							output1.getText().insert(
									output1.getSelectionEnd(), "\t" + r + ". ");
						}

					}
				};
				output1.addTextChangedListener(tw_add_nlist);

			} else {
				output1.removeTextChangedListener(tw_add_nlist);

				// add a newline
				output1.append("\n");

				toggle_nlist = false;

				nlist.setBackgroundDrawable(side_shape1);
			}

		} else {
			list_bkcat1bold.openLayer(true);
		}
	}

	/**
	 * Removes colors, underlines and bold or italic styles from the selection. getSpans returns
	 * every span that overlaps it, and each is removed whole, including any part outside the
	 * selection.
	 */
	public void slideout_removes(View v) {

		if (list_bkcat1bold.isOpened()) {

			// remove Spans from section of text
			if (output1.getSelectionStart() < output1.getSelectionEnd()) {

				ForegroundColorSpan[] cspans = output1.getText().getSpans(
						output1.getSelectionStart(),
						output1.getSelectionEnd(), ForegroundColorSpan.class);
				if (cspans.length > 0) {
					for (ForegroundColorSpan ccspans : cspans) {
						output1.getText().removeSpan(ccspans);
					}
				}

				UnderlineSpan[] uspans = output1.getText().getSpans(
						output1.getSelectionStart(),
						output1.getSelectionEnd(), UnderlineSpan.class);
				if (uspans.length > 0) {
					for (UnderlineSpan uuspans : uspans) {
						output1.getText().removeSpan(uuspans);
					}
				}

				StyleSpan[] bspans = output1.getText().getSpans(
						output1.getSelectionStart(),
						output1.getSelectionEnd(), StyleSpan.class);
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

	public void slideout_colors(View v) {

		// Color works like bold, but the color comes from a picker dialog.
		if (list_bkcat1bold.isOpened()) {

			// make text color

			colorSpan = new ForegroundColorSpan(currtentColor_txt);

			if (output1.getSelectionStart() < output1.getSelectionEnd()) {

				// The selection bounds are captured now, since the dialog answers later.
				final int os = output1.getSelectionStart();
				final int oe = output1.getSelectionEnd();

				// toggle_colors is set true here, so the check below takes the off branch and
				// stops any running color watcher.
				toggle_colors = true;

				colors.setBackgroundDrawable(side_shape1);

				AmbilWarnaDialog dialog1 = new AmbilWarnaDialog(this,
						currtentColor_txt,
						new AmbilWarnaDialog.OnAmbilWarnaListener() {
							public void onCancel(AmbilWarnaDialog dialog) {
							}

							public void onOk(AmbilWarnaDialog dialog, int color) {

								colorSpan = new ForegroundColorSpan(color);
								output1.getText().setSpan(colorSpan, os, oe,
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

							}
						});

				dialog1.show();

			}

			if (toggle_colors == false) {

				toggle_colors = true;

				// No selection: typing mode starts at once in the text color, and the span
				// switches to the picked color when the dialog answers.
				AmbilWarnaDialog dialog = new AmbilWarnaDialog(this,
						currtentColor_txt,
						new AmbilWarnaDialog.OnAmbilWarnaListener() {
							public void onCancel(AmbilWarnaDialog dialog) {
							}

							public void onOk(AmbilWarnaDialog dialog, int color) {

								colorSpan = new ForegroundColorSpan(color);
								// chosen_color also colors spans started by tapping the editor.
								chosen_color = color;

								Drawable side_shapec = res1
										.getDrawable(R.drawable.side_shape);
								side_shapec.setColorFilter(color, PorterDuff.Mode.SRC_OVER);
								colors.setBackgroundDrawable(side_shapec);

							}
						});

				dialog.show();

				// Set right after show, before any answer; onOk later tints the button with the
				// picked color.
				if (complementary_color == "BLACK") {
					colors.setBackgroundDrawable(side_shape_black);
				} else {
					colors.setBackgroundDrawable(side_shape_white);
				}

				mStart_colors = output1.getSelectionEnd();

				// color text typed after the toggle was switched on
				tw_add_colors = new TextWatcher() {

					public void afterTextChanged(Editable s) {
					}

					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

						int mEnd = output1.getSelectionEnd();

						if (mEnd > mStart_colors) {

							// Reads the colorSpan field on each change, so after a pick the new
							// span is set from mStart_colors to the cursor, covering text typed
							// before the pick as well.
							output1.getText().setSpan(colorSpan,
									mStart_colors, mEnd,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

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

	// check if the device is made by Sony
	private boolean isSonySmartPhone() {
		// True when the manufacturer, lower-cased, contains the checked name, or when the brand
		// equals either checked value, ignoring case.
		String brand = android.os.Build.BRAND;
		String manufactuer = android.os.Build.MANUFACTURER;
		if ((manufactuer.toLowerCase().contains("sony"))
				|| brand.equalsIgnoreCase("SEMC")
				|| brand.equalsIgnoreCase("sony")) {
			return true;
		}

		return false;
	}

	// A GPS fix still awaited asks for updates again: leaving the screen (onSaveInstanceState,
	// search, options) stopped them.
	@Override
	protected void onResume() {
		super.onResume();
		if (gps_fired.equals("yes") && dialog != null && dialog.isShowing()) {
			try {
				lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes the note on every pause, including when a picker, camera or editor takes over, and
	 * shows the saved toast each time. Later puts replace earlier ones for the same key.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		ContentValues cw = new ContentValues();

		// Gives a 14-digit string whose hour field runs 00 to 23.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String format = sdf.format(new java.util.Date());
		cw.put("edit_time", format);

		if (pic_flag.equals("picture")) {
			cw.put("picture", pic_flag);
		}
		if (vid_flag.equals("video")) {
			cw.put("video", vid_flag);
		}
		if (aud_flag.equals("audio")) {
			cw.put("audio", aud_flag);
		}
		if (file_flag.equals("file")) {
			cw.put("files", file_flag);
		}

		if (spen_flag.equals("spen")) {
			cw.put("extra3", spen_flag);
		}

		cw.put("todo", extras.getString("todo"));

		// if an image was chosen, store its todo state instead of the extras data
		if (image_flag != null) {

			if (image_flag.equals("red")) {
				cw.put("todo", "todo");
			} else if (image_flag.equals("green")) {
				cw.put("todo", "done");
			} else {
				cw.put("todo", "none");
			}

		} else {

			cw.put("todo", extras.getString("todo"));

		}

		// convert spanned text to html
		output1.clearComposingText();
		SpannableStringBuilder spanStr = (SpannableStringBuilder) output1
				.getText();
		output1_string = Html.toHtml(spanStr);

		cw.put("country_name", output1_string.replace("\n", "")); // html text
		cw.put("plain_text", output1.getText().toString()); // plain text
		// The new-note label and its space are removed from the stored date text.
		cw.put("timestamp", date_it.replace(getString(R.string.text_new_note) + " ", ""));

		if (rem_flag1.equals("yes")) {
			cw.put("extra1", rem_text.getText().toString() + delimiter + remtime );
		} // if new reminder, store the reminder

		if (rem_flag1.equals("no")) {
			cw.put("extra1", "nnn");
		} // no reminder

		// Any incoming timestamp_raw is stored; a date picked here replaces it further down.
		if (this.getIntent().hasExtra("timestamp_raw")) {
			cw.put("timestamp_raw", extras.getString("timestamp_raw"));
		} // if old note
		// This runs after the rem_flag1 branches, so a reminder passed in for an existing note
		// overrides any extra1 set above; extras hold the reminder set or cleared here instead.
		if (this.getIntent().hasExtra("reminder")) {
			cw.put("extra1", extras.getString("reminder"));
		} // if old note

		if (date_flag) {
			// Stored in integer form, as the other saves store it.
			cw.put("timestamp_raw", Integer.parseInt(timestamp_raw));
		}

		cw.put("num_stars", Integer.toString(rb1.getNumStars()));

		db.update("tbl_main", cw, "_id" + "=?",
				new String[] { extras.getString("record_number") });
		Toast.makeText(edit_screen.this, R.string.Note_saved, Toast.LENGTH_SHORT).show();

	}

	// Throws t unchanged, checked or not, for the catch that wraps onActivityResult.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T { throw (T) t; }
}
