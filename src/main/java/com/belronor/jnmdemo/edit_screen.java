package com.belronor.jnmdemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.TimePicker;
import com.google.ads.AdView;
import com.slidinglayer.SlidingLayer;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Note editing screen. It gets location updates and swipe gestures through the two listener
 * interfaces, so those callbacks arrive only while it is registered with a LocationManager and a
 * SimpleGestureFilterCat.
 */
public class edit_screen extends Activity implements LocationListener, SimpleGestureFilterCat.SimpleGestureListener {

	private Date day;
	private SimpleDateFormat formatter_raw;
	private SQLiteDatabase db;
	private EditText input1 ;
	private EditText output1 ;
	private ImageView todo;
	private String imageFilePath;
	private String image_flag;
	private String media_present = "start";
	private Intent intent1 ;
	private String locko;
	private Bitmap bmv;
	private Uri[] mUrls;
	private Uri[] mUrls1;
	private Resources res1;
	private DisplayMetrics metrics;
	private int screen_width;
	private int screen_height;
	private int screen_dim;
	private SimpleDateFormat picfile;
	private String PicFileName;
	private Uri uri;
	private Date newdate;
	private String date_it;
	private String rem_time;
	private String rem_date;
	private String rem_flag;
	private TextView rem_text;
	private float dip_size;
	private int mStart_bold;
	private int mStart_italics;
	private int mStart_underline;
	private int mStart_colors;
	protected boolean stopit ;
	private SimpleDateFormat formatter1 ;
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
	private boolean toggle_bold;
	private boolean toggle_italic;
	private boolean toggle_underline;
	private boolean toggle_bullet;
	private boolean toggle_colors;
	private boolean toggle_nlist;
	private StyleSpan boldSpan;
	private AlertDialog.Builder builderx;
	private AlertDialog multichoiceDialog;
	private TextView categ;
	private RatingBar rb1;
	private StyleSpan italicSpan;
	private UnderlineSpan underlineSpan;
	private ForegroundColorSpan colorSpan;
	private int ytext;
	private float density;
	private int new_picture_width;
	private int new_vid_width;
	
	/**
	 * Dialog ids must stay distinct because showDialog caches one dialog per id, so a shared id
	 * would bring back the wrong picker. The reminder pickers use 10 and 11 to keep clear of 0 and
	 * 1.
	 */
	static final int DATE_DIALOG_ID = 0;
	static final int TIME_DIALOG_ID = 1;
	static final int rDATE_DIALOG_ID = 10;
	static final int rTIME_DIALOG_ID = 11;
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;

	private int rmYear;
	private int rmMonth;
	private int rmDay;
	private int rmHour;
	private int rmMinute; 
	
	private String[] remsplit = new String[2];
	private boolean flag_GPS_normal;
	private boolean flag_GPS_descriptor;
	private boolean flag_GPS_minutes;
	private boolean flag_GPS_seconds;
	
	private boolean date_flag = false;
	private ProgressDialog dialog;
	private LinearLayout opt_lin1;
	/**
	 * These hex strings are the same colours as the ARGB ints below without the opaque 0xff alpha.
	 * For example, "#EAF8F8" matches 0xffEAF8F8, so change each pair together.
	 */
	private String col_bk = "#EAF8F8";
	private String col_txt = "#29331A";
	private String col_line = "#95DB82";
	private Bundle extras ;

	private TextView TextView_Main;
	private int currtentColor_bar = 0xff95DB82;
	private int currtentColor_txt = 0xff29331A;
	private int currtentColor = 0xffEAF8F8;
	private TextWatcher tw_add_bold = null;
	private TextWatcher tw_add_italic = null;
	private TextWatcher tw_add_underline = null;
	private String start1 ="extra1";
	private String audio_attachment_present = "none";
	private String picture_attachment_present = "none";
	private String spen_attachment_present = "none";
	private String category = "extra2";
	private String latitude = null;
	private String gps_fired = "no";
	private String longitude;
	private Drawable line_shape;
	private LocationManager lm;
	private Drawable side_shape1;
	private String pic_orientation = "1";
	private Drawable side_shape_black;
	private Drawable side_shape_white;

	private int r = 1;

	private String widget_flag = "no";
	private String start = "journal";
	private String spen_flag = "none";
	private Float fl5;
	private String pm = "pm";


	private String complementary_color = "BLUE";

	private String aud_catch = "none";
	private String aud_flag = "none";
	private String audio_catch = "none";

	private String vid_flag = "none";
	private String vvid_catch = "none";
	private String pic_catch = "none";
	private String pic_flag = "none";
	private Integer stars;
	private Bitmap bm_rotate;
	
	private int currOrientation;
	private File out;
	private String edited_time1;

	private Bitmap bm_file;

	private AdView adView;
	private SimpleGestureFilterCat detector; 

	private LinearLayout bk_ad;

	private File file_aviary;



	private String set_reminder = "n";
	private String remtime = "n";
	private File dst;
	private File src;
	private File outa;
	private File outav;
	private String vidFileName = "";
	private String audFileName = "";
	private String delimiter = "n";
	private String rem_flag1 = "none";
	private String file_attachment_present = "none";
	private String video_attachment_present = "none";
	private String add_picture;
	private SlidingLayer list_bkcat1bold;
	private File noteDir;
	private File noteDirAv;
	private String db_cat;



	private String deleted_file = "none";


	private int chosen_color;
	private String pwo;
	private Bitmap bm_audio;

	private String output1_string = "";

	String[] mFiles = null;
	String[] mFiles1 = null;
	String[] mFiles2 = null;
	private File[] files = null;


	private TextWatcher tw_add_bullet = null;


	private TextWatcher tw_add_colors = null;



	private TextWatcher tw_add_nlist = null;

	private String file_flag = "none";

	private String chart_name = null;


	/**
	 * Reminder date picker. The month arrives zero-based from DatePicker (0 is January). After
	 * storing the date it opens the reminder time picker, so date and time are chosen in one pass.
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


	private TimePickerDialog.OnTimeSetListener rmTimeSetListener =
			new TimePickerDialog.OnTimeSetListener() {
		// the reminder choice dialog is shown only on the first time set
		private boolean dlg ;
		// The dlg flag lives as long as this listener field, so later time changes on the same
		// screen only refresh the reminder text. builderx must be built before the first time is
		// set, or create() throws a NullPointerException.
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
	 * Entry date picker, which chains straight into the time picker like the reminder one. The
	 * display is refreshed only in onTimeSet, so cancelling the time picker leaves the new date
	 * stored but not shown.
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


	private TimePickerDialog.OnTimeSetListener mTimeSetListener =
			new TimePickerDialog.OnTimeSetListener() {

		// hourOfDay is always 0 to 23, whether the picker shows a 12-hour or a 24-hour clock.
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour = hourOfDay;
			mMinute = minute;
			updateDisplay();
		}
	};

	private String timestamp_raw;
}
