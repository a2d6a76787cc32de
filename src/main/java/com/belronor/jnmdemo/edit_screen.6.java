package com.belronor.jnmdemo;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.aviary.android.feather.sdk.FeatherActivity;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/*
 * This file shows one part of the edit_screen class. This part handles the
 * options menu selections: saving the note, adding a launcher shortcut,
 * attaching media, chart points, categories, to-do flags, reminders, stars
 * and GPS lookup. It uses these members declared in other parts of the class:
 *   public void cancelGPS()
 *   private boolean isSonySmartPhone()
 */
public class edit_screen extends Activity implements LocationListener,SimpleGestureFilterCat.SimpleGestureListener{
	
	private RatingBar rb1;
	private EditText input1;
	private EditText output1;
	private ImageView todo;
	private Integer stars;
	private TextView rem_text;
	private Bundle extras;
	private int rmYear;
	private int rmMonth;
	private int rmDay;
	private int rmHour;
	private int rmMinute;
	private File outa;
	String[] mFiles=null;
	/**
	 * Separator placed between the reminder text and remtime in extra1.
	 */
	private String delimiter="n";
	private String locko;
	private String pwo;
	private String image_flag;
	private String timestamp_raw;
	private String  output1_string="";
	private SQLiteDatabase db;
	/**
	 * Media flags stay "none" until media is attached. Saves write them only once they hold the
	 * matching value.
	 */
	private String pic_flag="none";
	private String vid_flag="none";
	private String aud_flag="none";
	private String file_flag="none";
	private String audFileName="";

	private Uri uri; 
	private String PicFileName;
	private File out;
	private Intent intent1;
	private SimpleDateFormat picfile;
	private Date day;
	private String date_it;
	private String remtime="n";
	private String rem_flag1="none";
	private boolean date_flag=false;
	private String db_cat;
	/**
	 * "extra2" is the stored value meaning no category.
	 */
	private String category="extra2";
	private TextView categ;
	private LocationManager lm;
	private File noteDir;
	private File noteDirAv;
	private String add_picture;
	private boolean flag_GPS_minutes;
	private boolean flag_GPS_seconds;
	private boolean flag_GPS_descriptor;
	private boolean flag_GPS_normal;
	private File outav;
	private String spen_flag="none";
	private String chart_name=null;
	private String start1="extra1";
	private File file_aviary;
	private File dst;
	private String audio_catch="none";
	private ProgressDialog dialog;
	private String gps_fired = "no";
	/**
	 * Set to "yes" once a widget-opened note launches a picker, so later saves keep taking the
	 * widget path.
	 */
	private String widget_flag = "no";

   	private String start = "journal";

	private int currOrientation;
	
