package com.belronor.jnmdemo;

import android.app.Activity;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

public class Cell extends Activity {

	private static float text_sizef;
	/**
	 * Opened once when the class loads, using the application context, and shared by every cell
	 * and every query in draw().
	 */
	static SQLiteDatabase db1 = MyApplication.getAppContext().openOrCreateDatabase("jnmd.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
	/**
	 * This settings cursor also opens at class load and stays open; each settings getter requeries
	 * it and moves to row 0 before reading.
	 */
	private static Cursor cur5 = db1.query("tbl_settings", null, null, null, null, null, null);
	private int currtentColor, currtentColor_txt,currtentColor_bar; 
	/**
	 * Read once at class load; text_size() picks its size from this value.
	 */
	static int densitydpi = MyApplication.getAppContext().getResources().getDisplayMetrics().densityDpi;
	private String col_bk, col_txt, col_line;

	/**
	 * mYear and mMonth are shared by all cells; mMonth is zero-based, since get_date() adds 1
	 * before writing it.
	 */
	protected static int mYear;
	protected static int mMonth;
	protected Rect mBound = null;
	protected int mDayOfMonth = 1;
	protected Paint mPaint = new Paint(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
	protected Paint mPaint1 = new Paint(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
	protected Paint nPaint = new Paint(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
	protected Paint small_text_Paint = new Paint(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
	protected Paint small_text_Paint1 = new Paint(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

	public Cell(int dayOfMon, Rect rect, float textSize) {
		this(dayOfMon, rect, textSize, false);
	}

	/**
	 * dx is half the width of the day number in mPaint and dy is its full line height (ascent plus
	 * descent); draw() uses them to center the number and set its baseline one line below the top.
	 */
	int dx;
	int dy;

	public Cell(int dayOfMon, Rect rect, float textSize, boolean bold) {

		mDayOfMonth = dayOfMon;
		mBound = rect;
		// The day number is 10 larger than the base size, so a 300–349 dpi screen gets 25 + 10 =
		// 35.
		mPaint.setTextSize(text_size()+10);
		
		mPaint.setColor(currtentColor_txt());
		
		Log.w("text size()", Float.toString( text_size()));
		
		mPaint1.setColor(currtentColor_bar());

		nPaint.setColor(currtentColor());
		
		small_text_Paint.setTextSize(text_size()+5);
		small_text_Paint.setColor(currtentColor_txt());
		small_text_Paint1.setColor(currtentColor_txt());
		
		// Measured only after the size is set above, so the offsets match the text that draw()
		// renders.
		dx = (int) mPaint.measureText(String.valueOf(mDayOfMonth)) / 2;
		dy = (int) (-mPaint.ascent() + mPaint.descent());
	}

	protected void draw(Canvas canvas) {

		// Inner rectangle inset by 2px so the outer fill shows as a border
		Rect mBound1 = new Rect(mBound.left+2,mBound.top+2,mBound.right-2,mBound.bottom-2);
		
		// The outer rectangle is filled in the text color and the inner one in the background
		// color, which leaves a 2px frame in the text color.
		canvas.drawRect(mBound, small_text_Paint1);
		canvas.drawRect(mBound1, nPaint);

		// The key is the four-digit year followed by the zero-padded month and day, parsed to an
		// int so it compares numerically with timestamp_raw.
		int get_date = Integer.parseInt(get_date());
		Cursor cur11 = db1.query("tbl_main", null,"((timestamp_raw = "+get_date+") AND (todo LIKE 'todo'))",null, null, null, "_id DESC");
		Cursor cur12 = db1.query("tbl_main", null,"(timestamp_raw = "+get_date+")",null, null, null, "_id DESC");

		int nr_of_notes = cur12.getCount();
		int nr_of_todo = cur11.getCount();
		cur11.close();
		cur12.close();
		
		// drawText takes the count joined to CalendarActivity.n or t, so those are Strings and the
		// measured text is the number followed by that suffix; dx1 and dx2 are half widths, and
		// dy1 is half the line height.
		int dx1 = (int) small_text_Paint.measureText(String.valueOf(nr_of_notes+CalendarActivity.n))/2;
		int dy1 = (int) (-small_text_Paint.ascent() + small_text_Paint.descent())/2;
		int dx2 = (int) small_text_Paint.measureText(String.valueOf(nr_of_todo+CalendarActivity.t))/2;
		int dy2 = (int) (-small_text_Paint.ascent() + small_text_Paint.descent())/2;
		
		if(nr_of_notes !=0){
			if(CalendarActivity.orient() == Configuration.ORIENTATION_PORTRAIT){
				canvas.drawText(nr_of_notes+CalendarActivity.n, mBound1.centerX()-dx1, mBound1.centerY()+dy1, small_text_Paint );
				canvas.drawText(String.valueOf(mDayOfMonth), mBound1.centerX()-dx, mBound1.top+dy, mPaint);
				if(nr_of_todo !=0){
					canvas.drawText(nr_of_todo+CalendarActivity.t, mBound1.centerX()-dx2, mBound1.bottom-dy2, small_text_Paint );
				}
			}else{
				canvas.drawText(nr_of_notes+CalendarActivity.n, mBound1.left+4, mBound1.bottom-4, small_text_Paint );
				canvas.drawText(String.valueOf(mDayOfMonth), mBound1.centerX()-dx, mBound1.top+dy, mPaint);
				if(nr_of_todo !=0){
					canvas.drawText(nr_of_todo+CalendarActivity.t, mBound1.right-(dx2*2)-6, mBound1.bottom-4, small_text_Paint );
				}
				
			}
		}else{
			// A day with no notes shows only its number, in the bar color, and shows no counts.
			mPaint.setColor(currtentColor_bar());
			canvas.drawText(String.valueOf(mDayOfMonth), mBound1.centerX()-dx, mBound1.top+dy, mPaint);
		}
	}

	public int getDayOfMonth() {
		return mDayOfMonth;
	}

	public boolean hitTest(int x, int y) {
		return mBound.contains(x, y);
	}

	public Rect getBound() {
		return mBound;
	}

	protected static float text_size(){
		
		cur5.requery();
		cur5.moveToPosition(0);
		
		// Three bands: below 300 dpi gives 15, 300–349 gives 25, and 350 or more gives 40.
		if( densitydpi < 300){
			text_sizef = 15;
		}else if(densitydpi >= 300 && densitydpi < 350){
			text_sizef = 25;
		}else{
			text_sizef = 40;
		}
		Log.w("densitydpi", Integer.toString(densitydpi));
		
		return text_sizef;
	}
	
	/**
	 * Requeries the settings cursor like the other getters, but always returns 15.
	 */
	protected static float text_size_header(){
		
		cur5.requery();
		cur5.moveToPosition(0);

		return 15;
	}
	
	/**
	 * Column 6 holds the background color: the value "extra2" selects the notes_background
	 * resource, and anything else goes to Color.parseColor, which throws IllegalArgumentException
	 * on text it cannot parse.
	 */
	private int currtentColor() {

		cur5.requery();
		cur5.moveToPosition(0);
		col_bk = cur5.getString(6);
		if (col_bk.equals("extra2")) {
			currtentColor = android.graphics.Color.parseColor(MyApplication.getAppContext().getText(
					R.color.notes_background).toString());
		} else {
			currtentColor = android.graphics.Color.parseColor(col_bk);
		}
		return currtentColor;

	}

	/**
	 * Same scheme for the text color: column 7, with "extra3" mapping to the notes_text resource.
	 */
	private int currtentColor_txt() {

		cur5.requery();
		cur5.moveToPosition(0);
		col_txt = cur5.getString(7);
		if (col_txt.equals("extra3")) {
			currtentColor_txt = android.graphics.Color.parseColor(MyApplication.getAppContext().getText(
					R.color.notes_text).toString());
		} else {
			currtentColor_txt = android.graphics.Color.parseColor(col_txt);
		}
		return currtentColor_txt;

	}
	
	/**
	 * Same scheme for the bar color: column 8, with "extra4" mapping to the bar resource.
	 */
	private int currtentColor_bar() {

		cur5.requery();
		cur5.moveToPosition(0);
		col_line = cur5.getString(8);
		if (col_line.equals("extra4")) {
			currtentColor_bar = android.graphics.Color.parseColor(MyApplication.getAppContext().getText(
					R.color.bar).toString());
		} else {
			currtentColor_bar = android.graphics.Color.parseColor(col_line);
		}
		return currtentColor_bar;

	}
	
	// Builds the yyyyMMdd key used for timestamp_raw
	private String get_date(){
		StringBuilder f = new StringBuilder();
		f.append(mYear + "");

		// Month index 8 becomes 9 and is padded to "09"; day 12 is appended unchanged as "12".
		if ((mMonth + 1) < 10) {
			f.append("0");
			f.append(+(mMonth + 1));
		} else {
			f.append((mMonth + 1));
		}
		if (getDayOfMonth() < 10) {
			f.append("0");
			f.append(getDayOfMonth());
		} else {
			f.append(getDayOfMonth());
		}
		return f.toString();
	}
	
	/**
	 * Both setters change the value for every cell and return the value they stored.
	 */
	protected static int set_year(int year) {
		mYear = year;
		return mYear;
	}
	
	protected static int set_month(int month) {
		mMonth = month;
		return mMonth;
	}
}
