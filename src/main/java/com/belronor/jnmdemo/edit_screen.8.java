package com.belronor.jnmdemo;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;
import com.slidinglayer.SlidingLayer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Note editor screen. It listens for location updates and swipe gestures. The back key saves the
 * note or hands it on to the screen it was opened from.
 */
public class edit_screen extends Activity implements LocationListener, SimpleGestureFilterCat.SimpleGestureListener   {

	private SimpleGestureFilterCat detector;
	private TextView rem_text;
	private Bundle extras;
	private StyleSpan boldSpan, italicSpan;
	private Button bolds,italics;
	private EditText output1;
	private String output1_string="",date_it,timestamp_raw;
	private boolean toggle_bold,toggle_italic;
	private LocationManager lm;
	private RatingBar rb1;
	private Drawable side_shape1;
	private Drawable side_shape_black;
	private Drawable side_shape_white;
	private SQLiteDatabase db;
	private String pic_flag="none";
	private String vid_flag="none";
	private String aud_flag="none";
	private String file_flag="none";
	private String remtime="n", delimiter="n";
	private String rem_flag1 ="none";
	private boolean date_flag=false;
	private String widget_flag="no";
	private String image_flag;
	private String start="journal";
	private int mStart_bold,mStart_italics;	
	private SlidingLayer list_bkcat1bold;
	private String spen_flag="none";
	private String complementary_color="BLUE";
	
