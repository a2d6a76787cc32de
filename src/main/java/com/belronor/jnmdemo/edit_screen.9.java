package com.belronor.jnmdemo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;
import com.slidinglayer.SlidingLayer;
import java.text.SimpleDateFormat;
import java.util.Date;

import yuku.ambilwarna.AmbilWarnaDialog;

public class edit_screen extends Activity implements LocationListener,
		SimpleGestureFilterCat.SimpleGestureListener {

	private String pic_flag = "none";
	private String vid_flag = "none";
	private String aud_flag = "none";
	private String file_flag = "none";
	private String remtime = "n";
	private String delimiter = "n";
	private String rem_flag1 = "none";
	private boolean date_flag = false;
	private Resources res1;
	private String timestamp_raw;
	private RatingBar rb1;
	private TextView rem_text;
	private int currtentColor_txt = -14077158;
	private String spen_flag = "none";

	private ProgressDialog dialog;

	private String date_it, image_flag;

	private SQLiteDatabase db;

	private Bundle extras;

	private EditText output1;
	private String output1_string = "";

	private Drawable side_shape1;

	private Drawable side_shape_white, side_shape_black;

	private Button underlines, blist, nlist, colors;
	private boolean toggle_underline, toggle_bullet, toggle_nlist,
			toggle_colors;
	private int mStart_underline, mStart_colors;
	private String complementary_color = "BLUE";
	private TextWatcher tw_add_underline = null, tw_add_bullet = null,
			tw_add_colors = null, tw_add_nlist = null;
	private UnderlineSpan underlineSpan;
	private ForegroundColorSpan colorSpan;

	private int r = 1;

	private int chosen_color;
	private SlidingLayer list_bkcat1bold;

	/**
	 * The first tap only opens the sliding layer. Later taps toggle underline mode or underline
	 * the current selection.
	 */
	public void slideout_underlines(View v) {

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

			// A non-empty selection above has already set toggle_underline, so this check takes
			// the off branch and removes the typing watcher.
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

						// The watcher calls setSpan again with the same span object. On a
						// Spannable that moves the existing span, so one span grows from the
						// toggle point to the cursor instead of a new span being added per
						// keystroke.
						if (mEnd > mStart_underline) {

							output1.getText().setSpan(underlineSpan,
									mStart_underline, mEnd,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						}
					}
				};
				output1.addTextChangedListener(tw_add_underline);

			} else {
				// Only the watcher is removed. Text already underlined keeps its span.
				output1.removeTextChangedListener(tw_add_underline);
				toggle_underline = false;

				underlines.setBackgroundDrawable(side_shape1);

			}

		} else {
			list_bkcat1bold.openLayer(true);
		}
	}

	public void slideout_blist(View v) {

		if (list_bkcat1bold.isOpened()) {

			if (toggle_bullet == false) {
				toggle_bullet = true;

				// add a newline
				int starts = output1.getSelectionEnd();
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

						if (test_it.endsWith("\n")) {
							// This insert re-enters onTextChanged. The inserted text ends in
							// spaces, not a newline, so the nested call inserts nothing.
							output1.getText().insert(
									output1.getSelectionEnd(), "\t\u2022  ");
						}

					}
				};
				output1.addTextChangedListener(tw_add_bullet);

			} else {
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

		if (list_bkcat1bold.isOpened()) {

			if (toggle_nlist == false) {
				toggle_nlist = true;

				// add a newline
				int starts = output1.getSelectionEnd();
				output1.getText().insert(starts, "\n\t1. ");

				// Resetting here makes every new numbered list restart at 1.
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
							// The first item was written as "1." when the list was switched on.
							// Each new line then gets 2, 3 and so on.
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

				// getSpans returns spans that overlap the selection, and removeSpan drops each
				// whole span. Styling that extends past the selection is lost too.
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

		if (list_bkcat1bold.isOpened()) {

			// make text color

			colorSpan = new ForegroundColorSpan(currtentColor_txt);

			if (output1.getSelectionStart() < output1.getSelectionEnd()) {

				// The selection bounds are captured now, so the picked colour applies to the range
				// selected when the dialog opened, even if the cursor moves meanwhile.
				final int os = output1.getSelectionStart();
				final int oe = output1.getSelectionEnd();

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

			// A non-empty selection above has already set toggle_colors, so this check takes the
			// off branch. Colouring a selection also ends colour-as-you-type mode.
			if (toggle_colors == false) {

				toggle_colors = true;

				AmbilWarnaDialog dialog = new AmbilWarnaDialog(this,
						currtentColor_txt,
						new AmbilWarnaDialog.OnAmbilWarnaListener() {
							public void onCancel(AmbilWarnaDialog dialog) {
							}

							public void onOk(AmbilWarnaDialog dialog, int color) {

								colorSpan = new ForegroundColorSpan(color);
								chosen_color = color;

								Drawable side_shapec = res1
										.getDrawable(R.drawable.side_shape);
								side_shapec.setColorFilter(color, PorterDuff.Mode.SRC_OVER);
								colors.setBackgroundDrawable(side_shapec);

							}
						});

				dialog.show();

				// show() does not block, so this background is set before the user picks a colour.
				// onOk later replaces it with the tinted shape.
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

							// The watcher reads the colorSpan field on each keystroke, so once a
							// colour is picked, typed text takes the new span. Until then it uses
							// the currtentColor_txt span.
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
		String brand = android.os.Build.BRAND;
		String manufactuer = android.os.Build.MANUFACTURER;
		// Case-insensitive match on either the manufacturer substring or the exact brand.
		if ((manufactuer.toLowerCase().contains("sony"))
				|| brand.equalsIgnoreCase("SEMC")
				|| brand.equalsIgnoreCase("sony")) {
			return true;
		}

		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		ContentValues cw = new ContentValues();

		// Gives a 14-digit string whose hour field runs 01 to 12.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmss");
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
		// The cast relies on the EditText's Editable being a SpannableStringBuilder and throws
		// ClassCastException otherwise.
		SpannableStringBuilder spanStr = (SpannableStringBuilder) output1
				.getText();
		output1_string = Html.toHtml(spanStr);

		// toHtml already emits <br> for line breaks, so the raw newlines it adds are dropped.
		cw.put("country_name", output1_string.replace("\n", "")); // html text
		cw.put("plain_text", output1.getText().toString()); // plain text
		// Removes the new-note label and its trailing space from the displayed date before storing
		// it.
		cw.put("timestamp", date_it.replace(getString(R.string.text_new_note) + " ", ""));

		if (rem_flag1.equals("yes")) {
			cw.put("extra1", rem_text.getText().toString() + delimiter + remtime );
		} // if new reminder, store the reminder

		if (rem_flag1.equals("no")) {
			cw.put("extra1", "nnn");
		} // no reminder

		if (this.getIntent().hasExtra("timestamp_raw")) {
			cw.put("timestamp_raw", extras.getString("timestamp_raw"));
		} // if old note
		// This runs after the rem_flag1 branches, so a reminder passed in for an existing note
		// overrides any extra1 set above.
		if (this.getIntent().hasExtra("reminder")) {
			cw.put("extra1", extras.getString("reminder"));
		} // if old note

		// This replaces any timestamp_raw taken from the extras. parseInt throws if timestamp_raw
		// is not a decimal integer.
		if (date_flag) {
			cw.put("timestamp_raw", Integer.parseInt(timestamp_raw));
		}

		cw.put("num_stars", Integer.toString(rb1.getNumStars()));

		// Updates only the row whose _id equals record_number. No row is inserted if none matches.
		db.update("tbl_main", cw, "_id" + "=?",
				new String[] { extras.getString("record_number") });
		Toast.makeText(edit_screen.this, R.string.Note_saved, Toast.LENGTH_SHORT).show();

	}

}
