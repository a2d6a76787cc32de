package com.belronor.jnmdemo;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationListener;
import android.location.LocationManager;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class edit_screen extends Activity implements LocationListener,  SimpleGestureFilterCat.SimpleGestureListener{

	private SQLiteDatabase db;
	private Bundle extras;
	private RatingBar rb1;
	private EditText output1;
	private String pic_flag = "none";
	private String vid_flag = "none";
	private String aud_flag = "none";
	private String file_flag = "none";
	private String set_reminder = "n";
	private String remtime = "n";
	private String delimiter = "n";
	private String rem_flag1 = "none";
	private TextView rem_text;
	private boolean date_flag = false;
	private String timestamp_raw;
	private String add_picture;
	private String pic_orientation = "1";
	private String widget_flag = "no"; 

	private String spen_flag = "none";

	private int currOrientation;
	private String PicFileName;
	private String image_flag;
	private LocationManager lm;
	private String date_it;
	private String output1_string = "";
	
	// Copies src to dst, then saves the edited record and reopens the edit screen
	void copy(File src, File dst) throws IOException {
		
	    InputStream in = new FileInputStream(src);
	    OutputStream out = new FileOutputStream(dst);
	    byte[] buf = new byte[1024];
	    int len;
	    // read returns -1 at end of stream, which ends the loop.
	    while ((len = in.read(buf)) > 0 ) {
	        out.write(buf, 0, len);
	    }
	    in.close();
	    out.close();

		ContentValues values = new ContentValues();	

			values.put("country_name",extras.getString("update_it"));
		// If the HTML conversion throws, plain_text is left out and the row keeps its stored
		// value.
		try{	
	     values.put("plain_text",Html.fromHtml(extras.getString("update_it")).toString());
		}
	     catch (Exception e){
	    	 e.printStackTrace();
	     }

	     values.put("num_stars",extras.getString("stars_number"));
	       // Media columns are written only when set on this screen, so the update never clears
	       // them.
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
	     if(rem_flag1.equals("yes"))
		    values.put("extra1",set_reminder+delimiter+remtime);

		  SimpleDateFormat df_edit = new SimpleDateFormat("yyyyMMddhhmmss");
          String time_edit = df_edit.format(new Date());
	     
	     values.put("edit_time",time_edit);
	     // Only the columns put above change, in the row whose _id is record_number.
	     db.update("tbl_main", values,"_id=?",new String[] {extras.getString("record_number")});
			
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

			// Line breaks are dropped from the generated HTML before it is passed on.
			intent.putExtra("edit_text", 
					output1_string.replace("\n", ""));
			intent.putExtra("stars_number",Integer.toString(rb1.getNumStars()));
		    intent.putExtra("date_it",date_it);
		     
		     if(rem_flag1.equals("yes"))
		       intent.putExtra("reminder",rem_text.getText().toString()+delimiter+remtime);

		     // With no reminder, "nnn" is sent. Other states send nothing here.
		     if(rem_flag1.equals("no"))
		    	 intent.putExtra("reminder","nnn");
		     
		     // A missing "from" extra throws here. A "start" caller's timestamp and reminder
		     // replace the ones set above.
		     if(extras.getString("from").equals("start")){
		      intent.putExtra("timestamp_raw", extras.getString("timestamp_raw"));
		      intent.putExtra("reminder", extras.getString("reminder"));
		     }
		     
		     // Runs after the "start" block, so a date picked on this screen takes precedence.
		     if(date_flag)
		       intent.putExtra("timestamp_raw", timestamp_raw);
		     
		      
		     intent.putExtra("record_number",extras.getString("record_number"));
		     intent.putExtra("from","edit");
		     if(add_picture == null)
		       intent.putExtra("take_picture",Integer.toString(currOrientation));	
		     
		     intent.putExtra("pic_orientation", pic_orientation);
		     intent.putExtra("camera_orientation", Integer.toString(currOrientation));
		     startActivity(intent); 
			    
				// Location updates stop before finishing, so this listener is not kept registered.
				lm.removeUpdates(edit_screen.this);
				edit_screen.this.finish();
	}	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.menu_edit, menu);
		
		MenuItem menu_view = menu.findItem(R.id.view);  
		MenuItem menu_search = menu.findItem(R.id.search);  
		MenuItem menu_options = menu.findItem(R.id.options);  
		
		// The view, search and options entries are hidden when opened from the widget or a locked
		// share.
		if (getIntent().hasExtra("widget") || widget_flag.equals("yes") || getIntent().hasExtra("flag_shared_locked")){
			menu_view.setVisible(false); menu_search.setVisible(false); menu_options.setVisible(false);
		}

		// NFC add
		MenuItem nfc_menu = menu.findItem(R.id.nfc); 
		
		ForegroundDispatch.mAdapter = NfcAdapter.getDefaultAdapter(this);
		
		// Check if NFC available
		try {
			// getDefaultAdapter returns null on devices without NFC, so this call throws and the
			// NFC item is hidden.
			ForegroundDispatch.mAdapter.isEnabled();
		} catch (Exception e) {
			nfc_menu.setVisible(false);
		}
		
		
		return true;
	}
	
	
}
