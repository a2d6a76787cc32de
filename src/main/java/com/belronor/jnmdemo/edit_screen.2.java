package com.belronor.jnmdemo;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import com.google.ads.AdView;
import com.slidinglayer.SlidingLayer;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * This screen edits one note, identified by the "record_number" extra. It reads its settings from
 * tbl_settings and tbl_settings1, and it updates the note's row in tbl_main as changes are made.
 * It builds PNG previews for attachments in the note's folder, shows them in a gallery, and
 * schedules reminder alarms.
 */
public class edit_screen extends Activity  implements LocationListener, SimpleGestureFilterCat.SimpleGestureListener {

	private TextView TextView_Main;
	private AdView adView;
	private LinearLayout bk_ad;
	private Button blist;
	private Bitmap bm_audio;
	private Bitmap bm_file;
	private Bitmap bmv;
	private StyleSpan boldSpan;
	private Button bolds;
	private AlertDialog.Builder builderx;
	private TextView categ;
	private int chosen_color;
	private ForegroundColorSpan colorSpan;
	private Button colors;
	private String date_it;
	private Date day;
	private SQLiteDatabase db;
	private String db_cat;
	private float density;
	private SimpleGestureFilterCat detector;
	private float dip_size;
	private Bundle extras;
	private Float fl5;
	private SimpleDateFormat formatter1;
	private SimpleDateFormat formatter_raw;
	protected Gallery g;
	private String image_flag;
	private StyleSpan italicSpan;
	private Button italics;
	private Drawable line_shape;
	private SlidingLayer list_bkcat1bold;
	private LocationManager lm;
	private String locko;
	private int mDay;
	private int mHour;
	private int mMinute;
	private int mMonth;
	private int mStart_bold;
	private int mStart_colors;
	private int mStart_italics;
	private int mStart_underline;
	private Paint mTextPaint;
	private Uri[] mUrls;
	private Uri[] mUrls1;
	private int mYear;
	private DisplayMetrics metrics;
	private LinearLayout mlayout;
	private AlertDialog multichoiceDialog;
	private int new_picture_width;
	private int new_vid_width;
	private Button nlist;
	private File noteDir;
	private LinearLayout opt_lin1;
	private File outa;
	private EditText output1;
	private SimpleDateFormat picfile;
	private String pwo;
	private RatingBar rb1;
	private String rem_date;
	private String rem_flag;
	private TextView rem_text;
	private String rem_time;
	private Button removes;
	private Resources res1;
	private int rmDay;
	private int rmHour;
	private int rmMinute;
	private int rmMonth;
	private int rmYear;
	private int screen_dim;
	private int screen_height;
	private int screen_width;
	private Drawable side_shape1;
	private Drawable side_shape_black;
	private Drawable side_shape_white;
	private Integer stars;
	protected boolean stopit;
	private String timestamp_raw;
	private ImageView todo;
	private boolean toggle_bold;
	private boolean toggle_colors;
	private boolean toggle_italic;
	private boolean toggle_underline;
	private UnderlineSpan underlineSpan;
	private Button underlines;
	private int ytext;
	String[] mFiles = null;
	String[] mFiles1 = null;
	private File[] files = null;
	private String pic_flag = "none";
	private String vid_flag = "none";
	private String aud_flag = "none";
	private String file_flag = "none";
	private String vidFileName = "";
	private String audFileName = "";
	private String media_present = "start";
	private String start1 = "extra1";
	private String set_reminder = "n";
	private String remtime = "n";
	private String delimiter = "n";
	private String rem_flag1 = "none";
	private String[] remsplit = new String[2];
	private boolean date_flag = false;
	private String col_bk = "#EAF8F8";
	private String col_txt = "#29331A";
	private String col_line = "#95DB82";
	private int currtentColor = -1378056;
	private int currtentColor_bar = -6956158;
	private int currtentColor_txt = -14077158;
	private String category = "extra2";
	private String widget_flag = "no";
	private String start = "journal";
	private String spen_flag = "none";
	private String pm = "pm";
	private String complementary_color = "BLUE";
	private String output1_string = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pics_screen);

		setTitle(getText(R.string.menu_edit_note).toString() + " - " + getText(R.string.app_name).toString());

		lm  =  (LocationManager) getSystemService(Context.LOCATION_SERVICE); 

		extras  =  getIntent().getExtras();

		detector = new SimpleGestureFilterCat(this,this);

		//Density detection
		DisplayMetrics metrics1 = getResources().getDisplayMetrics();
		// Below 300 dpi, from 300 to 349, and from 350 up: each bucket sets the label text size in
		// dip and the line step ytext. Both are used for the text drawn on audio and file
		// previews.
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

		TextView_Main.setText(date_it);

		//day is for file naming for images and audios
		day  =  new Date(); 

		picfile  =  new SimpleDateFormat("yyyyMMMdd'-'hhmmss"); 

		vidFileName  =  picfile.format(day)+".mp4";
		audFileName  =  picfile.format(day)+".mp3";

		// Each note has its own folder named after its record number. Attachments and their ".PNG"
		// previews live side by side in that folder.
		noteDir  =  new File(Environment.getExternalStorageDirectory()+"/JournalNotesDemo/notes/"+extras.getString("record_number")+"/");

		outa  =  new File(noteDir, audFileName);

		db  =  openOrCreateDatabase("jnmd.db",SQLiteDatabase.CREATE_IF_NECESSARY , null);

		Cursor cur5  =  db.query("tbl_settings",  null,  null,  null,  null,  null,  null); 

		// Settings are read by column index from the first row only. The table must hold at least
		// one row, and its column order must not change.
		cur5.moveToPosition(0);

		fl5  =  cur5.getFloat(1);

		start1  =  cur5.getString(5);

		start  =  cur5.getString(4);

		//colors
		col_bk  =  cur5.getString(6);
		// "extra2", "extra3" and "extra4" mean the default color resource. Any other stored value
		// must be a color string Color.parseColor accepts, such as "#EAF8F8", or it throws
		// IllegalArgumentException.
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

		col_line  =  cur5.getString(8);
		if(col_line.equals("extra4")){
			currtentColor_bar  =  Color.parseColor(getText(R.color.bar).toString());
		}else{
			currtentColor_bar  =  Color.parseColor(col_line);
		}

		locko  =  cur5.getString(3);

		pwo  =  cur5.getString(2);

		db_cat  =  cur5.getString(9);

		cur5.close();

		// New color spans start with the note's text color until another color is chosen.
		chosen_color  =  currtentColor_txt;

		Cursor cur_s1  =  db.query("tbl_settings1", null, null, null, null, null, null);
		cur_s1.moveToPosition(0);
		// With no row in tbl_settings1, an English locale gets the 12-hour display and every other
		// locale the 24-hour display. Column 9 overrides this, and a non-null column 11 removes
		// the ad banner.
		if(cur_s1.getCount()==0){
			if(Locale.getDefault().getLanguage().contains("en")){
				pm  =  "pm";
			}else{
				pm  =  "24";
			}
		}else{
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
		stars  =  Integer.parseInt(extras.getString("record_number"));

		Cursor cur6  =  db.query("tbl_main", null, "_id =  '"+stars+"'", null, null, null, null);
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

		// Stored notes are HTML. If parsing throws, the raw string is shown instead.
		try{
			output1.setText(Html.fromHtml(extras.getString("edit_text")));
		}catch (Exception e3){
			output1.setText(extras.getString("edit_text"));
			e3.printStackTrace();
		}

		output1.setTextSize(fl5);

		// The cursor is moved only for text longer than 2 characters.
		if (output1.getText().toString().length() > 2) {
			output1.setSelection(1);
		}	

		//we send this from edit_menu if data come from there
		if(extras.getString("from").equals("edit_menu")){

			ContentValues updateCountry  =  new ContentValues();

			// The presence of "country_name" triggers storing the HTML from "edit_text" together
			// with its plain-text form.
			if(getIntent().hasExtra("country_name")){
				updateCountry.put("country_name", extras.getString("edit_text"));
				updateCountry.put("plain_text", Html.fromHtml(extras.getString("edit_text")).toString());
			}
			// The presence of "num_stars" is the trigger, but the value comes from "stars_number".
			if(getIntent().hasExtra("num_stars")){
				updateCountry.put("num_stars", extras.getString("stars_number"));
			}
			if(getIntent().hasExtra("todo")){
				updateCountry.put("todo", extras.getString("todo"));
			}
			// Media flags are written only when they carry their positive value, so this path
			// never clears a flag back to "none".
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

			// edit_time is stamped as 14 digits, year to second, using the 12-hour hour field.
			SimpleDateFormat format_edit  =  new SimpleDateFormat("yyyyMMddhhmmss");

			updateCountry.put("edit_time", format_edit.format(new Date()));

			db.update("tbl_main", updateCountry, "_id=?", new String[]{extras.getString("record_number")});
		}	

		//reminder flag of the note
		Cursor cur14  =  db.query("tbl_main", null, "_id =  '"+stars+"'", null, null, null, null);

		try{
			cur14.moveToPosition(0);
			rem_flag  =  cur14.getString(10);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		cur14.close();

		//sizing
		metrics  =  new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(metrics); 
		screen_height   =  metrics.heightPixels; 
		screen_width   =  metrics.widthPixels; 
		density  =  metrics.density;

		if(screen_width>screen_height){
			screen_dim  =  screen_width;
		}else{
			screen_dim  =  screen_height;
		}

		//thumbnail height: the larger screen side scaled by density, divided by 4
		screen_dim  =   (int) (screen_dim * density)/4;

		if(media_present.equals("start")||extras.getString("pics")!=null){ 
			//builds a .PNG preview for the newly attached media file
			if(extras.getString("pics")!=null&&!getIntent().hasExtra("aud_del")){ 
				// These patterns go through String.matches, so each unescaped "." matches any
				// character and the whole name must match. The drawing and edited checks must stay
				// ahead of the plain ".*.jpg" test, because names like "x.drawing.jpg" also match
				// that test.
				if(extras.getString("PicFileName").matches(".*.drawing.jpg")){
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

						// This keeps the aspect ratio at a fixed height of screen_dim. A 1500x1000
						// bitmap with screen_dim 640 becomes 960x640.
						int new_picture_width  =  (screen_dim*picture_width)/picture_height;
						try{
							bm  =  Bitmap.createScaledBitmap(bm, new_picture_width, screen_dim, true);}catch (Exception e) {

							}

						// The preview is named after the attachment plus ".PNG". The gallery later
						// gets back the attachment path by removing ".PNG" from the preview path.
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
						spen_flag  =  "spen";
					}else{
						spen_flag  =  "none";

						ContentValues updateCountry99  =  new ContentValues();

						updateCountry99.put("extra3", "none");

						SimpleDateFormat format_edit  =  new SimpleDateFormat("yyyyMMddhhmmss");

						updateCountry99.put("edit_time", format_edit.format(new Date()));

						db.update("tbl_main", updateCountry99, "_id=?", new String[]{extras.getString("record_number")});							

						// With widget_close, a note whose drawing cannot be decoded is deleted
						// entirely. finish() does not return, so the rest of onCreate still runs
						// against the deleted row.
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
						if(extras.getString("take_picture")!=null){
							if(extras.getString("take_picture").equals("1")){
								int picture_width  =  bm.getWidth();
								int picture_height  =  bm.getHeight();

								// Camera shots are scaled to a width of screen_dim, with the
								// height following the aspect ratio. A 1000x750 decode with
								// screen_dim 640 becomes 640x480. The landscape case is then
								// rotated to 480x640.
								this.new_picture_width  =  (screen_dim*picture_height)/picture_width;
								try{
									bm  =  Bitmap.createScaledBitmap(bm, screen_dim, this.new_picture_width, true);}catch (Exception e) {

									}

								//camera pictures taken in landscape are turned upright
								Matrix matrix  =  new Matrix();
								if(picture_width>picture_height){
									matrix.postRotate(90);
								}
								// The crop size equals the size of the scaled bitmap, so this call
								// only applies the rotation. With an empty matrix it simply copies
								// the bitmap.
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

						// Only this branch keeps an existing preview. The drawing and edited
						// branches always write theirs again.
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
						pic_flag  =  "none";

						ContentValues updateCountry99  =  new ContentValues();

						updateCountry99.put("picture", "none");

						SimpleDateFormat format_edit  =  new SimpleDateFormat("yyyyMMddhhmmss");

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

					int new_aud_width  =  (screen_dim*aud_width)/aud_height;
					try{
						bm_audio  =  Bitmap.createScaledBitmap(bm_audio, new_aud_width, screen_dim, true);}catch (Exception e) {

						}

					File file1  =  new File(Environment.getExternalStorageDirectory()+"/JournalNotesDemo/notes/"+extras.getString("record_number")+"/"+extras.getString("PicFileName"));

					Canvas mCanvas1  =  new Canvas(bm_audio);

					Paint mTextPaint1  =  new Paint();

					mTextPaint1.setAntiAlias(true);

					float scale  =  getBaseContext().getResources().getDisplayMetrics().density;

					// This converts dip to pixels, rounded. 22 dip at density 2.0 gives 44.5 px.
					float pix_size  =  dip_size * scale + 0.5f;

					mTextPaint1.setTextSize(pix_size);

					mTextPaint1.setColor(Color.BLACK);

					// Lines are drawn at y = ytext, 2*ytext and 3*ytext. With ytext 40 that is 40,
					// 80 and 120 px.
					mCanvas1.drawText((String) getText(R.string.Audio), 1, ytext, mTextPaint1);

					mCanvas1.drawText(extras.getString("PicFileName"), 1, ytext*2, mTextPaint1);

					// File.length is 0 for a missing file, so the label then reads "Size: 0 B".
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
					aud_flag  =  "audio"; 
				}else if(extras.getString("PicFileName").matches(".*.mp4")||
						extras.getString("PicFileName").matches(".*.MP4")||
						extras.getString("PicFileName").matches(".*.3gp")||
						extras.getString("PicFileName").matches(".*.3GP")){

					String big_file_location  =  Environment.getExternalStorageDirectory()+"/JournalNotesDemo/notes/"+extras.getString("record_number")+"/"+extras.getString("PicFileName");
					// A length of 0 covers both empty and missing files, and neither gets a
					// thumbnail. If no thumbnail can be made, vid_flag stays "none" and no preview
					// is written.
					if(new File(big_file_location).length()!=0){
						bmv  =  ThumbnailUtils.createVideoThumbnail(big_file_location, MediaStore.Video.Thumbnails.MINI_KIND);

						if(bmv!=null){
							int vid_width  =  bmv.getWidth();
							int vid_height  =  bmv.getHeight();

							new_vid_width  =  (screen_dim*vid_width)/vid_height;
							try{
								bmv  =  Bitmap.createScaledBitmap(bmv, new_vid_width, screen_dim, true);}catch (Exception e) {

								}

							//draws the play arrow over the video thumbnail
							Bitmap bitmap_video_arrow  =  BitmapFactory.decodeResource(this.getResources ( ), R.drawable.video_arrow);
							Canvas mCanvas2  =  new Canvas(bmv);
							Paint mTextPaint2  =  new Paint();
							mTextPaint2.setAntiAlias(true);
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
					file_flag  =  "file"; 
				}
			}

			// Only names ending in ".PNG" or ".JPG" are listed. For a ".JPG" entry nothing is
			// removed, so the preview and the opened file are the same. If the folder does not
			// exist, listFiles returns null. The exception is caught, the arrays stay null and the
			// adapter reports 0 items.
			try{
				File images  =  new File(Environment.getExternalStorageDirectory()+"/JournalNotesDemo/notes/"+extras.getString("record_number")+"/");

				File[] imagelist  =  images.listFiles(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String name) {
						return ((name.endsWith(".PNG"))||(name.endsWith(".JPG")));
					}
				});

				//mFiles are the previews, mFiles1 the original media files
				mFiles  =  new String[imagelist.length];
				mFiles1  =  new String[imagelist.length];
				for (int i  =  0; i  <  imagelist.length; i++) {
					mFiles[i]  =  imagelist[i].getAbsolutePath();
					// replace removes every ".PNG" in the path, not only the trailing one.
					mFiles1[i]  =  imagelist[i].getAbsolutePath().replace(".PNG", "");
				}

				mUrls  =  new Uri[mFiles.length];
				mUrls1  =  new Uri[mFiles1.length];
				files  =  new File[mFiles1.length];

				// mUrls, mUrls1 and files are filled in the same order as mFiles. A gallery
				// position therefore indexes all of them.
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
				final class ImageAdapter extends BaseAdapter {
					int mGalleryItemBackground;
					private Context mContext;

					public ImageAdapter(Context c) {
						mContext  =  c;
					}

					@Override
					public int getCount() {
						// Before the file listing succeeds, mUrls is null. getCount then reports
						// an empty gallery instead of failing.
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
						int densitydpi  =  getResources().getDisplayMetrics().densityDpi;
						Log.w("density", Integer.toString(densitydpi));
						// The preview height is capped at 300 px below 300 dpi and at 600 px from
						// 300 to 349 dpi. At 350 dpi and above there is no cap.
						if(densitydpi<300){
							i.setAdjustViewBounds(true);
							i.setMaxHeight(300);
						}else if(densitydpi>=300&&densitydpi<350){
							i.setAdjustViewBounds(true);
							i.setMaxHeight(600);
						}
						i.setImageURI(mUrls[position]);
						i.setBackgroundResource(mGalleryItemBackground);
						return i;
					}
				}

				g.setAdapter(new ImageAdapter(this));

				registerForContextMenu(g);}catch (Exception e1) {

				}

			g.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView parent, View v, final int position, long id) {	

					Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);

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
							// This cast relies on the EditText holding its text as a
							// SpannableStringBuilder. Newlines are removed from the HTML before it
							// is passed on.
							SpannableStringBuilder spanStr = (SpannableStringBuilder) output1.getText();
							output1_string  =  Html.toHtml( spanStr );

							af.putExtra("edit_text", output1_string.replace("\n", ""));

							// rb1 is assigned later in onCreate. Clicks only arrive after onCreate
							// returns, so by then it is set.
							af.putExtra("stars_number", Integer.toString(rb1.getNumStars()));

							af.putExtra("date_it", date_it);
							af.putExtra("category", category);

							if(extras.getString("from").equals("start")){
								af.putExtra("timestamp_raw", extras.getString("timestamp_raw"));
							}

							// When date_flag is set, this value replaces the start timestamp put
							// just above.
							if(date_flag){
								af.putExtra("timestamp_raw", timestamp_raw);
							}

							//tells the S Pen editor that it is called from edit
							af.putExtra("from", "edit");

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

							if(bm!=null){
								int picture_w  =  bm.getWidth();
								int picture_h  =  bm.getHeight();
								int screen_w  =  metrics.widthPixels;
								// The height keeps the picture's aspect ratio at full screen
								// width. A 1000x750 decode on a 1080 px wide screen gives 810.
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

							// stopit suppresses the chooser below, for this click and for every
							// later click. Nothing in this class sets it back to false.
							stopit  =  true;

						}else{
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
													// Any other extension is offered with the wildcard
													// type, so the chooser lists every app that accepts
													// a generic view.
													intent.setDataAndType(mUrls1[position], "*/*");		
												}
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
		line_shape.setColorFilter(currtentColor_bar, PorterDuff.Mode.MULTIPLY);

		opt_lin1  =  (LinearLayout)findViewById(R.id.pics_lin1); 

		opt_lin1.setBackgroundDrawable(line_shape);

		// date_it must follow "yyyy, MMM dd, h:mm a" in the default locale. If parsing fails, the
		// text is shown as received. pm "pm" selects the 12-hour output and anything else the
		// 24-hour output.
		String dtStart  =  date_it;

		SimpleDateFormat format_in  =  new SimpleDateFormat("yyyy, MMM dd, h:mm a");
		SimpleDateFormat format_out_en  =  new SimpleDateFormat("EE d MMM/yy-h:mm a");
		SimpleDateFormat format_out_de  =  new SimpleDateFormat("EE d MMM/yy-H:mm");

		Date date1;
		try {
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

		TextView_Main.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(0);
			}
		});

		rem_text  =  (TextView)findViewById(R.id.rem_text);

		// "extra1" means no reminder was ever set. For "nnn" the reminder text is left exactly as
		// the layout has it: it is neither filled nor hidden.
		if((rem_flag!=null)&&!rem_flag.equals("extra1") ){ 
			if(!rem_flag.equals("nnn")){
				//reminder text and its time in millis are stored joined by "delimiter"
				Pattern s2  =  Pattern.compile("delimiter");

				remsplit  =  s2.split(rem_flag);

				rem_text.setVisibility(View.VISIBLE);

				rem_text.setText(remsplit[0]);
				//get time now
				Calendar cal  =  Calendar.getInstance(); 

				long remsplit_long  =   0;
				try{
					remsplit_long  =  Long.parseLong(remsplit[1].trim());
				}catch(NumberFormatException nfe){
				}

				// A reminder time that fails to parse stays 0. Such a reminder always counts as
				// already past and takes the bar color.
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

		// stars_number must be an integer string. Values above 4 hide the bar, but its star count
		// is still set.
		if(Integer.parseInt(extras.getString("stars_number"))>4){
			rb1.setVisibility(-1);
		}

		rb1.setNumStars(Integer.parseInt(extras.getString("stars_number")));

		final AlertDialog.Builder builder  =  new AlertDialog.Builder(this);

		//Dialog for changing categories
		categ  =  (TextView) findViewById(R.id.categories);

		categ.setTextSize(fl5);

		categ.setTextColor(currtentColor_txt);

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

						// The stored category keeps its color prefix, so onCreate can strip it
						// again on the next load.
						category  =  items[item].toString();

						categ.setText(getString(R.string.Category)+" "+items1[item].toString());

						categ.setVisibility(View.VISIBLE);

						//update db
						ContentValues updateCountry  =  new ContentValues();

						updateCountry.put("extra2", category);

						SimpleDateFormat format_edit  =  new SimpleDateFormat("yyyyMMddhhmmss");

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
				// Each tap flips the state and writes it to the database at once, together with a
				// new edit_time.
				if(image_flag.equals("red")){
					image_flag  =  "green";
					todo.setImageResource(R.drawable.check_green_big);
					ContentValues updateCountry  =  new ContentValues();

					SimpleDateFormat format_edit  =  new SimpleDateFormat("yyyyMMddhhmmss");

					updateCountry.put("edit_time", format_edit.format(new Date()));

					updateCountry.put("todo", "done");

					db.update("tbl_main", updateCountry, "_id=?", new String[]{extras.getString("record_number")});

				}else{
					image_flag  =  "red";
					todo.setImageResource(R.drawable.check_red_big);

					ContentValues updateCountry  =  new ContentValues();

					SimpleDateFormat format_edit  =  new SimpleDateFormat("yyyyMMddhhmmss");

					updateCountry.put("edit_time", format_edit.format(new Date()));

					updateCountry.put("todo", "todo");

					db.update("tbl_main", updateCountry, "_id=?", new String[]{extras.getString("record_number")});
				}

			}
		});	 

		list_bkcat1bold  =  (SlidingLayer) findViewById(R.id.list_bkcat1bold);
		list_bkcat1bold.setSlidingEnabled(false);

		//width, height
		LinearLayout.LayoutParams params1  =  new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,  LinearLayout.LayoutParams.WRAP_CONTENT);

		params1.setMargins(0, 1, 0, 0);

		res1  =  getResources();
		side_shape1  =  res1.getDrawable(R.drawable.side_shape);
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
			output1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each tap inside the editor with a style toggled on starts a fresh span
					// object. It also records the cursor position as the start offset for that
					// style.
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
		items[0]  =  getText(R.string.vibrate_short).toString();
		items[1]  =  getText(R.string.vibrate_long).toString();
		items[2]  =  getText(R.string.short_sound).toString();
		items[3]  =  getText(R.string.long_sound).toString();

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
				set_reminder  =  getString(R.string.Reminder_set_for)+rem_date+getString(R.string.at)+" "+rem_time;

				delimiter  =  "delimiter";

				rem_flag1  =  "yes";

				rem_text.setText(getString(R.string.Reminder_set_for)+rem_date+" "+getString(R.string.at)+" "+rem_time);

				rem_text.setVisibility(View.VISIBLE);

				rem_text.setTextColor(currtentColor_txt);

				Calendar rcal  =  Calendar.getInstance();
				// Calendar months are 0-based, so rmMonth must be as well. Seconds and
				// milliseconds keep their current values, because this set call does not clear
				// them.
				rcal.set(rmYear, rmMonth, rmDay, rmHour, rmMinute);

				remtime  =  Long.toString(rcal.getTimeInMillis());

				ContentValues updateCountry9  =  new ContentValues();

				// The stored reminder is the shown text, then the literal "delimiter", then the
				// epoch millis. onCreate splits rem_flag on that same word, so the two must stay
				// in step.
				updateCountry9.put("extra1", rem_text.getText().toString()+delimiter+remtime);

				SimpleDateFormat format_edit  =  new SimpleDateFormat("yyyyMMddhhmmss");

				updateCountry9.put("edit_time", format_edit.format(new Date()));

				db.update("tbl_main", updateCountry9, "_id=?", new String[]{extras.getString("record_number")});

				intentx.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The receiver gets the note id, its date, its current HTML text without newlines
				// and its star count. These are taken at the moment Set is pressed.
				intentx.putExtra("keyName2", Integer.toString(stars.intValue()));
				intentx.putExtra("date_it", date_it);

				output1.clearComposingText();
				SpannableStringBuilder spanStr = (SpannableStringBuilder) output1.getText();
				output1_string  =  Html.toHtml( spanStr );

				intentx.putExtra("keyName1", output1_string.replace("\n", ""));
				intentx.putExtra("stars_number", Integer.toString(rb1.getNumStars()));

				// The note id is the request code and FLAG_UPDATE_CURRENT is set. Setting another
				// reminder for the same note therefore reuses the same PendingIntent, and the
				// AlarmManager replaces the earlier alarm instead of adding a second one.
				PendingIntent sender  =  PendingIntent.getBroadcast(edit_screen.this, stars, intentx, PendingIntent.FLAG_UPDATE_CURRENT);

				AlarmManager am  =  (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				am.set(AlarmManager.RTC_WAKEUP, rcal.getTimeInMillis(), sender);
			}
		}).setNegativeButton(getText(R.string.Cancel).toString(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
			}
		});
	}
}