	/**
	 * Handles every menu action on the note. Actions that leave the screen pass the note state
	 * along as extras and stop location updates. Actions that only change a flag write the change
	 * straight to tbl_main with a new edit_time.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
            
		switch (item.getItemId()) {
        	      
    		case R.id.shortcut: {
    			
     	      if (getIntent().hasExtra("widget") || widget_flag.equals("yes")) {
    	     	  
	  	    	ContentValues cupdateCountry9 = new ContentValues();
	  		 	// "hh" is the 12-hour hour field, so an edit at 14:05:09 is written with hour
	  		 	// "02", the same as one at 02:05:09.
	  		 	SimpleDateFormat format_edit3 = new SimpleDateFormat("yyyyMMddhhmmss");
	  		 	Date testDate2 = new Date();
	  		 	String newDate2 = format_edit3.format(testDate2);
	  	    	cupdateCountry9.put ("edit_time",  newDate2);
	  	    	
	  	    	// Media columns are only written when the matching flag is set. A note saved
	  	    	// without new media keeps its stored picture, video, audio, files and extra3
	  	    	// values rather than having them reset.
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
 				 // The cast assumes the EditText keeps a SpannableStringBuilder as its text.
 				 // Newlines are stripped from the HTML so the stored markup is a single line; line
 				 // breaks stay in the markup itself.
 				 output1_string = Html.toHtml((SpannableStringBuilder) output1.getText());
 	    		   cupdateCountry9.put ("country_name", output1_string.replace("\n", ""));
 	    		String in = new String(" ");
 	 		    
 	    		String bcd = getString(R.string.text_new_note) + in;
 	    		cupdateCountry9.put("plain_text", output1.getText().toString());
	  	    	
 				// Strips the "<text_new_note> " prefix from the shown date. If the resource were
 				// "New note", then "New note X" would be stored as "X". A date_it without the
 				// prefix is stored unchanged.
 				cupdateCountry9.put ("timestamp", date_it.replace(bcd, ""));  
 				
 				if (rem_flag1.equals("yes")) {
 					cupdateCountry9.put ("extra1", rem_text.getText().toString() + delimiter + remtime);
 					
 				}
 				if (rem_flag1.equals("no")) {
 					cupdateCountry9.put ("extra1",  "nnn");
 				}
 				// A note opened from "start" or "edit_menu" overrides the reminder chosen above:
 				// extra1 is replaced with the reminder it arrived with. The order of these puts
 				// decides which value is stored.
 				if (extras.getString("from").equals("start")) {
 	  				cupdateCountry9.put ("timestamp_raw", extras.getString("timestamp_raw"));	
 	  				cupdateCountry9.put ("extra1",  extras.getString("reminder"));
 	  			}
 				if (extras.getString("from").equals("edit_menu")) {
 	  				cupdateCountry9.put ("timestamp_raw", extras.getString("timestamp_raw"));	
 	  				cupdateCountry9.put ("extra1",  extras.getString("reminder"));
 	  			}
 				if (date_flag) {
 					// Runs last among the timestamp_raw puts, so a date picked on this screen wins
 					// over the value passed in. Integer.parseInt throws NumberFormatException if
 					// timestamp_raw is not a plain integer string, and that ends the save before
 					// db.update.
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
		 	 
 				// Runs after the save branch above, because finish() there only schedules the
 				// close. The note is written or handed on first, then the launcher shortcut is
 				// requested from the same editor state.
 				if (!locko.equals("locked")){
		 	 Intent shortcutIntent = new Intent(getApplicationContext(), read_note.class);
		      shortcutIntent.setAction(Intent.ACTION_MAIN);
		      shortcutIntent.putExtra("record_number", extras.getString("record_number"));
		      
		      String in = new String(" ");
		      
	    		String bcd = getString(R.string.text_new_note) + in;
	    		
		      shortcutIntent.putExtra("date_it", date_it.replace(bcd, ""));
		      output1.clearComposingText();
		      output1_string = Html.toHtml((SpannableStringBuilder) output1.getText());
    		   shortcutIntent.putExtra ("keyName1", output1_string.replace("\n", ""));
    		  shortcutIntent.putExtra("stars_number", Integer.toString(rb1.getNumStars()));  
    		   
     	      Intent addIntent = new Intent();

     	      addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
     	     
     	     // Launcher labels use at most the first 16 characters of the plain text. A
     	     // 20-character note gets a 16-character name, and an empty note gets an empty name.
     	     if ((output1.getText().toString()).length() > 16){
     	      addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, (output1.getText().toString()).substring(0, 16));
     	     }
     	     else{
     	    	addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, output1.getText().toString());  
     	     }
     	      addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, 
     	          Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.iconsh));
     	      
     	      addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
     	      getApplicationContext().sendBroadcast(addIntent);
     	 
 				}
 				else{
 					   	
 					// in other words it was locked.
 				 	 Intent shortcutIntent = new Intent(getApplicationContext(), read_note.class);
 				      shortcutIntent.setAction(Intent.ACTION_MAIN);
 				    
 					      shortcutIntent.putExtra("record_number", extras.getString("record_number"));
 					   
 					      String in = new String(" ");
 				 		    
 			    		String bcd = getString(R.string.text_new_note) + in;
 					  
 					      shortcutIntent.putExtra("date_it", date_it.replace(bcd, ""));
 					      
 					      output1.clearComposingText();
 					      output1_string = Html.toHtml((SpannableStringBuilder) output1.getText());
 			    		   
 					      shortcutIntent.putExtra ("keyName1", output1_string.replace("\n", ""));
 					      
 					      shortcutIntent.putExtra("stars_number", Integer.toString(rb1.getNumStars()));  
 	    		           
 					      shortcutIntent.putExtra("pwo", pwo);
 					      shortcutIntent.putExtra("todo", "read");
 					      
 			     	      Intent addIntent = new Intent();
 			     	      
 			     	      addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
 			    	addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, extras.getString("record_number") + "-" + getString(R.string.Locked_Note));
 		     	      addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, 
		    		          Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.iconsh));
 		     	     
 		     	      addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
 		     	      getApplicationContext().sendBroadcast(addIntent);
		 	 
 				}
 		// Returns here without reaching the shared return below. Both branches above have already
 		// called finish().
 		return true;
    		}
 		
    	case R.id.chart_point: {
    		
    		Cursor cur1c = db.query("tbl_settings1", null, "txt12 is not null", null,
    				null, null, null);
    		cur1c.moveToPosition(0);
    		Log.w("cur1c.size", Integer.toString(cur1c.getCount()));
    		// Columns 12 and 13 of tbl_settings1 hold the chart name and its units. Only rows
    		// whose txt12 is set are listed, and both arrays are indexed in cursor order.
    		final String[] chart_names = new String[cur1c.getCount()];
    		String[] chart_unitss = new String[cur1c.getCount()];
    		int ir = 0;
    		while (!cur1c.isAfterLast()) {
    			chart_names[ir] = cur1c.getString(12);
    			chart_unitss[ir] = cur1c.getString(13);
    			cur1c.moveToNext();
    			ir++;
    		}
    		
    		AlertDialog.Builder builders = new AlertDialog.Builder(edit_screen.this);
    		// With no charts defined, the dialog shows a message and an empty list, so nothing can
    		// be picked.
    		if (chart_names.length > 0) {
    			builders.setTitle(R.string.Select_Chart);
    		}
    		else {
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
    							cur1ccc.moveToPosition(0);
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
    				// This dialog is the chart list's own listener parameter, not the field.
    				// Closing the list leaves only the value entry dialog open.
    				dialog.dismiss();
    			}
    		});
    		builders.create().show();
    		
    		break;
    	}
        	      
    	case R.id.del_cat: {
    		
    		categ.setVisibility(View.GONE);
    		ContentValues updateCountry = new ContentValues();
    		// "extra2" is the value for "no category". It matches the field default and the reset
    		// in add_text.
    		updateCountry.put ("extra2", "extra2");
    		
    		SimpleDateFormat format_edit2 = new SimpleDateFormat("yyyyMMddhhmmss");
    		Date testDate2 = new Date();
    		String newDate2 = format_edit2.format(testDate2);
	    	updateCountry.put ("edit_time",  newDate2);
	            
	            db.update("tbl_main", updateCountry,
	                        "_id=?", new String[] { extras.getString("record_number") });

    	      break;
    	}
    	      
    	case R.id.category: {
    		
    	Cursor cur1 = db.query("tbl_settings",  null, null, null,
    			 null, null, null);
   	cur1.moveToPosition(0);
   	// Column 9 of the first tbl_settings row holds the category list, separated by ", ". The value
   	// "extra5" means no categories are defined. The table must hold at least one row, or getString
   	// fails.
   	db_cat =cur1.getString(9);
   	
   	if (!db_cat.equals("extra5")){
   		
   		category="extra2";

    		 final String[] items = db_cat.split(", ");
    		 final String[] items1 = db_cat.split(", ");
    		 
    		 // entries starting with "#" carry a 7 character prefix that is not shown
   for ( int i =0;i<items.length;  i++){

   	 // items keeps the stored value and items1 the label shown. "#abcdefWork" is shown as "Work"
   	 // but stored whole. A 7-character "#abcdef" is shown as an empty label, and an entry of 6
   	 // characters or fewer is shown as is.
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
        	        
    			 	// The full entry, prefix included, is written to extra2 straight away, without
    			 	// waiting for the note to be saved.
    			 	category= items[item].toString();
    			    categ.setText(getString(R.string.Category) + " " + items1[item].toString());
    			    categ.setVisibility(1);
    			    
    			   ContentValues updateCountry1 = new ContentValues();
    			    
    			    updateCountry1.put ("extra2", category);
    			    SimpleDateFormat format_edit1 = new SimpleDateFormat("yyyyMMddhhmmss");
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
    	      
    		case R.id.add_file: {
          
    	    // Attachments need mounted external storage. If it is not mounted, only a toast is
    	    // shown and the screen stays open.
    	    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
    		try {noteDir.mkdirs();
    		}
    		catch(Exception eeecd){
    		}
    		// The file browser takes over the note: this screen passes its full state and
    		// finishes. The browser is given "nnn" as the reminder.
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
          
    		case R.id.add_text: {

    	      if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
    	    	  // A null category is reset to "extra2", the value for "no category", before it
    	    	  // is passed on.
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

    		case R.id.add_picture: {

    			  if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
    				  
    				PicFileName = ((picfile.format(day))) + ".jpg";
    				try {noteDir.mkdirs();
    				}
    				catch(Exception eeecd){
    				}
    				add_picture = "yes";
    	         // Request code 999 is shared with take_picture, so a picked image and a captured
    	         // one come back under the same code.
    	         startActivityForResult(new Intent( Intent.ACTION_PICK,
    					android.provider.MediaStore.Images.Media.INTERNAL_CONTENT_URI), 999);
    	        // Remembers the widget origin in widget_flag, because the result comes back later,
    	        // after the picker closes.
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
    
    	         Intent intent1 = new Intent(Intent.ACTION_GET_CONTENT);
 
  				intent1.setType("video/*");
  				
  				// Request code 998 is shared with take_movie, so a picked video and a recorded one
  				// come back under the same code.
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
    	    		  // Sony devices get a generic audio GET_CONTENT picker, while others pick
    	    		  // from external MediaStore audio. Both use request code 997. Only the
    	    		  // non-Sony branch updates widget_flag.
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
   		Intent videoCaptureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
   		
   		if (getIntent().hasExtra("widget") || widget_flag.equals("yes")) {
    	     	  widget_flag="yes";
    	    }
   		
   		startActivityForResult(videoCaptureIntent, 998);
       					                   
   	       }
   	       else {
   					Toast.makeText(this, getText(R.string.Please_turn_off_USB_storage).toString() , Toast.LENGTH_LONG).show();
   	   				   	      }
   	      
   	      break;
     }
                    
         case R.id.take_picture: {
        	
             if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){	 
             PicFileName = ((picfile.format(day))) + ".jpg";
             // The output file and URI are built before the folder is created. The camera only
             // writes to it after mkdirs has run.
             out = new File(noteDir, PicFileName);
             uri = Uri.fromFile(out);

  				try {noteDir.mkdirs();
  				}
  				catch(Exception eeecd){
  				}
  				// The orientation at launch is kept in currOrientation, since the camera may
  				// rotate the screen while it is open.
  				currOrientation = getResources().getConfiguration().orientation;
             Intent imageCaptureIntent =
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    		if (getIntent().hasExtra("widget") || widget_flag.equals("yes")) {
     	     	  widget_flag="yes";
     	    }
				imageCaptureIntent
				.putExtra(MediaStore.EXTRA_OUTPUT, uri /* Uri OUTPUT filename */);
    		// EXTRA_VIDEO_QUALITY 1 asks for high quality.
    		imageCaptureIntent
						.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                    
                 startActivityForResult(imageCaptureIntent, 999);               
                                       
            }
          else {
        				Toast.makeText(this, getText(R.string.Please_turn_off_USB_storage).toString() , Toast.LENGTH_LONG).show();}
        	
        break;
         }
	    
         case R.id.take_audio: {

             if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
    // Matching devices, and notes started from "app", skip the system recorder and use
    // AudioRecorder with the note's folder path. The whole note state goes along because this
    // screen finishes.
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
	    			 // Request code 996. If no activity handles RECORD_SOUND_ACTION, the launch
	    			 // throws and the catch below falls back to AudioRecorder.
	    			 startActivityForResult(intent2, 996);

				} catch (Exception e3) {
			          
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
          
       case R.id.spen: {

             if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
        	 
            	 // Samsung brands and the listed model prefixes get the S Pen editor. The check is
            	 // a case-insensitive substring test on Build fields.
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
       			
                       File dst = new File(noteDirAv, "abg.jpg");
                       InputStream in = getResources().openRawResource(R.raw.abg);
                       OutputStream out = null;
                       try {
       					out = new FileOutputStream(dst);
       				} catch (FileNotFoundException e4) {
       					e4.printStackTrace();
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

                       File file_aviary = dst;
                       
                       newIntent.setData(Uri.fromFile(file_aviary));
     
                       // The drawing result is written as "<picfile stamp>.drawing.jpg" in the
                       // note folder, at quality 100 and in JPEG format.
                       PicFileName = ((picfile.format(day))) + ".drawing" + ".jpg";
                      
                       noteDir.mkdirs();
                       currOrientation = getResources().getConfiguration().orientation;
                       outav = new File(noteDir, PicFileName);
                       
                       Uri uriav = Uri.fromFile(outav);
                       
                       newIntent.putExtra("extra-api-key-secret", "YOUR_AVIARY_API_SECRET");

                       newIntent.putExtra("output-quality", 100);
                       newIntent.putExtra("tools-list",  new String[] { "DRAW", "TEXT", "CROP", "ORIENTATION" });

                       newIntent.putExtra("output", uriav);
                       newIntent.putExtra("output-format", Bitmap.CompressFormat.JPEG.name());       

                       // Request code 888889 marks a drawing result. The break leaves the switch
                       // here, before the shared break below.
                       startActivityForResult(newIntent, 888889);
                       break;
            		
            	 }
				
			}
			else {
					Toast.makeText(this, getText(R.string.Please_turn_off_USB_storage).toString() , Toast.LENGTH_LONG).show();
	   				   	      }  

          break;
       }
          
 case R.id.nfc: {

		    Intent nfc = new Intent(this, ForegroundDispatch.class);
		
			// The record_number extra carries the value of stars, the same id used for reminders
			// in rem_minus_it1.
			nfc.putExtra("record_number", Integer.toString(stars));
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
          
          case R.id.gps: {
        	  
        	  gps_fired = "yes";
     	
      	     // All format flags are cleared first so that a cancelled or earlier choice does not
      	     // carry over into this request.
      	     flag_GPS_normal = false;
      	     flag_GPS_minutes = false;
      	     flag_GPS_seconds = false;
      	     flag_GPS_descriptor = false;
     	     
     	try {     	     
    	   	   CharSequence[] cats = new CharSequence[4];
     	   	     cats[0] = getText(R.string.Decimal);
     	   	     cats[1] = getText(R.string.Minutes);
     	   	     cats[2]	= getText(R.string.Seconds);
     	   	    cats[3]	= getText(R.string.Include_Datum);	 
     	   	  // Decimal and Include_Datum start out checked, and Minutes and Seconds start out
     	   	  // unchecked.
     	   	  boolean [] checked = new boolean [4];
     	   	  checked[0] = true;
    	   	  checked[3] = true;	  
	  				
      		AlertDialog.Builder builder = new AlertDialog.Builder(edit_screen.this);

    	     builder.setTitle(R.string.Add_GPS_Location);

      builder.setMultiChoiceItems(cats, checked, new DialogInterface.OnMultiChoiceClickListener() {

	  @Override

	  public void onClick(DialogInterface dialog, int item, boolean isChecked) {

	  }

      });
	  				
      builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

	  @Override
	  public void onClick(DialogInterface dialog1, int id) {

	        // The item listener above is left empty on purpose. The choices are read from the
	        // list's checked positions only when OK is pressed.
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

	  try{
		// Asks the gps provider for updates with a minimum time and distance of 0, so every fix is
		// delivered. Any failure is printed and the waiting dialog still opens.
		lm.requestLocationUpdates("gps", 0, 0, edit_screen.this);
	                        }
	
		catch(Exception e){e.printStackTrace();}
	             
	 dialog = ProgressDialog.show(edit_screen.this,
				getString(R.string.Please_wait).toString() + "...", "..." + getString(R.string.retreiving_GPS_data).toString(), true);
		dialog.setCancelable(true);
		dialog.onSaveInstanceState();
		// The dialog is cancelable, so backing out also dismisses it. Every dismissal clears
		// gps_fired and stops location updates through cancelGPS().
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

    	case R.id.Discard_text_changes: {
    		
    		try {
    			// Restores the text the screen was opened with, read as HTML. If parsing throws,
    			// the raw string is shown instead.
    			output1.setText(Html.fromHtml(extras.getString("edit_text")));
    		} catch (Exception e4) {
    			output1.setText(extras.getString("edit_text"));
    			e4.printStackTrace();
    		}
    		// Moves the cursor to position 1 only when the text is longer than 2 characters.
    		if (output1.getText().toString().length() > 2) {
    			output1.setSelection(1);
    		}
    		
    		break;
    	}

    	case R.id.delete_it: {

		DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
	   	    	   if (getIntent().hasExtra("widget") || widget_flag.equals("yes")) {
              	 		 	
	           		 	String[] country_del = new String[1];
	                       country_del[0] = extras.getString("record_number");
	                       
	                       db.delete("tbl_main", "_id=?",country_del );
	                   	File images = new File(Environment
	                 			.getExternalStorageDirectory()+"/JournalNotesDemo/notes/"+String.valueOf(extras.getString("record_number"))+"/");
	                 	
	                 	// listFiles returns null when the note has no folder. The null length
	                 	// access is swallowed by the catch below, so deleting a note without files
	                 	// still goes on to cancel its alarm.
	                 	File[] imagelist = images.listFiles();
	                 	try{
	                 		mFiles = new String[imagelist.length];
	                 		
	                 		for (int another = 0; another < imagelist.length; another++) {
	                     		mFiles[another] = imagelist[another].getAbsolutePath();
	                     		
	                     		File file = new File(mFiles[another]);
	                     		
		                     		file.delete();
	                     		
	        	            	// The folder delete is tried after each file and only succeeds
	        	            	// once the folder is empty, which happens after the last file is
	        	            	// gone.
	        	            	images.delete();		
	                     	}
	                 	}
	                 	catch(Exception e){}
	                       
	                       Intent intent = new Intent(edit_screen.this,
									AlarmReceiver.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				       		intent.putExtra("cancelit", extras.getString("delete_it1"));
				       		// Uses the record number as the request code and AlarmReceiver as the
				       		// target, so it can match an alarm scheduled under that code. The
				       		// notification id below is the same record number.
				       		PendingIntent sender = PendingIntent.getBroadcast(edit_screen.this,
				       		  Integer.parseInt(extras.getString("record_number")),intent,Intent.FLAG_ACTIVITY_NEW_TASK);
				       		AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
								am.cancel(sender);
								NotificationManager manager = (NotificationManager) getBaseContext()
					                    .getSystemService(Context.NOTIFICATION_SERVICE);
								
					 	manager.cancel(Integer.parseInt(extras.getString("record_number")));
	         
	                       finish();
		  	    	    
	   	    	   } else {
	   	    		   
	   	    		   // the main screen deletes the note
	   	    		   Intent k = new Intent(edit_screen.this, DBAdapterTest.class);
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

    	case R.id.star_it: {
    		          
    				// Forward cycle of the star count: 1 to 2, 2 to 3, 5 to 1. Any other count,
    				// such as 3 or 4, is left unchanged. The value is only stored when the note is
    				// saved.
    				switch(rb1.getNumStars()){
    		        case 1: rb1.setNumStars(2);
    		        rb1.setVisibility(1);
    		            break;

    		        case 2: rb1.setNumStars(3);
    		        rb1.setVisibility(1);
    		        	break;
    		        	
    		        case 5: rb1.setNumStars(1);
    		        rb1.setVisibility(1);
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
              
              SimpleDateFormat format_edit = new SimpleDateFormat("yyyyMMddhhmmss");
    		Date testDate = new Date();
    		String newDate = format_edit.format(testDate);
	    	cupdateCountry1.put ("edit_time",  newDate);
              
              db.update("tbl_main", cupdateCountry1,
                          "_id=?", new String[] { extras.getString("record_number") });
          	
    		break; 
    	}
     	
         	case R.id.star_minus_it1: {
    			
    		        	// Backward cycle: 1 to 5, 2 to 1, 3 to 2. Any other count is left
    		        	// unchanged.
    		        	switch(rb1.getNumStars()){
    		        case 1: rb1.setNumStars(5);
    		        rb1.setVisibility(-1);
    		            break;

    		        case 2: rb1.setNumStars(1);
    		        rb1.setVisibility(1);
    		        	break;
    		        	
    		        case 3: rb1.setNumStars(2);
    		        rb1.setVisibility(1);
    		        	break;
    		        
    		        default: break;
    		        	}
		
    		break;	
         	}
    		
    	case R.id.add_todo: {
    		
        todo.setImageResource(R.drawable.check_red_big);
		    		todo.setVisibility(1);
		    		
		    		image_flag = "red";
		    		
		    		ContentValues updateCountry2 = new ContentValues();
		    		updateCountry2.put ("todo", "todo");
		    		
		    		SimpleDateFormat format_edit1 = new SimpleDateFormat("yyyyMMddhhmmss");
		    		Date testDate1 = new Date();
		    		String newDate1 = format_edit1.format(testDate1);
        	updateCountry2.put ("edit_time",  newDate1);
		              
	            db.update("tbl_main", updateCountry2,
                          "_id=?", new String[] { extras.getString("record_number") });
    		
    		break; 
    	}
    		
    	case R.id.rem_minus_it1: {

    		rem_flag1="no";
    		rem_text.setVisibility(-1);
    		// cancel any current alerts
    		
			String ns = Context.NOTIFICATION_SERVICE;
			 NotificationManager manager = (NotificationManager) getSystemService(ns);
			
			 	// stars serves as both the notification id and the alarm request code here. It
			 	// must be set before this runs, because unboxing a null Integer throws.
			 	manager.cancel((int)(stars));
			 	
			 	  intent1 = new Intent(edit_screen.this, AlarmReceiver.class);
			 		intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			 	 	
			 	 	intent1.putExtra("keyName2", stars);
			 	 	
			 	 intent1.putExtra("date_it", date_it);
 	    	       
 	    	         output1.clearComposingText();
 	    	         SpannableStringBuilder spanStr = (SpannableStringBuilder)output1.getText();
 	    				 output1_string = Html.toHtml(spanStr);
 	    			 	
 	    		   intent1.putExtra ("keyName1", Html.toHtml(spanStr).replace("\n", ""));
 	    		  
	   	    	    intent1.putExtra("stars_number", Integer.toString(rb1.getNumStars()));  
	                
	                // AlarmManager.cancel only finds the alarm if the request code and target
	                // class match the ones used when it was scheduled. The extras put above play
	                // no part in that match.
	                PendingIntent sender = PendingIntent.getBroadcast(edit_screen.this,
	                  (int) stars,intent1,PendingIntent.FLAG_UPDATE_CURRENT);
				AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
					am.cancel(sender);
		
					ContentValues updateCountry9 = new ContentValues();
		    		
		    		SimpleDateFormat format_edit5 = new SimpleDateFormat("yyyyMMddhhmmss");
		    		Date testDate5 = new Date();
		    		String newDate5 = format_edit5.format(testDate5);
	    	updateCountry9.put ("edit_time",  newDate5);
	   
					// "nnn" in extra1 marks a note with no reminder, the same value the save path
					// writes when rem_flag1 is "no".
					updateCountry9.put ("extra1", "nnn");
	    		
			 	db.update("tbl_main", updateCountry9,
              "_id=?", new String[] { extras.getString("record_number") });
				
    		break; 
    	}
    		
    	case R.id.rem_it: {

    		// Captures the current date and time into the rm* fields before dialog 10 is shown.
    		final Calendar rc = Calendar.getInstance();
    	    	rmYear = rc.get(Calendar.YEAR);
    	    	rmMonth = rc.get(Calendar.MONTH);
    	    	rmDay = rc.get(Calendar.DAY_OF_MONTH);
    	    	rmHour  = rc.get(Calendar.HOUR_OF_DAY);
    	    	rmMinute = rc.get(Calendar.MINUTE);
    	    showDialog(10);	
    		
    		break;   
    	}
    		
    	case R.id.save_it: {
    		// Saving from a widget, or from a note opened with flag_shared_locked, writes the row
    		// directly here. Every other origin hands the note to the screen it came from.
    		boolean from_notifications = getIntent().hasExtra("flag_shared_locked");
    		if (getIntent().hasExtra("widget") || widget_flag.equals("yes") || from_notifications) {
    	     	  
    	     	ContentValues cupdateCountry9 = new ContentValues();
    		 	SimpleDateFormat format_edit3 = new SimpleDateFormat("yyyyMMddhhmmss");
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
	  	    		
	  	    		String in = new String(" ");
	  	 		    
	  	    		String bcd = getString(R.string.text_new_note) + in;
	  				
	  				cupdateCountry9.put("plain_text", output1.getText().toString());
	  				
	  				cupdateCountry9.put ("timestamp", date_it.replace(bcd, ""));
	  				
	  				if (rem_flag1.equals("yes")) {
	  					cupdateCountry9.put ("extra1", rem_text.getText().toString() + delimiter + remtime);
	  				}
	  				if (rem_flag1.equals("no")) {
	  					cupdateCountry9.put ("extra1",  "nnn");
	  				}
	  				// Same override order as the shortcut save: the incoming reminder replaces the
	  				// one chosen here, and a date picked here replaces the incoming timestamp_raw.
	  				if (extras.getString("from").equals("start")) {
	  	  				cupdateCountry9.put ("timestamp_raw", extras.getString("timestamp_raw"));	
	  	  				cupdateCountry9.put ("extra1",  extras.getString("reminder"));
	  	  			}
	  				if (extras.getString("from").equals("edit_menu")) {
	  	  				cupdateCountry9.put ("timestamp_raw", extras.getString("timestamp_raw"));	
	  	  				cupdateCountry9.put ("extra1",  extras.getString("reminder"));
	  	  			}
	  				if (date_flag) {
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
    		
    	case R.id.search: {
    	
    		Intent jj = new Intent(this, search_screen.class);
			
    		jj.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		startActivity(jj);
    		
 		// Location updates are stopped whenever another screen is brought forward, even though
 		// this screen is not finished.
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
    
    // Every case except shortcut reaches this point. An unmatched id also returns true.
    return true;

}
}
