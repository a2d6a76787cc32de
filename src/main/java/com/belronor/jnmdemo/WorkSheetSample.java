/*
 * Exports the notes picked by a search filter in several forms. It can build a PDF page by page
 * with PdfDocument, write tab-separated text to a file or an e-mail body, create one folder per
 * note with copied attachments (optionally zipped), or append rows to an online spreadsheet after
 * a login check. onCreate reads display settings and the filter from the intent extras, runs one
 * query into the shared cursor cur11, and wires each export button. Slow exports run on worker
 * threads and report back through Handlers made in handel(), which read the shared fields origin,
 * backup_location and the connection_text strings. onActivityResult and onResume delete export
 * files once they have been shared or printed.
 */
package com.belronor.jnmdemo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfDocument.Page;
import android.graphics.pdf.PdfDocument.PageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdView;
import com.pras.SpreadSheet;
import com.pras.SpreadSheetFactory;
import com.pras.WorkSheet;
import com.pras.conn.HttpConHandler;
import com.pras.conn.Response;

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
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class WorkSheetSample extends Activity {

	/**
	 * Background, text and divider colors resolved in onCreate from tbl_settings; each falls back
	 * to a color resource when the stored string is its matching marker value.
	 */
	private int currtentColor;
	private int currtentColor_txt;
	private int currtentColor_bar;
	/**
	 * Raw color strings from tbl_settings columns 6, 7 and 8, kept so onCreate can compare them
	 * with the markers before parsing them as colors.
	 */
	private String col_bk;
	private String col_txt;
	private String col_line;
	private TextView connection_text;
	private ScrollView sw;
	private Button put_gdocs;
	private Button expb;
	private Button expb21;
	private TextView txt0;
	private TextView txt1;
	private TextView txt2;
	private TextView txt3;
	private CheckBox c1;
	private LinearLayout opt_lin0;
	private LinearLayout opt_lin1;
	private LinearLayout opt_lin2;
	private LinearLayout opt_lin3;
	private SQLiteDatabase db;
	private Drawable line_shape;
	private EditText user_it;
	private EditText pw_it1;
	/**
	 * Stored login string from tbl_settings1 column 7; "extra6" is what gets written back when
	 * credentials are not to be kept, and any value without the separator token is treated as no
	 * stored login.
	 */
	private String auth = "extra6";

	/**
	 * dialog covers the connection check and the file exports, while dialog1 covers the
	 * spreadsheet upload that mHandler_connect starts after the check finishes.
	 */
	private ProgressDialog dialog;
	private ProgressDialog dialog1;

	/**
	 * User name and password obtained by splitting auth; only filled when auth contains the
	 * separator token.
	 */
	private String[] start = new String[2];
	/**
	 * Whether the typed credentials should be saved; read by checkConn to build auth and by
	 * mHandler_connect to decide what to write to tbl_settings1.
	 */
	private boolean store = false;
	/**
	 * Tells mHandler3 which result view to fill: "text" uses exp, "notext" leaves the screen
	 * unchanged, and any other value such as "multimedia" uses exp2.
	 */
	protected String origin = "none";
	/**
	 * Result of checkConn: "ok" on a successful login, otherwise a message shown in
	 * connection_text.
	 */
	private String checkConn_text = "none";
	/**
	 * Text size from tbl_settings column 1, applied to every view here and to the text paints used
	 * when drawing PDF pages.
	 */
	private float fl5;
	private SpreadSheet sp = null;
	private String responses = "none";
	private ArrayList<SpreadSheet> spreadSheets;
	private SpreadSheetFactory spf;
	/**
	 * connection_text1 stays "none" unless checkConn hits an exception, and mHandler_connect only
	 * uploads while it is still "none"; connection_text2 carries the upload outcome to
	 * mHandler_send.
	 */
	private String connection_text1 = "none";
	private String connection_text2 = "none";
	private TextView exp;
	private TextView expt;

	private TextView exp2;

	private TextView exp3;

	private TextView exp4;

	private TextView expw;
	/**
	 * Last exported PDF or text file; onActivityResult deletes it when the share chooser started
	 * with request code 12 returns.
	 */
	private File gpxfile;
	Handler mHandler2;
	private Handler mHandler3;
	private RadioButton external_text;
	private RadioButton external_text_text;
	private RadioButton sdcard_text;
	private RadioButton gdrive_text;
	private Bundle extras;
	private Handler mHandler_connect;
	private Handler mHandler_send;
	private CheckBox sdcard_PDF;
	CheckBox external_PDF;
	CheckBox gdrive_pdf;
	CheckBox print_export;

	private Button export_PDF_button;
	CheckBox Include_date;

	CheckBox Include_images;
	private TextView export_PDF_title;

	private TextView export_PDF_warning;
	CheckBox Include_category;
	private LinearLayout ll3;
	CheckBox Include_stars;
	/**
	 * Set to the PDF handed to the print framework so that onResume deletes it when the user comes
	 * back.
	 */
	File origDir;
	TextView export_result_pdf;
	boolean flag_gdrive, flag_email;
	private LinearLayout bk_ad;
	/**
	 * Timestamp suffix of the form "_yyyyMMMdd_HHmmss" for the current PDF export, also used by
	 * onActivityResult for request code 10.
	 */
	String instance;
	private RadioButton sdcard_full;
	private RadioButton external_full;
	/**
	 * Shared cursor over the selected notes; every export path moves it, so each one repositions
	 * it before iterating.
	 */
	Cursor cur11;
	/**
	 * zipped1 and noteDir1 hold the last zip archive and the last per-note folder; request code 11
	 * deletes the archive and the folder's parent.
	 */
	private File zipped1;
	private File noteDir1;
	private RadioButton gdrive_full;
	private String backup_folder;
	/**
	 * User-facing message naming where the last export went; mHandler3 copies it into a result
	 * view.
	 */
	private String backup_location;
	private AdView adView;

	/**
	 * "pm" selects 12-hour times in formatted dates; any other value selects 24-hour times.
	 */
	String pm = "pm";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sync_gdocs);
		setTitle(getText(R.string.Export_selected_notes).toString() + " - "
				+ getText(R.string.app_name).toString());
		extras = getIntent().getExtras();
		dialog = new ProgressDialog(this);
		dialog1 = new ProgressDialog(this);
		// Relaxes the thread policy above Gingerbread so disk work done on the UI thread, such as
		// the PDF export in its click handler, does not raise StrictMode violations.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// Both settings tables and tbl_main are read from this database; it is created if it does
		// not exist yet.
		db = this.openOrCreateDatabase("jnmd.db",
				SQLiteDatabase.CREATE_IF_NECESSARY, null);
		Cursor cur5 = db.query("tbl_settings", null, null, null, null, null,
				null);
		// Only the first row of tbl_settings is used; column 1 gives the text size and columns 6
		// to 8 give the colors.
		cur5.moveToPosition(0);
		fl5 = cur5.getFloat(1);
		col_bk = cur5.getString(6);
		// A marker value selects the color resource; anything else is parsed directly, so a stored
		// "#FF0000" gives red.
		if (col_bk.equals("extra2")) {
			currtentColor = Color.parseColor(getText(R.color.notes_background)
					.toString());
		} else {
			currtentColor = Color.parseColor(col_bk);
		}
		col_txt = cur5.getString(7);
		if (col_txt.equals("extra3")) {
			currtentColor_txt = Color.parseColor(getText(R.color.notes_text)
					.toString());
		} else {
			currtentColor_txt = Color.parseColor(col_txt);
		}
		col_line = cur5.getString(8);
		if (col_line.equals("extra4")) {
			currtentColor_bar = Color.parseColor(getText(R.color.bar)
					.toString());
		} else {
			currtentColor_bar = Color.parseColor(col_line);
		}
		cur5.close();

		// If tbl_settings1 has no rows, the time style comes from the locale: a language
		// containing "en" gives "pm", otherwise "24". If it has a row, columns 7, 9 and 11
		// override the defaults.
		Cursor cur51 = db.query("tbl_settings1", null, null, null, null, null,
				null);
		cur51.moveToPosition(0);
		if (cur51.getCount() == 0) {
			if (Locale.getDefault().getLanguage().contains("en")) {
				pm = "pm";
			} else {
				pm = "24";
			}
		} else {
			if (!cur51.isNull(7)) {
				auth = cur51.getString(7);
			}
			if (!cur51.isNull(9)) {
				pm = cur51.getString(9);
			}
			// Any non-null value in column 11 stops the ad from loading and hides its container.
			if (!cur51.isNull(11)) {
				adView = (AdView) findViewById(R.id.adView);
				adView.stopLoading();
				bk_ad = (LinearLayout) findViewById(R.id.bk_ad);
				bk_ad.setVisibility(View.GONE);
			}
		}
		cur51.close();
		sw = (ScrollView) findViewById(R.id.sw);
		sw.setBackgroundColor(currtentColor);
		// The divider drawable is tinted by multiplying with the bar color; the same instance is
		// set as the background of several layouts, so they all share the tint.
		line_shape = this.getResources().getDrawable(R.drawable.line_shape);
		line_shape.setColorFilter(currtentColor_bar, PorterDuff.Mode.MULTIPLY);
		opt_lin1 = (LinearLayout) findViewById(R.id.l1);
		opt_lin1.setBackgroundDrawable(line_shape);
		opt_lin2 = (LinearLayout) findViewById(R.id.l2);
		opt_lin2.setBackgroundDrawable(line_shape);
		opt_lin3 = (LinearLayout) findViewById(R.id.l3);
		opt_lin3.setBackgroundDrawable(line_shape);
		opt_lin0 = (LinearLayout) findViewById(R.id.l0);
		opt_lin0.setBackgroundColor(currtentColor);
		connection_text = (TextView) findViewById(R.id.connection_text);
		connection_text.setTextSize(fl5);
		connection_text.setTextColor(currtentColor_txt);
		user_it = (EditText) findViewById(R.id.user_gdocs);
		pw_it1 = (EditText) findViewById(R.id.pw_gdocs);
		// Both fields start empty and are filled below only when a stored login is found.
		user_it.setText("");
		user_it.setTextSize(fl5);
		pw_it1.setText("");
		pw_it1.setTextSize(fl5);

		txt0 = (TextView) findViewById(R.id.txt0);
		txt0.setTextSize(fl5);
		txt0.setTextColor(currtentColor_txt);
		txt2 = (TextView) findViewById(R.id.txt2);
		txt2.setTextSize(fl5);
		txt2.setTextColor(currtentColor_txt);
		txt3 = (TextView) findViewById(R.id.txt3);
		txt3.setTextSize(fl5);
		txt3.setTextColor(currtentColor_txt);
		String search_query = extras.getString("search_it1");
		String query = "(timestamp_raw >= "
				+ Integer.parseInt(extras.getString("date_search_from"))
				+ " AND timestamp_raw <= "
				+ Integer.parseInt(extras.getString("date_search_to"))
				+ ") AND country_name LIKE ?"
				+ " AND (plain_text IS NULL OR plain_text LIKE ?)"
				+ (extras.getString("todo")
						+ extras.getString("stars_it") + extras.getString("cat_it"));
		// The first argument matches country_name with the raw search text; the second matches
		// plain_text with the text after HTML decoding, so "a&amp;b" becomes "%a&b%".
		String[] queryArgs = new String[] { "%" + search_query + "%",
				"%" + Html.fromHtml(search_query).toString() + "%" };

		// The newest notes come first; the PDF export merges consecutive rows with the same id, so
		// the row order decides which texts end up on one page.
		cur11 = db.query("tbl_main", null, query,
				queryArgs, null, null, "timestamp_raw DESC, unixtime DESC");
		// Logs the selection with the search text inlined for debugging; this string is not used
		// for the query.
		Log.w("querrrrrrrry:", "(timestamp_raw >= "
				+ Integer.parseInt(extras.getString("date_search_from"))
				+ " AND timestamp_raw <= "
				+ Integer.parseInt(extras.getString("date_search_to"))
				+ ") AND country_name LIKE '%" + Html.fromHtml(search_query)
				+ "%'" + extras.getString("todo")
				+ extras.getString("stars_it") + extras.getString("cat_it"));

		txt1 = (TextView) findViewById(R.id.txt1);
		txt1.setText(cur11.getCount() + " "
				+ getText(R.string.notes_selected_for_export));
		txt1.setTextSize(fl5);
		txt1.setTextColor(currtentColor_txt);
		c1 = (CheckBox) findViewById(R.id.check_pw);
		c1.setTextSize(fl5);
		c1.setTextColor(currtentColor_txt);

		// stored credentials are user name and password joined by a separator
		if (!auth.contains("NAbqnm1987")) {
			c1.setChecked(false);
		} else {
			// Splitting "user<sep>pass" yields {"user", "pass"}, which pre-fill the two fields and
			// mark the login as stored.
			Pattern s = Pattern.compile("NAbqnm1987");
			start = s.split(auth);
			user_it.setText(start[0]);
			pw_it1.setText(start[1]);
			c1.setChecked(true);
			store = true;
		}

		c1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				// With the box checked and both fields filled, only the store flag is set; the
				// actual save happens after a successful login in mHandler_connect. Otherwise the
				// stored login in row _id 1 is reset to "extra6" right away.
				if (c1.isChecked()
						&& !user_it.getText().toString().equals("")
						&& !pw_it1.getText().toString().equals("")) {
					store = true;
				} else {
					ContentValues updateCountry1 = new ContentValues();
					updateCountry1.put("txt7", "extra6");
					db.update("tbl_settings1", updateCountry1, "_id=?",
							new String[] { "1" });
					store = false;

				}
			}
		});
		cur11.moveToFirst();
		put_gdocs = (Button) findViewById(R.id.put_gdocs);
		put_gdocs.setTextSize(fl5);

		// checkConn does network I/O, so it runs on a worker thread; its result is posted to
		// mHandler_connect, which shows an error or starts the upload.
		put_gdocs.setOnClickListener(new View.OnClickListener() {
			private SpreadSheet sp;

			public void onClick(View v) {
				dialog.setMessage(getText(R.string.Please_wait)
						.toString());
				dialog.setIndeterminate(true);
				dialog.show();
				new Thread(new Runnable() {
					public void run() {
						// Resetting both strings first means a failure from an earlier attempt
						// does not block this one in mHandler_connect.
						checkConn_text = "none";
						connection_text1 = "none";
						checkConn_text = checkConn();

						Message mesg2 = new Message();
						mesg2.obj = checkConn_text;
						mHandler_connect.sendMessage(mesg2);
						origin = "connect";
						dialog.cancel();
					}
				}).start();

			}
		});

		export_PDF_title = (TextView) findViewById(R.id.export_PDF_title);
		export_PDF_title.setTextSize(fl5);
		export_PDF_title.setTextColor(currtentColor_txt);
		export_PDF_warning = (TextView) findViewById(R.id.export_PDF_warning);
		export_PDF_warning.setTextSize(fl5);
		export_PDF_warning.setTextColor(currtentColor_txt);
		gdrive_pdf = (CheckBox) findViewById(R.id.gdrive_pdf);
		gdrive_pdf.setTextSize(fl5);
		gdrive_pdf.setTextColor(currtentColor_txt);
		external_PDF = (CheckBox) findViewById(R.id.external_PDF);
		external_PDF.setTextSize(fl5);
		external_PDF.setTextColor(currtentColor_txt);
		sdcard_PDF = (CheckBox) findViewById(R.id.sdcard_PDF);
		sdcard_PDF.setTextSize(fl5);
		sdcard_PDF.setTextColor(currtentColor_txt);
		print_export = (CheckBox) findViewById(R.id.print_export);
		print_export.setTextSize(fl5);
		print_export.setTextColor(currtentColor_txt);
		Include_date = (CheckBox) findViewById(R.id.Include_date);
		Include_date.setTextSize(fl5);
		Include_date.setTextColor(currtentColor_txt);
		Include_images = (CheckBox) findViewById(R.id.Include_images);
		Include_images.setTextSize(fl5);
		Include_images.setTextColor(currtentColor_txt);
		Include_category = (CheckBox) findViewById(R.id.Include_category);
		Include_category.setTextSize(fl5);
		Include_category.setTextColor(currtentColor_txt);

		Include_stars = (CheckBox) findViewById(R.id.Include_stars);
		Include_stars.setTextSize(fl5);
		Include_stars.setTextColor(currtentColor_txt);
		export_result_pdf = (TextView) findViewById(R.id.export_result_pdf);
		export_result_pdf.setTextSize(fl5);
		export_result_pdf.setTextColor(currtentColor_txt);
		ll3 = (LinearLayout) findViewById(R.id.ll3);
		ll3.setBackgroundDrawable(line_shape);

		// The four PDF target boxes are kept mutually exclusive by hand: each listener checks its
		// own box and clears the other three.
		external_PDF.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				print_export.setChecked(false);
				gdrive_pdf.setChecked(false);
				sdcard_PDF.setChecked(false);
				external_PDF.setChecked(true);
			}
		});
		gdrive_pdf.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				print_export.setChecked(false);
				gdrive_pdf.setChecked(true);
				sdcard_PDF.setChecked(false);
				external_PDF.setChecked(false);
			}
		});
		sdcard_PDF.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				print_export.setChecked(false);
				gdrive_pdf.setChecked(false);
				sdcard_PDF.setChecked(true);
				external_PDF.setChecked(false);
			}
		});
		// The print option is hidden below KitKat because PrintManager needs API 19.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			print_export.setVisibility(View.GONE);
		}

		print_export.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				print_export.setChecked(true);
				gdrive_pdf.setChecked(false);
				sdcard_PDF.setChecked(false);
				external_PDF.setChecked(false);
			}
		});

		export_PDF_button = (Button) findViewById(R.id.export_PDF_button);
		export_PDF_button.setTextSize(fl5);
		export_PDF_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 595 by 842 is the A4 page size in PostScript points.
				int width = 595;
				int height = 842;

				// Nothing is exported unless external storage is mounted.
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Toast.makeText(WorkSheetSample.this,
							getText(R.string.Please_turn_off_USB_storage)
									.toString(), Toast.LENGTH_LONG).show();
				} else {

					instance = new SimpleDateFormat("_yyyyMMMdd_HHmmss")
							.format(new Date());
					String dir_path4 = null;
					// Printing and e-mail targets go to Export/PDF, others to sync/; Export/PDF is
					// created in every case.
					if (external_PDF.isChecked() || print_export.isChecked()) {
						dir_path4 = Environment.getExternalStorageDirectory()
								+ "/JournalNotesDemo/Export/PDF/";
					} else
						dir_path4 = Environment.getExternalStorageDirectory()
								+ "/JournalNotesDemo/sync/";

					String dir_path40 = Environment
							.getExternalStorageDirectory()
							+ "/JournalNotesDemo/Export/PDF/";
					try {
						File origDir40 = new File(dir_path40);
						origDir40.mkdirs();
					} catch (Exception e1) {
					}

					flag_email = external_PDF.isChecked();
					flag_gdrive = gdrive_pdf.isChecked();
					// Without the e-mail or Drive option, the pages are drawn here on the UI
					// thread.
					if (!flag_gdrive && !flag_email) {
						PdfDocument document = new PdfDocument();
						int pages = 0;
						Paint paint = new Paint();
						paint.setFlags(Paint.ANTI_ALIAS_FLAG);
						Calendar calendar = Calendar.getInstance();

						// Moving to -1 lets the moveToNext loop start at the first row.
						cur11.moveToPosition(-1);
						int old_id = -1;
						String plain_text_amd = "";
						while (cur11.moveToNext()) {
							try {
								// A new id (column 0) restarts the text from this row's column 3,
								// decoded from HTML with whitespace normalized; for example "a
								// b\n \n\nc" becomes "a b\nc". A repeated id appends its text
								// after a blank line.
								if (cur11.getInt(0) != old_id) {

									plain_text_amd = "";
									plain_text_amd = Html.fromHtml(
											cur11.getString(3)).toString()
											.replaceAll("[ \t]+", " ")
											.replaceAll("\n\\s+", "\n")
											.replaceAll("\\n+", "\n")
											.replaceAll("^\n", "").trim();

								} else {
									try {
										plain_text_amd = plain_text_amd
												+ "\n\n"
												+ Html.fromHtml(
														cur11.getString(3))
														.toString()
														.replaceAll("[ \t]+",
																" ")
														.replaceAll("\n\\s+",
																"\n")
														.replaceAll("\\n+",
																"\n")
														.replaceAll("^\n", "")
														.trim();
									} catch (Exception e) {
										plain_text_amd = plain_text_amd + "\n"
												+ cur11.getString(3);
									}
								}
								// A page is drawn on the first row of each id with the text
								// gathered so far, and again on the last row; a repeated id that
								// is not the last row only extends plain_text_amd.
								if ((cur11.getInt(0) != old_id)
										|| (cur11.isLast())) {
									pages = pages + 1;

									PageInfo pageInfo = new PageInfo.Builder(
											width, height, pages).create();
									Page page = document.startPage(pageInfo);
									Canvas canvas = page.getCanvas();
									int whiteColor = getResources().getColor(
											R.color.white);
									canvas.drawColor(whiteColor);

									// The margins are one sixth of the page: xPos 99, yPos 140,
									// right 496, a text width of 397, and bottom 842 − (140 + 20)
									// = 682.
									int textHeight = 20;
									int xPos = width / 6;
									int yPos = height / 6;
									int right = width - (xPos);
									int bottom = height - ((yPos) + textHeight);
									TextPaint paint1;
									StaticLayout textLayout;
									paint1 = new TextPaint();
									paint1.setTextSize(fl5);
									paint1.setColor(getResources().getColor(
											R.color.black));
									textLayout = new StaticLayout(
											plain_text_amd, paint1, right - xPos,
											Layout.Alignment.ALIGN_NORMAL, 1.0f,
											0.0f, false);
									canvas.save();
									canvas.translate(xPos, yPos);
									// textHeight is replaced by the laid-out body height, so the
									// date and category lines are placed below the body; the
									// initial 20 only affects bottom.
									textHeight = textLayout.getHeight();
									textLayout.draw(canvas);
									canvas.restore();
									if (Include_date.isChecked()) {

										String dtStart = cur11.getString(1);
										SimpleDateFormat format_in = new SimpleDateFormat(
												"yyyy, MMM dd, h:mm a");
										SimpleDateFormat format_out_en = new SimpleDateFormat(
												"EE d MMM/yy-h:mm a");
										SimpleDateFormat format_out_de = new SimpleDateFormat(
												"EE d MMM/yy-H:mm");
										try {
											Date date1 = format_in
													.parse(dtStart);
											if (pm.equals("pm")) {
												dtStart = format_out_en
														.format(date1);
											} else {
												dtStart = format_out_de
														.format(date1);
											}
										} catch (ParseException e) {
											dtStart = cur11.getString(1);
										}
										TextPaint paint1_date = new TextPaint();
										paint1_date.setTextSize(fl5);
										paint1_date
												.setColor(getResources()
														.getColor(R.color.darkgray));

										// The line height is descent minus ascent, rounded. The
										// date is drawn with its baseline at yPos + textHeight,
										// then textHeight grows by two lines so the next item
										// leaves a gap.
										int height_date = (int) Math
												.rint(paint1_date.descent()
														- paint1_date.ascent());
										canvas.save();
										canvas.translate(xPos, yPos
												+ textHeight);
										textHeight = textHeight + (2 * height_date);

										canvas.drawText(dtStart, 0, 0,
												paint1_date);
										canvas.restore();
									}
									if (Include_category.isChecked()) {

										// The category in column 11 is skipped when it is null,
										// "extra2" or "none". A value starting with '#', longer
										// than six characters and containing one of the fixed tags
										// draws only that tag; a value matching no tag draws
										// nothing but still advances textHeight.
										if (!cur11.isNull(11)
												&& !cur11.getString(11).equals(
														"extra2")
												&& !cur11.getString(11).equals(
														"none")) {
											int height_category = (int) Math
													.rint(paint1.descent()
															- paint1.ascent());
											canvas.save();
											canvas.translate(xPos, yPos
													+ textHeight);
											textHeight = textHeight + (2 * height_category);

											TextPaint paint1_cat = new TextPaint();
											paint1_cat.setTextSize(fl5);
											paint1_cat
													.setColor(getResources()
															.getColor(
																	R.color.darkgray));

											if (cur11
													.getString(11)
													.contains(
															"#" + getString(R.string.Image))
													&& (cur11.getString(11)
															.length() > 6)
													&& (cur11
															.getString(11)
															.substring(0, 1)
															.equals("#"))) {
												canvas.drawText(
														"#"
																+ getString(R.string.Image),
														0, 0, paint1_cat);
											} else if (cur11
													.getString(11)
													.contains(
															"#" + getString(R.string.Document))
													&& (cur11.getString(11)
															.length() > 6)
													&& (cur11
															.getString(11)
															.substring(0, 1)
															.equals("#"))) {
												canvas.drawText(
														"#"
																+ getString(R.string.Document),
														0, 0, paint1_cat);
											} else if (cur11.getString(11)
													.contains("#TEXT")
													&& (cur11.getString(11)
															.length() > 6)
													&& (cur11
															.getString(11)
															.substring(0, 1)
															.equals("#"))) {
												canvas.drawText("#TEXT", 0, 0,
														paint1_cat);
											} else if (cur11.getString(11)
													.contains("#VIDEO")
													&& (cur11.getString(11)
															.length() > 6)
													&& (cur11
															.getString(11)
															.substring(0, 1)
															.equals("#"))) {
												canvas.drawText("#VIDEO", 0, 0,
														paint1_cat);
											} else if (cur11
													.getString(11)
													.contains(
															"#" + getString(R.string.Drawing))
													&& (cur11.getString(11)
															.length() > 6)
													&& (cur11
															.getString(11)
															.substring(0, 1)
															.equals("#"))) {
												canvas.drawText(
														"#"
																+ getString(R.string.Drawing),
														0, 0, paint1_cat);
											}

											canvas.restore();
										}

									}

									// The app-name footer is drawn just above bottom only when the
									// date and category columns are set, at least one include box
									// is checked, and the clock is past a fixed millisecond
									// threshold.
									if ((cur11.isNull(1) || cur11.isNull(11) || cur11
											.getString(11).equals("extra2"))
											|| ((((!Include_date.isChecked())
													&& (!Include_category
															.isChecked())) || calendar
													.getTimeInMillis() < 1330610400000L))) {

									} else {
										TextPaint paint1_pr = new TextPaint();
										paint1_pr.setTextSize(fl5);
										int height_priv = (int) Math
												.rint(paint1_pr.descent()
														- paint1_pr.ascent());
										canvas.save();
										canvas.translate(xPos,
												bottom - height_priv);
										paint1_pr
												.setColor(getResources()
														.getColor(R.color.darkgray));
										canvas.drawText(
												getText(R.string.app_name)
														.toString(), 0, 0,
												paint1_pr);
										canvas.restore();
									}

									document.finishPage(page);
								}
								// An IllegalArgumentException thrown for a row skips the rest of
								// that row, including this update, without ending the loop.
								old_id = cur11.getInt(0);
							} catch (IllegalArgumentException e) {
							}
						}

						gpxfile = null;
						File root = new File(dir_path4);
						try {
							root.mkdirs();
						} catch (Exception e) {
						}
						// If the folder cannot be written, the document is not saved and nothing
						// is shared or reported.
						if (root.canWrite()) {
							String filename = getText(R.string.app_name)
									.toString()
									+ " "
									+ getText(R.string.export).toString()
									+ instance + ".pdf";

							gpxfile = new File(root, filename);
							try {
								document.writeTo(new FileOutputStream(gpxfile));
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							document.close();
							// The file URI is what the e-mail chooser attaches as EXTRA_STREAM.
							Uri u = Uri.parse("file://" + gpxfile.getPath());
							// For printing, the saved file goes to PdfDocumentAdapter and is
							// recorded in origDir so onResume deletes it afterwards; the
							// pre-KitKat branch shares it instead with request code 12, which
							// deletes it on return.
							if (print_export.isChecked()) {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
									PrintManager printManager = (PrintManager) WorkSheetSample.this
											.getSystemService(Context.PRINT_SERVICE);
									PrintAttributes pattr = new PrintAttributes.Builder()
											.build();
									PrintDocumentAdapter pda = new PdfDocumentAdapter(
											WorkSheetSample.this, gpxfile);
									printManager
											.print(getString(R.string.app_name)
													+ " - "
													+ getString(R.string.Export_selected_notes),
													pda, pattr);

									origDir = gpxfile;

									export_result_pdf.setText(backup_location);
								} else {
									Intent emailIntent = new Intent(
											Intent.ACTION_SEND);
									emailIntent.putExtra(
											Intent.EXTRA_SUBJECT,
											getString(R.string.app_name)
													+ " - "
													+ getString(R.string.Export_selected_notes));
									emailIntent.putExtra(Intent.EXTRA_TEXT,
											gpxfile.getName());

									emailIntent.putExtra(Intent.EXTRA_STREAM,
											u);

									emailIntent.setType("text/plain");
									startActivityForResult(Intent
											.createChooser(
													emailIntent,
													getString(R.string.choose)),
											12);
									origin = "notext";

								}
							} else if (external_PDF.isChecked()) {

								Intent emailIntent = new Intent(
										Intent.ACTION_SEND);
								emailIntent
										.putExtra(
												Intent.EXTRA_SUBJECT,
												getString(R.string.app_name)
														+ " - "
														+ getString(R.string.Export_selected_notes));

								emailIntent.putExtra(Intent.EXTRA_STREAM, u);
								emailIntent.setType("text/plain");
								startActivityForResult(Intent.createChooser(
										emailIntent,
										getString(R.string.choose)), 12);
								origin = "notext";

							} else if (sdcard_PDF.isChecked()) {

								backup_location = getString(R.string.PDF_exported)
										+ "\nSD-Card/JournalNotesDemo/Export/PDF/"
										+ filename;
								export_result_pdf.setText(backup_location);
								export_result_pdf.setVisibility(View.VISIBLE);
								origin = "text";

							} else {

								Intent kk = new Intent(WorkSheetSample.this,
										gdrive_backup.class);
								kk.putExtra("save_gdrive", gpxfile.getName());

								kk.putExtra("folder_name", gpxfile.getParent());
								startActivity(kk);

							}
							// mHandler3 then updates a result view according to origin.
							Message mesg2 = new Message();
							mesg2.obj = backup_location;
							mHandler3.sendMessage(mesg2);

							dialog.cancel();

						}
					} else {
						// e-mail and Drive take the multi-note PDF with the chosen parts
						new PdfExportClickListener(WorkSheetSample.this).onClick(v);
					}

				}
			}

		});

		exp = (TextView) findViewById(R.id.export_result);
		exp.setTextSize(fl5);
		exp.setTextColor(currtentColor_txt);
		expt = (TextView) findViewById(R.id.export_title);
		expt.setTextSize(fl5);
		expt.setTextColor(currtentColor_txt);
		expw = (TextView) findViewById(R.id.export_warning);
		expw.setTextSize(fl5);
		expw.setTextColor(currtentColor_txt);

		sdcard_text = (RadioButton) findViewById(R.id.sdcard_text);
		sdcard_text.setTextSize(fl5);
		sdcard_text.setTextColor(currtentColor_txt);
		external_text = (RadioButton) findViewById(R.id.external_text);
		external_text.setTextSize(fl5);
		external_text.setTextColor(currtentColor_txt);
		external_text_text = (RadioButton) findViewById(R.id.external_text_text);
		external_text_text.setTextSize(fl5);
		external_text_text.setTextColor(currtentColor_txt);

		gdrive_text = (RadioButton) findViewById(R.id.gdrive_text);
		gdrive_text.setTextSize(fl5);
		gdrive_text.setTextColor(currtentColor_txt);

		sdcard_full = (RadioButton) findViewById(R.id.sdcard_full);
		sdcard_full.setTextSize(fl5);
		sdcard_full.setTextColor(currtentColor_txt);
		external_full = (RadioButton) findViewById(R.id.external_full);
		external_full.setTextSize(fl5);
		external_full.setTextColor(currtentColor_txt);

		gdrive_full = (RadioButton) findViewById(R.id.gdrive_full);
		gdrive_full.setTextSize(fl5);
		gdrive_full.setTextColor(currtentColor_txt);

		expb = (Button) findViewById(R.id.export_button);
		expb.setTextSize(fl5);
		expb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Toast.makeText(WorkSheetSample.this,
							getText(R.string.Please_turn_off_USB_storage)
									.toString(), Toast.LENGTH_LONG).show();
				} else {
					dialog.setMessage(getText(R.string.Please_wait)
							.toString());
					dialog.setIndeterminate(true);
					dialog.show();
					// The text export runs on a worker thread; the chooser is started from that
					// thread when the export finishes.
					new Thread(new Runnable() {

						public void run() {
							// The e-mail body holds one note per block with tab-separated fields:
							// to-do label, category, stars, date, plain text, then a blank line.
							if (external_text_text.isChecked()) {
								origin = "notext";

								Intent emailIntent = new Intent(
										Intent.ACTION_SEND);
								emailIntent
										.putExtra(
												Intent.EXTRA_SUBJECT,
												getString(R.string.app_name)
														+ " - "
														+ getString(R.string.Export_selected_notes));

								cur11.moveToFirst();
								String out = "";
								while (!cur11.isAfterLast()) {
									if (cur11.getString(9).equals("todo")) {

										out = out + getString(R.string.to_do)
												+ "\t";
									} else {
										out = out + "\t";
									}
									// A null or "extra2" category gives an empty field. A value
									// starting with '#' and longer than six characters drops its
									// first seven characters, so "#ABCDEFxyz" becomes "xyz"; any
									// other value is written whole.
									if ((cur11.getString(11) == null)
											|| cur11.getString(11).equals("extra2")) {
										out = out + "\t";
									} else {
										if ((cur11.getString(11)
														.length() > 6)
												&& (cur11.getString(11)
														.substring(0, 1)
														.equals("#"))) {
											out = out
													+ cur11.getString(11)
															.substring(7)
													+ "\t";
										} else {
											out = out + cur11.getString(11)
													+ "\t";

										}

									}
									// A star value of 5 gives an empty field; any other value
									// gives, for example, "3 " plus the localized word for stars.
									if (cur11.getInt(4) == 5)
										out = out + "\t";
									else

										out = out
												+ Integer.toString(cur11
														.getInt(4)) + " "
												+ getString(R.string.stars)
												+ "\t";

									// The stored date text is parsed with "yyyy, MMM dd, h:mm a"
									// and rewritten with a weekday and two-digit year, in 12-hour
									// or 24-hour form depending on pm; if parsing fails, the raw
									// text is used.
									String dtStart = cur11.getString(1);
									SimpleDateFormat format_in = new SimpleDateFormat(
											"yyyy, MMM dd, h:mm a");
									SimpleDateFormat format_out_en = new SimpleDateFormat(
											"EE d MMM/yy-h:mm a");
									SimpleDateFormat format_out_de = new SimpleDateFormat(
											"EE d MMM/yy-H:mm");
									try {
										Date date1 = format_in.parse(dtStart);
										if (pm.equals("pm")) {
											dtStart = format_out_en
													.format(date1);
											out = out + dtStart + "\t";
										} else {
											dtStart = format_out_de
													.format(date1);
											out = out + dtStart + "\t";
										}
									} catch (ParseException e) {
										out = out + cur11.getString(1) + "\t";
									}
									try {
										out = out
												+ Html.fromHtml(
														cur11.getString(3))
														.toString() + "\n\n";
									} catch (Exception e) {
										out = out
												+ cur11.getString(3)
														.toString() + "\n\n";

										e.printStackTrace();
									}
									cur11.moveToNext();
								}

								emailIntent.putExtra(Intent.EXTRA_TEXT, out);
								emailIntent.setType("text/plain");

								dialog.cancel();

								// No request code is passed here, so no file needs deleting when
								// the chooser returns.
								startActivity(Intent.createChooser(emailIntent,
										getString(R.string.choose)));
							} else {
								// Writes the same fields to a timestamped .txt file under Export/.
								// That file is then shared with request code 12, passed to
								// gdrive_backup, or left on storage with a message.
								try {
									File root = new File(Environment
											.getExternalStorageDirectory()
											+ "/JournalNotesDemo/Export/");

									try {
										root.mkdirs();
									} catch (Exception e) {
									}
									if (root.canWrite()) {
										SimpleDateFormat formatter = new SimpleDateFormat(
												"_yyyyMMMdd_HHmmss");
										Date day = new Date();

										String filename = getText(
												R.string.app_name).toString()
												+ " "
												+ "export_"
												+ formatter.format(day)
												+ ".txt";

										gpxfile = new File(root, filename);
										FileWriter gpxwriter = new FileWriter(
												gpxfile);
										BufferedWriter out = new BufferedWriter(
												gpxwriter);
										cur11.moveToFirst();
										while (!cur11.isAfterLast()) {
											if (cur11.getString(9).equals(
													"todo")) {

												out.write(getString(R.string.to_do)
														+ "\t");
											} else {
												out.write("\t");
											}
											if ((cur11.getString(11) == null)
													|| cur11.getString(11).equals(
													"extra2")) {
												out.write("\t");
											} else {
												if ((cur11.getString(11)
																.length() > 6)
														&& (cur11
																.getString(11)
																.substring(0,
																		1)
																.equals("#"))) {
													out.write(cur11.getString(
															11).substring(7)
															+ "\t");
												} else {
													out.write(cur11
															.getString(11)
															+ "\t");
												}
											}
											if (cur11.getInt(4) == 5)
												out.write("\t");
											else
												out.write(Integer
														.toString(cur11
																.getInt(4))
														+ " "
														+ getString(R.string.stars)
														+ "\t");

											String dtStart = cur11.getString(1);
											SimpleDateFormat format_in = new SimpleDateFormat(
													"yyyy, MMM dd, h:mm a");
											SimpleDateFormat format_out_en = new SimpleDateFormat(
													"EE d MMM/yy-h:mm a");
											SimpleDateFormat format_out_de = new SimpleDateFormat(
													"EE d MMM/yy-H:mm");
											try {
												Date date1 = format_in
														.parse(dtStart);
												if (pm.equals("pm")) {
													dtStart = format_out_en
															.format(date1);
													out.write(dtStart + "\t");
												} else {
													dtStart = format_out_de
															.format(date1);
													out.write(dtStart + "\t");
												}
											} catch (ParseException e) {
												out.write(cur11.getString(1)
														+ "\t");
											}
											try {
												out.write(Html.fromHtml(
														cur11.getString(3))
														.toString()
														+ "\n\n");
											} catch (Exception e) {
												out.write(cur11.getString(3)
														.toString() + "\n\n");

												e.printStackTrace();
											}

											cur11.moveToNext();
										}
										// The count in the message is the cursor's row count,
										// including rows that went into the file.
										backup_location = getString(R.string.Exported)
												+ " "
												+ cur11.getCount()
												+ " "
												+ getString(R.string.notes_to)
												+ "\n"
												+ "SD-Card/JournalNotesDemo/Export/"
												+ filename;
										origin = "text";
										if (external_text.isChecked()) {
											origin = "notext";

											Uri u = Uri.parse("file://"
													+ gpxfile.getPath());

											Intent emailIntent = new Intent(
													Intent.ACTION_SEND);
											emailIntent
													.putExtra(
															Intent.EXTRA_SUBJECT,
															getString(R.string.app_name)
																	+ " - "
																	+ getString(R.string.Export_selected_notes));
											emailIntent
													.putExtra(
															Intent.EXTRA_TEXT,
															gpxfile.getName());

											emailIntent.putExtra(
													Intent.EXTRA_STREAM, u);

											emailIntent.setType("text/plain");
											startActivityForResult(
													Intent.createChooser(
															emailIntent,
															getString(R.string.choose)),
													12);
										} else if (gdrive_text.isChecked()) {
											Intent ukk1 = new Intent(
													WorkSheetSample.this,
													gdrive_backup.class);
											ukk1.putExtra("folder_name", gpxfile
													.getParent());
											ukk1.putExtra("save_gdrive", gpxfile
													.getName());
											startActivity(ukk1);
											origin = "notext";

										}

										Message mesg2 = new Message();
										mesg2.obj = backup_location;
										mHandler3.sendMessage(mesg2);

										dialog.cancel();
										out.close();
									}

								} catch (IOException e) {

								}
							}
						}
					}).start();
				}
			}

		});

		exp2 = (TextView) findViewById(R.id.export_result2);
		exp2.setTextSize(fl5);
		exp2.setTextColor(currtentColor_txt);
		exp3 = (TextView) findViewById(R.id.export_title2);
		exp3.setTextSize(fl5);
		exp3.setTextColor(currtentColor_txt);
		exp4 = (TextView) findViewById(R.id.export_warning2);
		exp4.setTextSize(fl5);
		exp4.setTextColor(currtentColor_txt);
		expb21 = (Button) findViewById(R.id.export_button21);
		expb21.setTextSize(fl5);
		expb21.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Toast.makeText(WorkSheetSample.this,
							getText(R.string.Please_turn_off_USB_storage)
									.toString(), Toast.LENGTH_LONG).show();
				} else {
					dialog.setMessage(getText(R.string.Please_wait)
							.toString());
					dialog.setIndeterminate(true);
					dialog.show();
					new Thread(new Runnable() {
						private boolean flg_zip;

						public void run() {

							cur11.moveToFirst();

							// One timestamp per run puts every note folder under a single
							// "Exported<suffix>" parent, which the zip option archives as a whole.
							String instance = new SimpleDateFormat("_yyyyMMMdd_HHmmss")
									.format(new Date());
							while ((!cur11.isAfterLast())) {
								try {
									// The folder name is column 1 with spaces removed, commas
									// turned into '-' and colons into '.', followed by '-' and the
									// id; "a, b:c" with id 7 gives "a-b.c-7".
									noteDir1 = new File(
											Environment
													.getExternalStorageDirectory()
													+ "/JournalNotesDemo/Export/"
													+ getString(R.string.Exported)
													+ instance
													+ "/"
													+ cur11.getString(1)
															.replace(" ", "")
															.replace(",", "-")
															.replace(":", ".")
													+ "-"
													+ Integer.toString(cur11
															.getInt(0)) + "/");
									try {
										noteDir1.mkdirs();
									} catch (Exception e) {
									}
									if (noteDir1.canWrite()) {
										// Attachments are looked up under notes/<id>/.
										// replace(".PNG", "") removes every occurrence in the
										// path, so "pic.jpg.PNG" leads to copying "pic.jpg".
										File images = new File(
												Environment
														.getExternalStorageDirectory()
														+ "/JournalNotesDemo/notes/"
														+ Integer.toString(cur11
																.getInt(0))
														+ "/");
										FilenameFilter onlyPNG = new FilenameFilter() {

											public boolean accept(File dir,
													String name) {
												return name.endsWith(".PNG");
											}
										};
										File[] imagelist = images
												.listFiles(onlyPNG);
										if (imagelist != null) {
											// each ".PNG" file has a companion file without the extension, which is copied
											String[] mFiles1 = new String[imagelist.length];

											for (int i = 0; i < imagelist.length; i++) {
												mFiles1[i] = imagelist[i]
														.getAbsolutePath()
														.replace(".PNG", "");
											}
											File[] files = new File[mFiles1.length];
											for (int i = 0; i < mFiles1.length; i++) {
												files[i] = new File(mFiles1[i]);

											}
											if (mFiles1 != null) {
												for (int ii = 0; ii < mFiles1.length; ii++) {

													File dst = new File(
															noteDir1, files[ii]
																	.getName());

													InputStream in = new FileInputStream(
															mFiles1[ii]);

													OutputStream out = new FileOutputStream(
															dst);
													// Transfer bytes from in to out
													byte[] buf = new byte[1024];
													int len;
													while ((len = in.read(buf)) > 0) {
														out.write(buf, 0, len);

													}
													in.close();
													out.close();
												}
											}
										}
										// note.txt holds the formatted date, an optional " - "
										// category line, a star line, and then the plain text.
										File gpxfile = new File(noteDir1,
												"note.txt");
										FileWriter gpxwriter = new FileWriter(
												gpxfile);
										BufferedWriter out = new BufferedWriter(
												gpxwriter);

										String dtStart = cur11.getString(1);
										SimpleDateFormat format_in = new SimpleDateFormat(
												"yyyy, MMM dd, h:mm a");
										SimpleDateFormat format_out_en = new SimpleDateFormat(
												"EE d MMM/yy-h:mm a");
										SimpleDateFormat format_out_de = new SimpleDateFormat(
												"EE d MMM/yy-H:mm");
										try {
											Date date1 = format_in
													.parse(dtStart);
											if (pm.equals("pm")) {
												dtStart = format_out_en
														.format(date1);
												out.write(dtStart + "\n");
											} else {
												dtStart = format_out_de
														.format(date1);
												out.write(dtStart + "\n");
											}
										} catch (ParseException e) {
											out.write(cur11.getString(1)
													+ "\n");
										}
										if ((!cur11.isNull(11))
												&& (!cur11.getString(11)
														.equals("extra2"))
												&& (!cur11.getString(11)
														.equals("none"))) {
											if ((cur11.getString(11)
															.length() > 6)
													&& (cur11
															.getString(11)
															.substring(0, 1)
															.equals("#"))) {
												out.write(" - "
														+ getString(R.string.Category)
														+ cur11.getString(
																11)
																.substring(
																		7)
														+ "\n");
											} else {
												out.write(" - "
														+ getString(R.string.Category)
														+ cur11.getString(11)
														+ "\n");
											}
										}
										// Only star values 1 to 3 write a line of asterisks; other
										// values, including 5, write nothing.
										if (!cur11.isNull(4)) {
											if (cur11.getInt(4) == 1) {
												out.write(" *\n");
											} else if (cur11.getInt(4) == 2) {
												out.write(" **\n");
											} else if (cur11.getInt(4) == 3) {
												out.write(" ***\n");

											}
										}
										try {
											out.write(Html.fromHtml(
													cur11.getString(3))
													.toString());
										} catch (Exception e) {
											out.write(cur11.getString(3)
													.toString());

											e.printStackTrace();
										}
										out.close();
									}
								} catch (IOException e) {

								} finally {
									// Moving the cursor in finally means a note whose files fail
									// still advances the loop instead of being retried forever.
									cur11.moveToNext();
								}

							}
							// The reported path and backup_folder come from the folder of the last
							// note processed.
							backup_location = getString(R.string.Exported)
									+ " "
									+ cur11.getCount()
									+ " "
									+ getString(R.string.notes_to_directory)
									+ noteDir1.getParent() + "/"
									+ noteDir1.getName();
							backup_folder = noteDir1.getParent() + "/"
									+ noteDir1.getName();

							String zip_folder = Environment
									.getExternalStorageDirectory()
									+ "/JournalNotesDemo/Export/";
							origin = "multimedia";
							// Zips the whole run folder into Export/Exported<suffix>.zip and
							// shares it with request code 11, so the archive and folder are
							// deleted on return; a zip failure sets flg_zip and skips sharing.
							if (external_full.isChecked()) {
								try {
									File dirz = noteDir1.getParentFile();
									zipped1 = new File(zip_folder
											+ getString(R.string.Exported)
											+ instance + ".zip");

									zipDirectory(dirz, zipped1);

								} catch (Exception e) {
									e.printStackTrace();
									flg_zip = true;
								}

								if (!flg_zip) {

									Uri u = Uri.parse("file://"
											+ zipped1.getPath());

									Intent emailIntent = new Intent(
											Intent.ACTION_SEND_MULTIPLE);
									emailIntent
											.putExtra(
													Intent.EXTRA_SUBJECT,
													getString(R.string.app_name)
															+ " - "
															+ getString(R.string.Export_selected_notes));

									emailIntent
											.putExtra(
													Intent.EXTRA_TEXT,
													zipped1.getName());
									ArrayList<Uri> uris = new ArrayList<Uri>();
									uris.add(u);
									emailIntent.putParcelableArrayListExtra(
											Intent.EXTRA_STREAM, uris);

									emailIntent.setType("text/plain");
									startActivityForResult(Intent
											.createChooser(
													emailIntent,
													getString(R.string.choose)),
											11);
									flg_zip = false;
									origin = "notext";

								}
							} else if (gdrive_full.isChecked()) {
								origin = "notext";
								Intent kk = new Intent(WorkSheetSample.this,
										gdrive_backup.class);
								kk.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								kk.putExtra("multi_gdrive", noteDir1
										.getParent());
								kk.putExtra("save_gdrive", backup_folder);
								kk.putExtra("folder_name", noteDir1.getName());

								startActivity(kk);

							}

							Message mesg2 = new Message();
							mesg2.obj = backup_location;
							mHandler3.sendMessage(mesg2);

							dialog.cancel();

						}
					}).start();
				}
			}
		});

		handel();

	}

	public String checkConn() {

		// Flushes the previous factory before a new one is requested with the current credentials.
		if (spf != null) {

			spf.flushMe();
		}
		// auth is rebuilt only when storing is on and both fields are filled; mHandler_connect
		// writes it to the database only after an "ok" result.
		if (store) {
			if (!user_it.getText().toString().equals("")
					&& !pw_it1.getText().toString().equals("")) {
				auth = user_it.getText().toString() + "NAbqnm1987"
						+ pw_it1.getText().toString();

			}
		}
		// An exception while getting the factory or looking up the spreadsheet sets the
		// login-error message in connection_text1, which stops the upload.
		try {
			spf = SpreadSheetFactory.getInstance(user_it.getText().toString(),
					pw_it1.getText().toString());
			spreadSheets = spf.getSpreadSheet(
					getText(R.string.app_name).toString(), false);
			try {
				String DOCUMENT_LIST_API_SERVICE_NAME = "writely";
				String GOOGLE_CLIENT_LOGIN_URL = "https://www.google.com/accounts/ClientLogin";

				// Both credentials are URL-encoded in the form body, so "a+b@c" is sent as
				// "a%2Bb%40c".
				String postData = "accountType=GOOGLE&Email="
						+ URLEncoder.encode(user_it.getText().toString(), "UTF-8") + "&Passwd="
						+ URLEncoder.encode(pw_it1.getText().toString(), "UTF-8") + "&service="
						+ DOCUMENT_LIST_API_SERVICE_NAME
						+ "&source=test-app-log";

				HttpConHandler conHandler = new HttpConHandler();
				Response res1 = conHandler.doConnect(
						GOOGLE_CLIENT_LOGIN_URL, 0x0A2, null, postData);
				// On an error response, the upper-cased message is kept when it contains "OK",
				// otherwise it is replaced by the localized login error; a non-error response
				// gives "ok".
				if (res1.isError()) {
					responses = res1.getResponseMessage().toUpperCase();
					if (!responses.contains("OK")) {

						responses = getText(
								R.string.Login_incorrect_check_user_name_and_password)
								.toString();
					}
				} else {
					responses = "ok";

				}

			} catch (Exception e) {
				// A failure during the login request leaves responses unchanged and sets the
				// no-connection message, which mHandler_connect shows instead of uploading.
				connection_text1 = getText(R.string.No_connection_to_Google_server)
						.toString();
			}

		} catch (Exception e) {
			connection_text1 = getText(
					R.string.Login_incorrect_check_user_name_and_password)
					.toString();
		}

		// responses is a field, so after an exception it still holds the value from the previous
		// call.
		return responses;
	}

	private void handel() {

		// These Handlers are created on the UI thread, so the messages posted to them from workers
		// update views on that thread.
		mHandler3 = new Handler() {

			@Override
			public void handleMessage(Message mesg) {

				if (origin.equals("text")) {
					exp.setText(backup_location);
					exp.setVisibility(View.VISIBLE);
				} else if (origin.equals("notext")) {

				} else {
					exp2.setText(backup_location);
					exp2.setVisibility(View.VISIBLE);
				}
			}
		};
		mHandler_connect = new Handler() {

			@Override
			public void handleMessage(Message mesg) {

				// The upload starts only when checkConn raised no exception and returned "ok"; the
				// login is then saved to or cleared from row _id 1 depending on store.
				if (connection_text1.equals("none")) {
					if (!checkConn_text.equals("ok")) {
						connection_text.setText(checkConn_text);
					} else {
						if (store) {
							ContentValues updateCountry1 = new ContentValues();
							updateCountry1.put("txt7", auth);

							db.update("tbl_settings1", updateCountry1, "_id=?",
									new String[] { "1" });
						} else {
							ContentValues updateCountry1 = new ContentValues();
							updateCountry1.put("txt7", "extra6");
							db.update("tbl_settings1", updateCountry1, "_id=?",
									new String[] { "1" });
						}
						dialog1.setMessage(getText(R.string.Please_wait)
								.toString());
						dialog1.setIndeterminate(true);
						dialog1.show();
						new Thread(new Runnable() {
							public void run() {

								ArrayList<WorkSheet> wks;
								// If a spreadsheet with the app's name exists, rows go into its
								// first worksheet with that name; if the worksheet is missing,
								// only a message is set.
								if (spreadSheets != null
										&& spreadSheets.size() != 0) {
									sp = spreadSheets.get(0);
									wks = sp.getWorkSheet(getText(R.string.app_name)
											.toString(), false);
									if (wks == null || wks.size() == 0) {
										connection_text2 = getText(R.string.No_worksheet_found)
												.toString();
									} else {
										WorkSheet wk = wks.get(0);
										Integer outed = 0;
										cur11.moveToFirst();
										while (!cur11.isAfterLast()) {
											HashMap<String, String> row_data = new HashMap<String, String>();

											try {
												row_data.put(
														getText(R.string.note)
																.toString(),
														Html.fromHtml(
																cur11.getString(3))
																.toString());
											} catch (Exception e1) {
												row_data.put(
														getText(R.string.note)
																.toString(),
														cur11.getString(3)
																.toString());

												e1.printStackTrace();
											}

											String dtStart = cur11
													.getString(1);
											SimpleDateFormat format_in = new SimpleDateFormat(
													"yyyy, MMM dd, h:mm a");
											SimpleDateFormat format_out_en = new SimpleDateFormat(
													"EE d MMM/yy-h:mm a");
											SimpleDateFormat format_out_de = new SimpleDateFormat(
													"EE d MMM/yy-H:mm");
											try {
												Date date1 = format_in
														.parse(dtStart);
												if (pm.equals("pm")) {
													dtStart = format_out_en
															.format(date1);
													row_data.put(
															getText(R.string.date)
																	.toString(),
															dtStart);
												} else {
													dtStart = format_out_de
															.format(date1);
													row_data.put(
															getText(R.string.date)
																	.toString(),
															dtStart);

												}
											} catch (ParseException e) {
												row_data.put(
														getText(R.string.date)
																.toString(),
														cur11.getString(1));
											}

											if ((cur11.getString(11) != null)
													&& !cur11.getString(11).equals(
													"extra2")) {
												if ((cur11.getString(11)
																.length() > 6)
														&& (cur11
																.getString(11)
																.substring(0, 1)
																.equals("#"))) {
													// The category is put under the literal key
													// "category", with the same seven-character trimming
													// used by the text export.
													row_data.put(

													"category",
													cur11.getString(11)
															.substring(7));
												} else {
													row_data.put(

													"category",
													cur11.getString(11));
												}
											}
											if (cur11.getInt(4) != 5) {
												if (cur11.getInt(4) == 1) {
													row_data.put(
															getText(R.string.stars)
																	.toString(),
															"*");
												} else if (cur11.getInt(4) == 2) {
													row_data.put(
															getText(R.string.stars)
																	.toString(),
															"**");
												} else if (cur11.getInt(4) == 3) {
													row_data.put(
															getText(R.string.stars)
																	.toString(),
															"***");

												}
											}

											if (cur11.getString(9).equals(
													"todo")) {
												row_data.put(
														getText(R.string.to_do)
																.toString(),
														getText(R.string.to_do)
																.toString());
											}
											// Each row is added as it is built, and outed counts
											// the rows for the result message.
											wk.addListRow(row_data);
											cur11.moveToNext();
											outed++;
										}
										connection_text2 = getText(R.string.Exported)
												.toString()
												+ " "
												+ outed
												+ " "
												+ getText(
														R.string.notes_to_Google_Drive_spreadsheet)
														.toString()
												+ " "
												+ getText(R.string.app_name)
														.toString();
										// Flushes the factory after the upload.
										spf.flushMe();
									}
								} else {
									// When no spreadsheet exists, one is created and looked up
									// again, a worksheet with five localized headers is added, and
									// the first worksheet returned by a lookup with a null title
									// is deleted before rows are added.
									spf.createSpreadSheet(getText(R.string.app_name)
											.toString());
									spreadSheets = spf
											.getSpreadSheet(
													getText(R.string.app_name)
															.toString(),
													false);

									sp = spreadSheets.get(0);
									sp.addWorkSheet(
											getText(R.string.app_name)
													.toString(),
											new String[] {
													getText(
															R.string.note)
															.toString(),
													getText(
															R.string.date)
															.toString(),
													getText(
															R.string.category)
															.toString(),
													getText(
															R.string.stars)
															.toString(),
													getText(
															R.string.to_do)
															.toString() });
									// the default worksheet of the new spreadsheet is removed
									WorkSheet wk1 = sp.getWorkSheet(
											null, false).get(0);
									sp.deleteWorkSheet(wk1);
									spf.getSpreadSheet(
											getText(R.string.app_name)
													.toString(),
											false);
									SpreadSheet sp1 = spreadSheets.get(0);
									wks = sp1.getWorkSheet(
											getText(R.string.app_name)
													.toString(), false);
									if (wks == null || wks.size() == 0) {
										connection_text2 = getText(R.string.No_worksheet_found)
												.toString();
									} else {
										WorkSheet wk = wks.get(0);
										Integer outed = 0;
										cur11.moveToFirst();

										while (!cur11.isAfterLast()) {
											HashMap<String, String> row_data = new HashMap<String, String>();

											row_data.put(
													getText(R.string.note)
															.toString(),
													Html.fromHtml(cur11.getString(3)).toString());
											String dtStart = cur11
													.getString(1);

											SimpleDateFormat format_in = new SimpleDateFormat(
													"yyyy, MMM dd, h:mm a");
											SimpleDateFormat format_out_en = new SimpleDateFormat(
													"EE d MMM/yy-h:mm a");
											SimpleDateFormat format_out_de = new SimpleDateFormat(
													"EE d MMM/yy-H:mm");
											try {
												Date date1 = format_in
														.parse(dtStart);
												if (pm.equals("pm")) {
													dtStart = format_out_en
													 .format(date1);
													row_data.put(
															getText(R.string.date)
																	.toString(),
															dtStart);
												} else {
													dtStart = format_out_de
															.format(date1);
													row_data.put(
															getText(R.string.date)
																	.toString(),
															dtStart);

												}
											} catch (ParseException e) {
												row_data.put(
														getText(R.string.date)
																.toString(),
														cur11.getString(1));
											}

											if ((cur11.getString(11)!=null) && !cur11.getString(11).equals(
													"extra2")) {
												if ((cur11.getString(11)
																.length() > 6)
														&& (cur11
																.getString(11)
																.substring(0, 1)
																.equals("#"))) {
													row_data.put(
															"category",
															cur11.getString(11)
																	.substring(7));
												} else {
													row_data.put(
															"category",
															cur11.getString(11));
												}
											}
											if (cur11.getInt(4) != 5) {
												if (cur11.getInt(4) == 1) {
													row_data.put(
															getText(
																	R.string.stars)
																	.toString(),
																	"*");
												} else if (cur11.getInt(4) == 2) {
													row_data.put(
															getText(
																	R.string.stars)
																	.toString(),
																	"**");
												} else if (cur11.getInt(4) == 3) {
													row_data.put(
															getText(
																	R.string.stars)
																	.toString(),
																	"***");

												}
											}

											if (cur11.getString(9)
													.equals("todo")) {
												row_data.put(
														getText(R.string.to_do)
																.toString(),
														getText(R.string.to_do)
																.toString());
											}
											wk.addListRow(row_data);
											cur11.moveToNext();
											outed++;
										}
										connection_text2 = getText(R.string.Exported)
												.toString()
												+ " "
												+ outed
												+ " "
												+ getText(
														R.string.notes_to_Google_Drive_spreadsheet)
														.toString()
												+ " "
												+ getText(R.string.app_name)
														.toString();
										spf.flushMe();
									}
								}
								// The result text reaches connection_text through mHandler_send.
								Message mesg2 = new Message();
								mesg2.obj = connection_text2;
								mHandler_send.sendMessage(mesg2);
								origin = "send";
								dialog1.cancel();
							}
						}).start();

					}
				} else {

					connection_text.setText(connection_text1);
				}

			}
		};
		mHandler_send = new Handler() {
			@Override
			public void handleMessage(Message mesg) {
				connection_text.setText(connection_text2);
			}

		};

	}

	/**
	 * Writes every file under directory into the zip, naming each entry by its path relative to
	 * directory; the stream is closed only after the whole tree has been added.
	 */
	public static final void zipDirectory(File directory, File zip)
			throws IOException {
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
		zip(directory, directory, zos);
		zos.close();
	}

	// entries are named by their path relative to base
	private static final void zip(File directory, File base,
			ZipOutputStream zos) throws IOException {
		// Folders get no entries of their own; they are walked recursively with the same base. A
		// file at base + "/n-7/note.txt" is stored as "n-7/note.txt".
		File[] files = directory.listFiles();
		byte[] buffer = new byte[8192];
		int read = 0;
		for (int i = 0, n = files.length; i < n; i++) {
			if (files[i].isDirectory()) {
				zip(files[i], base, zos);
			} else {
				FileInputStream in = new FileInputStream(files[i]);
				ZipEntry entry = new ZipEntry(files[i].getPath().substring(
						base.getPath().length() + 1));
				zos.putNextEntry(entry);
				while (-1 != (read = in.read(buffer))) {
					zos.write(buffer, 0, read);
				}
				in.close();
			}
		}
	}

	/**
	 * Deletes the exported file that belongs to each request code once the chooser returns,
	 * whatever the resultCode: 12 removes gpxfile, 11 removes the zip and the run folder, and 10
	 * removes a PDF path built from instance.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		File origDir10;
		if (requestCode == 10) {
			origDir10 = new File(Environment.getExternalStorageDirectory()
					+ "/JournalNotesDemo/Export/PDF/"
					+ getString(R.string.Exported) + instance + ".pdf");
			try {

				DeleteRecursive(origDir10);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 12) {
			origDir10 = new File(gpxfile.getParent() + "/" + gpxfile.getName());
			try {
				DeleteRecursive(origDir10);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		else if (requestCode == 11) {
			try {
				DeleteRecursive(zipped1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				DeleteRecursive(new File(noteDir1.getParent()));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Deletes children before their folder, because File.delete fails on a folder that is not
	 * empty; the boolean results are ignored.
	 */
	void DeleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory())
			for (File child : fileOrDirectory.listFiles())
				DeleteRecursive(child);

		fileOrDirectory.delete();
	}

	/**
	 * Deletes the printed PDF each time the screen comes back; while origDir is still null, the
	 * NullPointerException is caught, and the PDF result text is cleared.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		pr = true;
		try {
			DeleteRecursive(origDir);
		} catch (Exception e) {
			e.printStackTrace();
		}
		pr = false;
		export_result_pdf.setText("");
	}


	boolean pr =false;
	/**
	 * Prints file f through an inline adapter: onLayout reports a document unless cancelled, and
	 * onWrite copies the file's bytes into the destination descriptor, then reports all pages
	 * written.
	 */
	@SuppressLint("NewApi")
	public void doPrint(final File f) {
		PrintDocumentAdapter pda = new PrintDocumentAdapter() {

			@Override
			public void onLayout(PrintAttributes oldAttributes,
					PrintAttributes newAttributes,
					CancellationSignal cancellationSignal,
					LayoutResultCallback callback, Bundle extras) {

				if (cancellationSignal.isCanceled()) {
					callback.onLayoutCancelled();
				} else {
					PrintDocumentInfo pdi = new PrintDocumentInfo.Builder(
							"Name of file")
							.setContentType(
									PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
							.build();

					callback.onLayoutFinished(pdi, true);
				}
			}

			@Override
			public void onWrite(PageRange[] pages,
					ParcelFileDescriptor destination,
					CancellationSignal cancellationSignal,
					WriteResultCallback callback) {
				InputStream input = null;
				OutputStream output = null;

				try {

					input = new FileInputStream(f);
					output = new FileOutputStream(destination
							.getFileDescriptor());

					byte[] buf = new byte[1024];
					int bytesRead;

					while ((bytesRead = input.read(buf)) > 0) {
						output.write(buf, 0, bytesRead);
					}

					callback.onWriteFinished(new PageRange[] { PageRange.ALL_PAGES });

				} catch (FileNotFoundException ee) {
				} catch (Exception e) {
				} finally {
					try {
						if (input != null)
							input.close();
						if (output != null)
							output.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		};
		PrintManager printManager = (PrintManager) this
				.getSystemService(Context.PRINT_SERVICE);
		String jobName = getString(R.string.app_name) + " "
				+ getString(R.string.note).toString();
		printManager.print(jobName, pda, null);
	}

}
