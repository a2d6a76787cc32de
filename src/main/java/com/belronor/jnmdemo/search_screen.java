package com.belronor.jnmdemo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;

public class search_screen extends Activity {
	private Button bsearch; 
	private EditText output5;
	private TextView output4;
	private TextView output6;
	private TextView output7;
	private TextView check_text;
	private TextView search_blank;
	private CheckBox check_button;
	private CheckBox check_star_one;
	private CheckBox check_star_two;
	private CheckBox check_star_three;
	private CheckBox any_star_rating;
	private CheckBox no_star_rating;
	/**
	 * Dialog ids passed to showDialog; onCreateDialog maps 0 to the start-date picker and 1 to the
	 * end-date picker.
	 */
	static final int DATE_DIALOG_ID = 0;
	static final int DATE_DIALOG_ID1 = 1;
	private TextView mDateDisplay;
	private TextView mDateDisplay1;
	
	/**
	 * Lower date bound as an eight-digit yyyyMMdd string; onCreate overwrites this default with
	 * "00000000" before any button can read it.
	 */
	private String from_it = "18001010";
	/**
	 * Upper date bound in the same yyyyMMdd form; first set to today by the updateDisplay1 call in
	 * onCreate.
	 */
	private String to_it;
	private Button mPickDate;
	private Button mPickDate1;
	private Button searchButton_date;
	private Button button_chart;
	
	/**
	 * Start-date picker state; month is zero-based as Calendar and DatePicker supply it.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	
	/**
	 * End-date picker state, kept separately so the two dialogs open on their own last chosen
	 * dates.
	 */
	private int mYear1;
	private int mMonth1;
	private int mDay1;

	private SQLiteDatabase db;
	
	private TextView text_cat;
	private Drawable line_shape;
	private String col_bk = "#EAF8F8";
	private String col_txt = "#29331A";
	private String col_line = "#95DB82";
	/**
	 * ARGB defaults; onCreate replaces all three from the settings row.
	 */
	private int currtentColor = 0xffeaf8f8;
	private int currtentColor_bar = 0xff95db82;
	private int currtentColor_txt = 0xff29331a;
	
	private LinearLayout ll;
	/**
	 * Category names currently checked, with single quotes already doubled; the search and chart
	 * buttons read them.
	 */
	private ArrayList<String> catts;
	private String db_cat;
	private CheckBox cbs[];
	/**
	 * Used as the loop counter that builds the category checkboxes, so by click time it no longer
	 * matches the box that was clicked.
	 */
	private int i;
	private LinearLayout bk_ad;
	private AdView adView;
	
	 private String search_cat = "";
	 protected String search_todo = "none";
	 
	 private LinearLayout search_lin1;
	 private LinearLayout search_lin2;
	 private LinearLayout search_lin3;
	 private LinearLayout search_lin4;
	 private LinearLayout mlayout;
	 private ScrollView sview;
	 