	private TextWatcher tw_add_bold=null;
	private TextWatcher tw_add_italic=null;



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)   { 
		// Back always leaves this screen: the note is either written to the database here or
		// passed on as extras, and then the activity finishes.
		if ((keyCode == KeyEvent.KEYCODE_BACK)){ 
			
			// Widget and shared-locked launches write straight to tbl_main with no toast. Every
			// other launch builds an Intent for the screen named by start.
			if (getIntent().hasExtra("widget") || widget_flag.equals("yes") || getIntent().hasExtra("flag_shared_locked")){
				//save the note directly without notifying user
				ContentValues values_widget = new ContentValues();
				// hh is the 12-hour field, so 15:04:05 is written as 030405.
				SimpleDateFormat format1_widget = new SimpleDateFormat("yyyyMMddhhmmss");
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
				// Html.toHtml adds line breaks between paragraphs. They are stripped so the stored
				// markup is a single line.
				values_widget.put("country_name",output1_string.replace("\n", ""));
				values_widget.put("plain_text",output1.getText().toString());
				
				String New_note_plus_space = getString(R.string.text_new_note) + " ";

				// Removes the "New note " prefix from the displayed date before it is stored.
				values_widget.put("timestamp",date_it.replace(New_note_plus_space,""));
				
				// With rem_flag1 still "none", extra1 is not written and the old value stays.
				if (rem_flag1.equals("yes")){
					values_widget.put("extra1",rem_text.getText().toString() + delimiter+ remtime);
				}
				if (rem_flag1.equals("no")){
					values_widget.put("extra1","nnn");
				}
				// The order here matters because later puts replace earlier ones. For notes opened
				// from start or edit_menu, the reminder passed in replaces the extra1 set just
				// above. A date picked on this screen (date_flag) replaces timestamp_raw last.
				if (extras.getString("from").equals("start")){
					values_widget.put("timestamp_raw",extras.getString("timestamp_raw"));
					values_widget.put("extra1",extras.getString("reminder"));
				}
				if (extras.getString("from").equals("edit_menu")){
					values_widget.put("timestamp_raw",extras.getString("timestamp_raw"));
					values_widget.put("extra1",extras.getString("reminder"));
				}
				if (date_flag) {
					// Stored as an int. A non-numeric timestamp_raw throws NumberFormatException
					// here, before anything is saved.
					values_widget.put("timestamp_raw",Integer.parseInt(timestamp_raw));
				}

				values_widget.put("num_stars",Integer.toString(rb1.getNumStars()));
				// Updates the row whose _id equals the record_number extra. If no row matches,
				// nothing is written.
				db.update("tbl_main", values_widget, "_id=?", new String[] { extras.getString("record_number")});
			
				
				// Location updates are stopped before finish so the listener is not left
				// registered.
				lm.removeUpdates(this);
				finish();
				
			}
			else if (start.equals("todo")){
		    	// The three Intent branches and the default one fill in the same extras. Keep them
		    	// in step when adding a field.
		    	Intent r1=new Intent(edit_screen.this, Todo.class ); 
		    	
		    	// CLEAR_TOP brings back an existing instance of the list screen and drops the
		    	// activities above it, rather than stacking a new copy.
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
				// As in the direct save, a date picked here replaces the raw date passed in,
				// because this put comes last.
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
			// Consumes the key so the default back handling does not run after finish.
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
		// The gesture detector sees every touch first. Its result is ignored, so views still get
		// the event.
		this.detector.onTouchEvent(me);
		return super.dispatchTouchEvent(me);
	}
	@Override
	public void onSwipe(int direction) {
		switch (direction) {
 
		// Direction codes come from SimpleGestureFilterCat: 3 opens the formatting layer and 4
		// closes it.
		case 3 :  // swipe left
			list_bkcat1bold.openLayer(true);
			break;
		
		case 4 :  // swipe right
			list_bkcat1bold.closeLayer(true);
			break;
		
		default:
			break;
	
		}		
	}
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
		boolean is_light=false;
		
		// Weighted luminance, 0 to 255. For example, white gives 255 and pure red gives
		// 255*299/1000 = 76, which counts as dark. Color.parseColor throws
		// IllegalArgumentException on a string it cannot read.
		int brightness = (Color.red(Color.parseColor(input)) * 299 + Color.green(Color.parseColor(input)) * 587 + Color.blue(Color.parseColor(input)) * 114) / 1000;
		
		// 128 and above counts as light.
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
		// When the layer is closed, a tap only opens it. Formatting needs a second tap.
		if (list_bkcat1bold.isOpened() ==true) {
			boldSpan = new StyleSpan (android.graphics.Typeface.BOLD);
			// A non-empty selection is bolded at once. Setting toggle_bold to true here sends
			// control to the else branch below, so after bolding a selection, bold-while-typing is
			// always left off.
			if (output1.getSelectionStart() < output1.getSelectionEnd()) {
				Editable str = output1.getText();
				str.setSpan(boldSpan, output1.getSelectionStart(), output1.getSelectionEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				toggle_bold = true;
				bolds.setBackgroundDrawable(side_shape1);
			} 
				
			if (toggle_bold == false){	
				toggle_bold = true;
				if (complementary_color == "BLACK"){
					bolds.setBackgroundDrawable(side_shape_black);	
				}
				else{
					bolds.setBackgroundDrawable(side_shape_white);
				}
				
				// Typed text is bolded from the cursor position at the time of this tap.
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
					 // The same boldSpan object is set again on every change, so its one range
					 // stretches from mStart_bold to the cursor instead of piling up new spans.
					 output1.getText().setSpan(boldSpan, mStart_bold, mEnd, 
					 Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				 }
				};
				output1.addTextChangedListener(tw_add_bold);
			}
			else {
				// Removes the watcher so new text is no longer bolded. Text bolded so far keeps
				// its span.
				output1.removeTextChangedListener(tw_add_bold);
				toggle_bold = false;
				bolds.setBackgroundDrawable(side_shape1);
			}
					
		}//if list is open		
		else {
			list_bkcat1bold.openLayer(true); 
		}
	}
	
	public void slideout_italics(View view){
		if (list_bkcat1bold.isOpened() ==true) {
			// A new span on each tap keeps earlier italic runs. Reusing one object would move its
			// range to the new run.
			italicSpan = new StyleSpan (android.graphics.Typeface.ITALIC);
			// Same flow as slideout_bolds: italicising a selection also turns italic-while-typing
			// off.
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
					 // Reusing italicSpan moves its single range up to the cursor as text is
					 // typed.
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

		
}
