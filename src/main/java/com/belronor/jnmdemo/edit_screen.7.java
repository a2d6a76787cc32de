package com.belronor.jnmdemo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Edits the date, time, reminder and text of one tbl_main record. It can append the current GPS
 * position to the text.
 */
public class edit_screen extends Activity implements LocationListener, SimpleGestureFilterCat.SimpleGestureListener {

	private String PicFileName;
	private TextView TextView_Main;
	private String date_it;
	private Bundle extras;
	private boolean flag_GPS_descriptor;
	private boolean flag_GPS_minutes;
	private boolean flag_GPS_normal;
	private boolean flag_GPS_seconds;
	private Date newdate;

	private EditText output1;
	private RatingBar rb1;
	private SQLiteDatabase db;

	/**
	 * "n" serves as the initial value until a reminder is set.
	 */
	private String set_reminder = "n";
	private String remtime = "n";
	private String delimiter = "n";
	private boolean date_flag = false;

	private String latitude = null;
	private String longitude;
	private LocationManager lm;
	private String gps_fired = "no";
	private String image_flag;
	private String widget_flag = "no";
	private String pm = "pm";
	private String timestamp_raw;
	private String output1_string = "";

	private SimpleDateFormat formatter1;
	private SimpleDateFormat formatter_raw;

	private int currOrientation;

	private int mYear;
	private int mMonth;
	private int mDay;

	private TextView rem_text;

	private String rem_date;
	private String rem_time;

	private int rmYear;
	private int rmMonth;
	private int rmDay;

	private int rmHour;
	private int rmMinute;
	private int mHour;
	private int mMinute;