		@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.search_screen);
	        
	        setTitle(getText(R.string.menu_search).toString() + " - " + getText(R.string.app_name).toString());
	        db = openOrCreateDatabase("jnmd.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
	        Cursor cur_s1 = db.query("tbl_settings1", null, null, null, null, null, null);
	        // Reads only the first row, so the settings table must hold at least one row for the
	        // reads below to work.
	        cur_s1.moveToPosition(0);
			// A non-null value in column 11 of the first settings row is the condition for turning
			// the ad off.
			if (!cur_s1.isNull(11)) {
				// Stop and hide the ad banner.
				adView = (AdView) findViewById(R.id.adView);
				adView.stopLoading();
				bk_ad = (LinearLayout) findViewById(R.id.bk_ad);
				bk_ad.setVisibility(android.view.View.GONE);
			}
			cur_s1.close();
			
	        Cursor cur5 = db.query("tbl_settings", null, null, null, null, null, null);
	        cur5.moveToPosition(0);
	        // Column 1 is the text size applied to every label, checkbox and button on this
	        // screen.
	        Float fl5 = cur5.getFloat(1);
	        col_bk = cur5.getString(6);
	        // The sentinel values extra2, extra3 and extra4 select the app's colour resources; any
	        // other value must be a string Color.parseColor accepts, or it throws.
	        if(col_bk.equals("extra2")){
	        	currtentColor = Color.parseColor(getText(R.color.notes_background).toString()); 
	        }
	        else
	        {
	        	currtentColor = Color.parseColor(col_bk);
	        }
	        col_txt = cur5.getString(7);
	        if(col_txt.equals("extra3")){
	        	currtentColor_txt = Color.parseColor(getText(R.color.notes_text).toString()); 
	        }
	        else
	        {
	        	currtentColor_txt = Color.parseColor(col_txt);
	        }
	        col_line = cur5.getString(8);
	        if(col_line.equals("extra4")){
	        	currtentColor_bar = Color.parseColor(getText(R.color.bar).toString()); 
	        }
	        else
	        {
	        	currtentColor_bar = Color.parseColor(col_line);
	        }
	        // Column 9 holds the category list joined by ", "; each entry may carry a leading
	        // colour code.
	        db_cat = cur5.getString(9);
	        cur5.close();
	        
		 	  Resources res = getResources();
	      	  line_shape = res.getDrawable(R.drawable.line_shape);
	          // MULTIPLY tints the one Drawable instance, and the four section layouts below all
	          // share that instance as their background.
	          line_shape.setColorFilter(currtentColor_bar,PorterDuff.Mode.MULTIPLY);
		      
	          search_lin1 = (LinearLayout) findViewById(R.id.search_lin1);	            
	          search_lin1.setBackgroundDrawable(line_shape);
	          search_lin2 = (LinearLayout) findViewById(R.id.search_lin2);	            
	          search_lin2.setBackgroundDrawable(line_shape);
	          search_lin3 = (LinearLayout) findViewById(R.id.search_lin3);	            
	          search_lin3.setBackgroundDrawable(line_shape);
	          search_lin4 = (LinearLayout) findViewById(R.id.search_lin4);	            
	          search_lin4.setBackgroundDrawable(line_shape);
	          
	          text_cat = (TextView) findViewById(R.id.search_cat);
	    
	          ll = (LinearLayout) findViewById(R.id.ll);

	          catts = new ArrayList<String>();
	          String s = ", "; 
		 	  // items keeps the raw entries, and items1 is a second split that receives the
		 	  // stripped labels. For example, "#FF0000 Work, Home" gives labels "Work" and "Home".
		 	  String items[] = db_cat.split(s);
		 	  String items1[] = db_cat.split(s);
		 	  // Strip the leading colour code ("#RRGGBB ") from category labels
		 	  for (int i=0;i<items.length;i++) {
		 		  // The length check of more than 6 keeps substring(7) in range; an entry of
		 		  // exactly seven characters starting with "#" becomes an empty label.
		 		  if(items[i].length() > 6)
		 		  {
		 			  if(items[i].substring(0, 1).equals("#"))
		 			  {
		 				  items1[i] = items[i].substring(7);	 				  
		 			  }
		 		  }	 		  
		 	  }
		 	  // A first entry of "extra5" means no categories, so the whole category section is
		 	  // hidden instead of built.
		 	  if(items[0].equals("extra5") == false)
		 	  {
	          text_cat.setTextSize(fl5);
	          text_cat.setTextColor(currtentColor_bar);
	          text_cat.setText(getString(R.string.Search_by_Category));
	          cbs = new CheckBox[items.length];
		 	  for (i=0;i<items.length;i++) {
		 	
		 	 	 cbs[i] = new CheckBox(getBaseContext());
		 	 	 cbs[i].setText(items1[i]);
		 	 	 cbs[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		 	 	 cbs[i].setTextColor(currtentColor_txt);
		 	 	 cbs[i].setTextSize(fl5);
		 	 	 int id = Resources.getSystem().getIdentifier("btn_check_holo_light", "drawable", "android");
		 	 	 cbs[i].setButtonDrawable(id);
		 	 	 ll.addView(cbs[i]);
		 	 	 // The listener captures this final copy because the field i keeps changing as the
		 	 	 // loop runs.
		 	 	 final int ii = i;
		 	 	 cbs[i].setOnClickListener(new View.OnClickListener() {      
					  @Override
					  public void onClick(View arg0) {

					   if (cbs[ii].isChecked())
					   {

						   // Quotes are doubled so the name can sit inside a quoted SQL LIKE
						   // literal; the uncheck branch applies the same transform so remove
						   // finds the matching entry.
						   catts.add(((String) cbs[ii].getText()).replace("'", "''"));
				        
							}
					   else
					   {
					    catts.remove(((String) cbs[ii].getText()).replace("'", "''"));
					   }

					  }
					 });
		 	  } 
		 	  }
		 	  else
		 	  {
		 		search_lin4.setVisibility(android.view.View.GONE);
		 		text_cat.setVisibility(android.view.View.GONE);
		 	  }
		 	 mlayout = (LinearLayout) findViewById(R.id.search_bk);	
		 	 mlayout.setBackgroundColor(currtentColor);
		 	 sview = (ScrollView) findViewById(R.id.widget54);	
		 	 sview.setBackgroundColor(currtentColor);
		 	 
	 	  output4 = (TextView) findViewById(R.id.search_text);
	 	  output4.setTextSize(fl5);
		  output4.setTextColor(currtentColor_bar);
		  output4.setText(getString(R.string.Search_for_text_in_notes));
		  
		  search_blank = (TextView) findViewById(R.id.search_blank);
		  search_blank.setTextSize(fl5);
		  search_blank.setTextColor(currtentColor_txt);
		  search_blank.setText(getString(R.string.leave_blank_to_display_all_notes));
		 
	 	  output5 = (EditText) findViewById(R.id.EditText01);
	 	  output5.setText("");
		  output5.setTextSize(fl5);
		  

		  check_text = (TextView) findViewById(R.id.search_check);
		  check_text.setTextSize(fl5);
		  check_text.setTextColor(currtentColor_bar);
		  check_text.setText(R.string.List_all_the_notes_marked_ToDo);		  
		  check_button = (CheckBox) findViewById(R.id.search_check_button);
		  check_button.setTextSize(fl5);
		  check_button.setTextColor(currtentColor_txt);

		  
		  output6 = (TextView) findViewById(R.id.TextView01);
		  output6.setText(getString(R.string.between_the_dates));
		  output6.setTextSize(fl5);
		  output6.setTextColor(currtentColor_bar);
		  
		  output7 = (TextView) findViewById(R.id.TextView02);
		  output7.setText(getString(R.string.Choose_the_number_of_stars_on_the_note));
		  output7.setTextSize(fl5);
		  output7.setTextColor(currtentColor_bar);
		  
		  any_star_rating = (CheckBox) findViewById(R.id.any_star_rating);
		  any_star_rating.setTextSize(fl5);
		  any_star_rating.setTextColor(currtentColor_txt);
		  
		  check_star_one = (CheckBox) findViewById(R.id.one_star);
		  check_star_one.setTextSize(fl5);
		  check_star_one.setTextColor(currtentColor_txt);
		  
		  check_star_two = (CheckBox) findViewById(R.id.two_stars);
		  check_star_two.setTextSize(fl5);
		  check_star_two.setTextColor(currtentColor_txt);
		  
		  check_star_three = (CheckBox) findViewById(R.id.three_stars);
		  check_star_three.setTextSize(fl5);
		  check_star_three.setTextColor(currtentColor_txt);
		  
		  no_star_rating = (CheckBox) findViewById(R.id.no_star_rating);
		  no_star_rating.setTextSize(fl5);
		  no_star_rating.setTextColor(currtentColor_txt);

		  mDateDisplay = (TextView) findViewById(R.id.dateDisplay);
		  mDateDisplay.setTextSize(fl5);
		  mDateDisplay.setTextColor(currtentColor_txt);
		  // Placeholder shown until a start date is picked; from_it becomes all zeros, which sorts
		  // below any real eight-digit date string.
		  mDateDisplay.setText(
				 " "+"0"+"-"+"0"+"-"+"0000");
		  from_it = ""+"0000"+"0"+"0"+"0"+"0";
				  
				  mPickDate = (Button) findViewById(R.id.pickDate);
				  mPickDate.setTextSize(fl5);
			 mDateDisplay1 = (TextView) findViewById(R.id.dateDisplay1);
			  mDateDisplay1.setTextSize(fl5);
			  mDateDisplay1.setTextColor(currtentColor_txt);
					  mPickDate1 = (Button) findViewById(R.id.pickDate1);
					  mPickDate1.setTextSize(fl5);

				  mPickDate.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
		            showDialog(DATE_DIALOG_ID);
					}
				  });

				  mPickDate1.setOnClickListener(new View.OnClickListener() {
				
					@Override
					public void onClick(View v) {
		            showDialog(DATE_DIALOG_ID1);
					}
				  });
				  
				  // get the current date
				  final Calendar c = Calendar.getInstance();
				  // Both pickers start on today's date; only the end date is rendered and
				  // formatted now, leaving the start bound at the zero placeholder.
				  mYear = c.get(Calendar.YEAR);
				  mMonth = c.get(Calendar.MONTH);
				  mDay = c.get(Calendar.DAY_OF_MONTH);
				  
				  final Calendar c1 = Calendar.getInstance();
				  mYear1 = c1.get(Calendar.YEAR);
				  mMonth1 = c1.get(Calendar.MONTH);
				  mDay1 = c1.get(Calendar.DAY_OF_MONTH);
				  // display the current date
				  updateDisplay1();	
				  		  

				  searchButton_date = (Button) findViewById(R.id.Button02);
				  searchButton_date.setTextSize(fl5);
				  searchButton_date.setOnClickListener(new View.OnClickListener() {			
					  @Override
					  public void onClick(View v) {
						// CLEAR_TOP clears any activities above an existing search activity in the
						// task rather than stacking a new copy above them.
						Intent hhh = new Intent(search_screen.this, search.class);
			        	hhh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						hhh.putExtra("date_search_from",from_it);
						hhh.putExtra("date_search_to",to_it);
				
						// Html.toHtml turns the styled text into HTML, then paragraph, break and
						// underline tags and newlines are removed. Other tags and the entities
						// toHtml escapes stay in the string.
						hhh.putExtra("search_it1", Html.toHtml(output5.getText()).replace("<p dir=rtl>", "").replace("<p dir=ltr>", "").replace("<p dir=\"rtl\">", "").replace("<p dir=\"ltr\">", "").replace("</p>", "").replace("<p>", "").replace("<br>", "").replace("<u>", "").replace("</u>", "").replace("\n", ""));

						hhh.putExtra("blank", "blank");
				
						// Each fragment starts with " AND" or is empty, so the receiver can append
						// them one after another.
						if (check_button.isChecked())
							{search_todo = " AND todo LIKE 'todo'";}
						else
						{search_todo = "";}
						hhh.putExtra("todo", search_todo);
						String search_star = "";
						// The any-star box overrides the individual star boxes.
						if (any_star_rating.isChecked()) {
							search_star = "";
						} else {
							int star_count = 0;
		        			if (check_star_one.isChecked())
		        			{
		        				star_count = star_count + 1;
		        				search_star = search_star + " OR num_stars =  '1'";
		        			}
		        			if (check_star_two.isChecked())
		        			{
		        				star_count = star_count + 1;
		        				search_star = search_star + " OR num_stars =  '2'";
		        			}
		        			if (check_star_three.isChecked())
		        			{
		        				star_count = star_count + 1;
		        				search_star = search_star + " OR num_stars =  '3'";
		        			}
		        			if (no_star_rating.isChecked())
		        			{
		        				star_count = star_count + 1;
		        				search_star = search_star + " OR num_stars =  '5'";
		        			}
		        			if (star_count > 0) {
		        				// The leading num_stars = '20' term lets every checked box append
		        				// " OR ..." in the same way. With one and three checked, the
		        				// result is " AND (num_stars = '20' OR num_stars =  '1' OR
		        				// num_stars =  '3')".
		        				search_star = " AND (num_stars = '20'" + search_star + ")";
							} else {
								// When no star box is checked, the any-star box is re-checked on
								// screen and no star filter is sent.
								any_star_rating.setChecked(true);
								search_star = "";
							}
						}
		        		hhh.putExtra("stars_it", search_star);
		        		search_cat = "";
		        		// The first category gets no OR prefix. With Work and Home checked, the
		        		// loop yields "extra2 LIKE '%Work%' OR extra2 LIKE '%Home%'", and the wrap
		        		// below adds " AND (" and ")".
		        		for (int c=0;c<catts.size();c++) {
		        			
		        			if (c == 0) {
		        				search_cat = search_cat + "extra2 LIKE '%" + catts.get(c) + "%'";
							} else {
								search_cat = search_cat + " OR extra2 LIKE '%" + catts.get(c) + "%'";
							}
		        		}
		        		
		        		if (catts.size() == 0) {
							search_cat = "";
						} else {
							search_cat = " AND (" + search_cat + ")";
						}
		        		
		        		hhh.putExtra("cat_it", search_cat);

						startActivityForResult(hhh,0); 

					  }
					});
				  
				  button_chart = (Button) findViewById(R.id.button_chart);
				  button_chart.setTextSize(fl5);
				  // Builds the same extras as the search button from the same controls but starts
				  // the chart activity, so a change to the criteria format must be made in both
				  // listeners.
				  button_chart.setOnClickListener(new View.OnClickListener() {			
					  @Override
					  public void onClick(View v) {
						Intent hhh = new Intent(search_screen.this, chart.class);
			        	hhh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						hhh.putExtra("date_search_from",from_it);
						hhh.putExtra("date_search_to",to_it);
				
						hhh.putExtra("search_it1", Html.toHtml(output5.getText()).replace("<p dir=rtl>", "").replace("<p dir=ltr>", "").replace("<p dir=\"rtl\">", "").replace("<p dir=\"ltr\">", "").replace("</p>", "").replace("<p>", "").replace("<br>", "").replace("<u>", "").replace("</u>", "").replace("\n", ""));

						hhh.putExtra("blank", "blank");
				
						if (check_button.isChecked())
							{search_todo = " AND todo LIKE 'todo'";}
						else
						{search_todo = "";}
						hhh.putExtra("todo", search_todo);
						String search_star = "";
						if (any_star_rating.isChecked()) {
							search_star = "";
						} else {
							int star_count = 0;
		        			if (check_star_one.isChecked())
		        			{
		        				star_count = star_count + 1;
		        				search_star = search_star + " OR num_stars =  '1'";
		        			}
		        			if (check_star_two.isChecked())
		        			{
		        				star_count = star_count + 1;
		        				search_star = search_star + " OR num_stars =  '2'";
		        			}
		        			if (check_star_three.isChecked())
		        			{
		        				star_count = star_count + 1;
		        				search_star = search_star + " OR num_stars =  '3'";
		        			}
		        			if (no_star_rating.isChecked())
		        			{
		        				star_count = star_count + 1;
		        				search_star = search_star + " OR num_stars =  '5'";
		        			}
		        			if (star_count > 0) {
		        				// Same star fragment as the search button; no-star adds value '5'
		        				// and the leading '20' term allows uniform " OR" appends.
		        				search_star = " AND (num_stars = '20'" + search_star + ")";
							} else {
								// An all-unchecked star selection resets the UI to any-star here
								// as well.
								any_star_rating.setChecked(true);
								search_star = "";
							}
						}
		        		hhh.putExtra("stars_it", search_star);
		        		search_cat = "";
		        		// Same OR-joined LIKE clause over catts as the search button, empty when
		        		// no category is checked.
		        		for (int c=0;c<catts.size();c++) {
		        			
		        			if (c == 0) {
		        				search_cat = search_cat + "extra2 LIKE '%" + catts.get(c) + "%'";
							} else {
								search_cat = search_cat + " OR extra2 LIKE '%" + catts.get(c) + "%'";
							}
		        		}
		        		
		        		if (catts.size() == 0) {
							search_cat = "";
						} else {
							search_cat = " AND (" + search_cat + ")";
						}
		        		
		        		hhh.putExtra("cat_it", search_cat);

						startActivityForResult(hhh,0); 

					  }
					});
		}   
		
		@Override
		protected Dialog onCreateDialog(int id) {
		        Dialog dialog = null;
		        switch(id) {
		        case DATE_DIALOG_ID:
		            dialog = new DatePickerDialog(this,
		                        mDateSetListener,
		                        mYear, mMonth, mDay);
		            break;
		        case DATE_DIALOG_ID1:
		            dialog = new DatePickerDialog(this,
		                        mDateSetListener1,
		                        mYear1, mMonth1, mDay1);
		            break;
		        }
		        return dialog;
		    }
		/**
		 * Stores the chosen start date, then refreshes both its label and from_it.
		 */
		private DatePickerDialog.OnDateSetListener mDateSetListener =
	        new DatePickerDialog.OnDateSetListener() {

	            @Override
	            public void onDateSet(DatePicker view, int year, 
	                                    int monthOfYear, int dayOfMonth) {
	                mYear = year;
	                mMonth = monthOfYear;
	                mDay = dayOfMonth;
	                updateDisplay();
	            }
	        };  
		/**
		 * Stores the chosen end date, then refreshes both its label and to_it.
		 */
		private DatePickerDialog.OnDateSetListener mDateSetListener1 =
		        new DatePickerDialog.OnDateSetListener() {

		            @Override
		            public void onDateSet(DatePicker view, int year, 
		                                    int monthOfYear, int dayOfMonth) {
		                mYear1 = year;
		                mMonth1 = monthOfYear;
		                mDay1 = dayOfMonth;
		                updateDisplay1();
		            }
		        };  
		    /**
		     * The label shows unpadded M-D-YYYY, while from_it is zero-padded yyyyMMdd so string
		     * order matches date order.
		     */
		    private void updateDisplay() {
		        mDateDisplay.setText(
		            new StringBuilder()
		                    // Month is 0 based so add 1
		                    .append(" ").append(mMonth + 1).append("-")
		                    .append(mDay).append("-")
		                    .append(mYear).append(" "));
		        // Example: mMonth 2 and mDay 5 in year Y give "Y0305", since the month becomes 3
		        // and both parts are padded to two digits.
		        StringBuilder f = new StringBuilder();
		        f.append("");
		        f.append(mYear);
				 if (mMonth + 1 < 10) {
					 f.append("0");
					 f.append(mMonth+1);
				 } else {
					 f.append(mMonth + 1);
				 }
				 if (mDay < 10) {
					 f.append("0");
					 f.append(mDay);
				 } else {
					 f.append(mDay);
				 }
				 from_it = f.toString();
		    }
		    /**
		     * Mirrors updateDisplay for the end date, writing to mDateDisplay1 and to_it.
		     */
		    private void updateDisplay1() {
		        mDateDisplay1.setText(
		            new StringBuilder()
		                    // Month is 0 based so add 1
		                    .append(" ").append(mMonth1 + 1).append("-")
		                    .append(mDay1).append("-")
		                    .append(mYear1).append(" "));
		        // Padding keeps to_it at eight characters; month 10 and day 9 give "Y1009".
		        StringBuilder t = new StringBuilder();
		        t.append("");
		        t.append(mYear1);
				 if (mMonth1 + 1 < 10) {
					 t.append("0");
					 t.append(mMonth1+1);
				 } else {
					 t.append(mMonth1 + 1);
				 }
				 if (mDay1 < 10) {
					 t.append("0");
					 t.append(mDay1);
				 } else {
					 t.append(mDay1);
				 }
				 to_it = t.toString();
		    	}
		
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			getMenuInflater().inflate(R.menu.menu_search, menu);
			return true;
		}
		
		/**
		 * Each item starts the matching activity and the method always returns true, including for
		 * unlisted ids.
		 */
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {

			case R.id.start_screen:
				Intent ii = new Intent(this, start_screen1.class);
				ii.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(ii);
				break;
			case R.id.todo:
				Intent kk = new Intent(this, Todo.class);
				kk.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				kk.putExtra("blank", "blank");
				startActivity(kk);
				break;
			// Options gets this screen's class name as lastActivity, and this screen finishes, so
			// it is not left below options on the back stack.
			case R.id.options:
				Intent jj = new Intent(this, options.class);
				jj.putExtra("lastActivity",getLocalClassName());
				startActivity(jj);
	        	this.finish();
				break;
			case R.id.journal:
				Intent j = new Intent(this, DBAdapterTest.class);
				j.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				j.putExtra("blank", "blank");
				startActivity(j);
				break;
			case R.id.tablet:
				Intent jj1j = new Intent(this, tablet.class);
				jj1j.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				jj1j.putExtra("blank", "blank");
				startActivity(jj1j);
				break;
			case R.id.calendar_view:
				Intent kk1 = new Intent(this, CalendarActivity.class);
				kk1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				kk1.putExtra("blank", "blank");
				startActivity(kk1);
				break;
			}
			return true;
		}
}