	private ImageView todo;

	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour = hourOfDay;
			mMinute = minute;
			// Changes only the hour and minute. updateDisplay then writes the new time to the
			// record.
			updateDisplay();
		}
	};

	// append the current gps reading to the note text
	public void onLocationChanged(Location location) {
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

		// Html.toHtml puts newlines between paragraphs. Stripping them means line breaks come only
		// from the <br> tags added below.
		String temp = output1_string.replace("\n", "");

		try {

			// Each of the three normal, minutes and seconds flags adds one "latitude, longitude"
			// line. The descriptor flag adds a label before each value. With only the normal flag
			// set, a reading of 12.5, 3.25 appends "12.5, 3.25<br>".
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
			output1.setText(Html.fromHtml(temp));
		} catch (Exception e) {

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

		// One fix is enough: updates stop after the first reading, and gps_fired goes back to "no"
		// so a later restart does not resume the request.
		gps_fired = "no";
		lm.removeUpdates(this);
		// When the dialog was created during restore, dismissing it also runs its dismiss
		// listener, which calls cancelGPS a second time.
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

	public void onStatusChanged(String provider, int status, Bundle extras) {
		CharSequence user_message = getString(R.string.GPS_status_changed_to)
				+ provider + " [" + status + "]";
		int duration = Toast.LENGTH_LONG;

		Toast toast = Toast.makeText(this, user_message, duration);
		toast.show();
	}

	private ProgressDialog dialog;

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putString("gps", gps_fired);
		savedInstanceState.putString("PicFileName_fired", PicFileName);
		savedInstanceState.putString("TextView_Main", TextView_Main.getText().toString());
		savedInstanceState.putString("date_it", date_it);
		// timestamp_raw is saved only after a date was picked. On restore, date_flag defaults to
		// false when it is absent.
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

		// Location updates are stopped while the activity is torn down. Restore asks for them
		// again if gps_fired was "yes".
		lm.removeUpdates(this);

		super.onSaveInstanceState(savedInstanceState);

	}
	
	public void cancelGPS()
	{
		gps_fired = "no";
		lm.removeUpdates(this);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// onSaveInstanceState always writes this key.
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
		// The rating bar is shown only for 1 to 3 stars. Other counts leave its visibility
		// unchanged.
		if ((savedInstanceState.getInt("count_stars") != 0)
				&& (savedInstanceState.getInt("count_stars") < 4)) {
			rb1.setVisibility(View.VISIBLE);
		}
		image_flag = savedInstanceState.getString("image_flag");
		// A missing flag or any value other than "red" or "green" hides the check mark.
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
			gps_fired = "yes";
			try {
				lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
						this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			dialog = ProgressDialog.show(
					edit_screen.this,
					"" + getString(R.string.Please_wait).toString() + "...",
					"..." + getString(R.string.retreiving_GPS_data).toString(),
					true);

			// Cancelling the wait dialog with back dismisses it, and the listener then cancels the
			// GPS request.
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

	@Override
	protected Dialog onCreateDialog(int id) {
		Date dtt = null;

		switch (id) {
		case 0:
			try {
				dtt = new Date();
				try {

					SimpleDateFormat format_ins = new SimpleDateFormat(
							"yyyy, MMM dd, h:mm a", Locale.getDefault());
					// Month abbreviations (MMM) depend on the locale. The default locale is tried
					// first, then English. If both fail, the outer catch runs and the method
					// returns null.
					dtt = (Date) format_ins.parse(extras
							.getString("date_it"));

				} catch (Exception e) {

					// fall back to English month names
					SimpleDateFormat format_ins = new SimpleDateFormat(
							"yyyy, MMM dd, h:mm a", Locale.ENGLISH);
					dtt = (Date) format_ins.parse(extras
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

				DatePickerDialog dp_ins = new DatePickerDialog(this,
						mDateSetListener, nYear, nMonth, nDay);

				return dp_ins;

			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		case 1:
			try {
				dtt = new Date();
				try {

					SimpleDateFormat format_ins = new SimpleDateFormat(
							"yyyy, MMM dd, h:mm a", Locale.getDefault());
					dtt = (Date) format_ins.parse(extras
							.getString("date_it"));

				} catch (Exception e) {

					// fall back to English month names
					SimpleDateFormat format_ins = new SimpleDateFormat(
							"yyyy, MMM dd, h:mm a", Locale.ENGLISH);
					dtt = (Date) format_ins.parse(extras
							.getString("date_it"));

					e.printStackTrace();
				}

				Calendar ct = Calendar.getInstance();
				ct.setTime(dtt);
				int ntHour = ct.get(Calendar.HOUR_OF_DAY);
				int ntMinute = ct.get(Calendar.MINUTE);

				TimePickerDialog tp_ins = new TimePickerDialog(this,
						mTimeSetListener, ntHour, ntMinute, false);

				return tp_ins;

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case 10:
			try {
				// Ids 10 and 11 open the reminder pickers from the rm fields. Ids 0 and 1 start
				// from the note's own "date_it" extra.
				DatePickerDialog dp_ins = new DatePickerDialog(this,
						rmDateSetListener, rmYear, rmMonth, rmDay);

				return dp_ins;

			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		case 11:
			try {
				TimePickerDialog tp_ins = new TimePickerDialog(this,
						rmTimeSetListener, rmHour, rmMinute, false);

				return tp_ins;

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
		}

		return null;

	}

	private void rupdateDisplay() {

		// Calendar months start at 0, so rmMonth 0 is shown as 1. The format is month-day-year
		// with a space on each side.
		rem_date = " " + (rmMonth + 1) + "-" + rmDay + "-" + rmYear + " ";
	}

	private void rupdateDisplay1() {

		rem_time = pad(rmHour) + ":" + pad(rmMinute);
	}

	/**
	 * Numbers below 10 get a leading zero: 7 gives "07", and 12 stays "12".
	 */
	private static String pad(int number) {
		if (number >= 10) {
			return String.valueOf(number);
		} else {
			return "0" + String.valueOf(number);
		}

	}

	private void updateDisplay() {

		Calendar cl = Calendar.getInstance();
		// Seconds and milliseconds keep the values of the current time, because only year through
		// minute are set.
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
			Date date = (Date) format_in.parse(dtStart);
			// "pm" selects a 12-hour display with am/pm. Any other value selects a 24-hour
			// display.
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

		// This overwrites the values set in the branches above, so date_it always keeps the
		// formatter1 form while only the on-screen text uses the pm-dependent form.
		date_it = formatter1.format(newdate);
		
		ContentValues values = new ContentValues();
		// The picked time is stored as epoch milliseconds on the record whose _id comes from the
		// "record_number" extra.
		values.put("unixtime", cll);
		SimpleDateFormat format_edit = new SimpleDateFormat("yyyyMMddhhmmss");
		values.put("edit_time", format_edit.format(new Date()));
		db.update("tbl_main", values, "_id=?",new String[]{(extras
				.getString("record_number"))});

		// Marks timestamp_raw as set, so onSaveInstanceState saves it.
		date_flag = true;

	}

}
