/*
 * Lets the user record one microphone take into the file named by the "fpath" extra, play it back,
 * discard it, or save it and pass on to edit_screen. onCreate reads the font size and colours from
 * the first rows of the settings tables in jnmd.db, then wires six buttons whose enabled states
 * move in a fixed cycle: Start enables Stop; Stop enables Play, Save and Discard; Discard returns
 * to Start; Play and Stop Play enable each other. Save and Back write or update tbl_main depending
 * on the "from" extra and forward the note's extras to edit_screen, so callers must always supply
 * "from".
 */
package com.belronor.jnmdemo;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AudioRecorder extends Activity {

    /**
     * This one recorder serves the whole activity. It is set up on each Start press and released
     * on Save, Back, or when the activity is destroyed.
     */
    private MediaRecorder recorder1 = new MediaRecorder();
    private Button rec_play;
    private Button rec_save;
    private Button rec_start;
    private Button rec_stop;
    private Button rec_discard;
    private TextView output4;
    private Chronometer t;
    private Button rec_stop_play;
    protected MediaPlayer mp;
    private Bundle extras;
    /**
     * Offset in milliseconds by which the chronometer base is moved back, so Start and Play count
     * on from the time parsed off the chronometer at creation; only onCreate writes it.
     */
    private int stoppedMilliseconds = 0;
    private SQLiteDatabase db;
    private LinearLayout bk_mlayout;
    private View bk_ad;
    private AdView adView;
    private String col_bk="#EAF8F8";
    private String col_txt="#29331A";
    private String col_line="#95DB82";

    /**
     * ARGB values actually applied: background, text, and the chronometer colour while recording.
     * onCreate overwrites all three from the settings row.
     */
    private int currtentColor=0xffeaf8f8;
	private int currtentColor_txt=0xff29331a;
    private int currtentColor_bar=0xff95db82;
    private ScrollView bk_w;
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recorder);
        
        setTitle(getText(R.string.menu_take_audio).toString() + " - " + getText(R.string.app_name).toString());
                
        extras = this.getIntent().getExtras();
        
        // This handle stays open for the activity's life; Save and Back open their own handles for
        // their writes.
        db = openOrCreateDatabase("jnmd.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);

        
        // ads
		Cursor cur_s1 = db.query("tbl_settings1", null, null, null, null, null, null);
		// Only the first row of each settings table is read; on an empty table the cursor has no
		// row and the getters throw.
		cur_s1.moveToPosition(0);

        // A non-null value in column 11 of the first tbl_settings1 row stops ad loading and hides
        // the ad container.
        if(!cur_s1.isNull(11)){
		adView = (AdView)this.findViewById(R.id.adView);
        adView.stopLoading();
        bk_ad =(LinearLayout)findViewById(R.id.bk_ad);
        bk_ad.setVisibility(View.GONE);
        }
		cur_s1.close();
        
		//settings
		Cursor cur5 = db.query("tbl_settings", null, null, null, null, null, null);
		cur5.moveToPosition(0);
		
		// Column 1 is the base text size: the label uses it plus 5 and the chronometer plus 25, so
		// a stored 14 gives 19 and 39.
		Float fl5 = cur5.getFloat(1);


		col_bk=cur5.getString(6);

		// The stored value "extra2" selects the notes_background resource colour; anything else
		// must be a code Color.parseColor accepts, such as "#EAF8F8", or it throws
		// IllegalArgumentException.
		if(col_bk.equals("extra2")){
			currtentColor=Color.parseColor(getText(R.color.notes_background).toString());
		}else{
		currtentColor=Color.parseColor(col_bk);
		}
		

	    col_txt=cur5.getString(7);

	    // Same rule as the background: "extra3" picks the notes_text resource, otherwise the
	    // stored code is parsed.
	    if(col_txt.equals("extra3")){
	    	currtentColor_txt=Color.parseColor(getText(R.color.notes_text).toString());
		}else{
			currtentColor_txt=Color.parseColor(col_txt);
		}

	    col_line=cur5.getString(8);

		// "extra4" picks the bar resource colour, used for the chronometer while recording;
		// otherwise the stored code is parsed.
		if(col_line.equals("extra4")){
			currtentColor_bar=Color.parseColor(getText(R.color.bar).toString());
		}else{
			currtentColor_bar=Color.parseColor(col_line);
		}

		cur5.close();

		bk_mlayout =(LinearLayout)findViewById(R.id.lrec);
		bk_mlayout.setBackgroundColor(currtentColor);
		bk_w =(ScrollView)findViewById(R.id.w);
		bk_w.setBackgroundColor(currtentColor);
		output4 =(TextView)this.findViewById(R.id.se);
		output4.setTextSize(fl5 + 5);
		output4.setTextColor(currtentColor_txt);
		
		// timer
		t = (Chronometer) findViewById(R.id.Chronometer01);
		
		//change size
		t.setTextSize(fl5 + 25);
		t.setTextColor(currtentColor_txt);
		
		// time already shown on the chronometer, as mm:ss or hh:mm:ss
		String[] array = t.getText().toString().split(":");
		
		if (array.length == 2) {
			   // Example: "01:30" gives 1*60000 + 30*1000 = 90000 ms, and the three-part "1:02:03"
			   // gives 3600000 + 120000 + 3000 = 3723000 ms. Any other shape leaves the offset at
			   // 0.
			   stoppedMilliseconds = Integer.parseInt(array[0]) * 60 * 1000 + Integer.parseInt(array[1]) * 1000;
			} else if (array.length == 3) {
			   stoppedMilliseconds = Integer.parseInt(array[0]) * 60 * 60 * 1000 + Integer.parseInt(array[1]) * 60 * 1000 + Integer.parseInt(array[2]) * 1000;
			}
		
		rec_start = (Button)this.findViewById(R.id.rec_start_button);
		rec_start.setTextSize(fl5);
		
		// This listener uses rec_stop, which is assigned further down onCreate; that works because
		// clicks only arrive after onCreate returns and every button field is set.
		rec_start.setOnClickListener(new View.OnClickListener() {

    			public void onClick(View v) {
    			// MediaRecorder needs source, then format, then encoder, then output file before
    			// prepare, or it throws IllegalStateException. Max duration is in milliseconds
    			// (5000000 ms is about 83 minutes) and max file size in bytes.
    			recorder1.setAudioSource(MediaRecorder.AudioSource.MIC);
    			recorder1.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
    			recorder1.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
    	    	recorder1.setOutputFile(extras.getString("fpath").toString());
    			recorder1.setMaxDuration(5000000);
    			recorder1.setMaxFileSize(500000000);

    	    	// A failed prepare is only logged; start then throws IllegalStateException and the
    	    	// catch below reports it to the user.
    	    	try {
    	    		recorder1.prepare();
    	    	} catch (IllegalStateException e) {
    	    		e.printStackTrace();
    	    	} catch (IOException e) {
    	    		e.printStackTrace();
    	    	}
    	    	
    	    	//start rec
    	    	
    	    	try {
    	    		recorder1.start();
        	    	t.setTextColor(currtentColor_bar);
    	    		// Moving the base back by the offset makes the display begin at the parsed
    	    		// time instead of zero.
    	    		t.setBase(SystemClock.elapsedRealtime()-stoppedMilliseconds);
    		        t.start();
    	        	rec_stop.setEnabled(true);
    	        	rec_start.setEnabled(false);
    	    	
    			
    	    	} catch (IllegalStateException e) {
    	    		// Start stays disabled after this failure and Discard was never enabled, so
    	    		// nothing on this screen can start recording again until it is reopened.
    	    		rec_start.setEnabled(false);
    	    		Toast.makeText(getBaseContext(), R.string.Please_unblock_microphone,
        		          Toast.LENGTH_LONG).show();
    	    		e.printStackTrace();


				}  
    	    	
    			}
              });
    			
    	
    	rec_stop  = (Button)this.findViewById(R.id.rec_stop_button);
    	rec_stop.setEnabled(false);
    	rec_stop.setTextSize(fl5);
		rec_stop.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// reset returns the recorder to its initial state so a later Start can configure
				// it again, and clicking Discard deletes the file and restores the button states.
				try {
					recorder1.stop();
				} catch (RuntimeException e) {
					// Stop right after Start: no audio was written, so the empty take is discarded.
					e.printStackTrace();
					recorder1.reset();
					t.stop();
					rec_discard.performClick();
					return;
				}
				t.stop();
	            t.setTextColor(currtentColor_txt);
				// Start stays disabled after a good take: only Discard re-enables it, so a second
				// take means dropping the first.
				rec_stop.setEnabled(false);
				rec_start.setEnabled(false);
	        	rec_play.setEnabled(true);
	        	rec_save.setEnabled(true);
	        	rec_discard.setEnabled(true);
			}
		});
		
		rec_play  = (Button)this.findViewById(R.id.rec_play_button);
    	rec_play.setEnabled(false);
    	rec_play.setTextSize(fl5);
		rec_play.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
	    	// A fresh player is made on each press. Each path that releases it also disables Stop
	    	// Play, so Stop Play can only reach a player that is still live.
	    	mp = new MediaPlayer();
        	rec_stop_play.setEnabled(true);
        	rec_play.setEnabled(false);
			try {
				mp.setDataSource(extras.getString("fpath").toString());
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			 try {
				mp.prepare();
			} catch (IllegalStateException | IOException e) {
				// The take cannot be played: the player is given up and Play is offered again.
				e.printStackTrace();
				mp.release();
				rec_stop_play.setEnabled(false);
				rec_play.setEnabled(true);
				return;
			}
			    mp.start();
	    		// The chronometer restarts from the same offset, so playback time is shown on the
	    		// same scale as the recording.
	    		t.setBase(SystemClock.elapsedRealtime()-stoppedMilliseconds);
		        t.start();
				
			    mp.setOnCompletionListener(new OnCompletionListener() {
				// Completion resets the buttons just as Stop Play does and releases the finished
				// player.
				public void onCompletion(MediaPlayer mp) {
					 t.stop();
					 rec_play.setEnabled(true);
				     rec_stop_play.setEnabled(false);
				     mp.release();
					
				}
         		});
			
			
			
			}
		});
			
		
		rec_stop_play  = (Button)this.findViewById(R.id.rec_stop__play_button);
    	rec_stop_play.setEnabled(false);
    	rec_stop_play.setTextSize(fl5);
		rec_stop_play.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				t.stop();
				mp.stop();
				mp.release();
				
	        	rec_stop_play.setEnabled(false);
	        	rec_play.setEnabled(true);
			}
		});
		
		rec_save  = (Button)this.findViewById(R.id.rec_save_button);
    	rec_save.setEnabled(false);
    	rec_save.setTextSize(fl5);
		rec_save.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The recorder is released first because the activity finishes at the end of this
				// click and no further take can start.
				recorder1.release();
	            Intent pic = new Intent(AudioRecorder.this, edit_screen.class); 
	        	   
	            if(extras.getString("widget")!=null)
	            	pic.putExtra("widget", extras.getString("widget"));
				pic.putExtra("pics", "pics");
				pic.putExtra("PicFileName", extras.getString("file_name"));
				pic.putExtra("record_number", extras.getString("record_number"));
				pic.putExtra("edit_text", extras.getString("edit_text"));
				
                // "edit_menu" marks the existing row named by record_number as having audio and
                // stamps edit_time as a 14-digit yyyyMMddHHmmss string; "start" inserts a new row;
                // any other value writes nothing. A missing "from" makes equals throw
                // NullPointerException.
                if(extras.getString("from").equals("edit_menu")){
    				pic.putExtra("from", "edit_menu");
    				SQLiteDatabase db7 = openOrCreateDatabase("jnmd.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
    				ContentValues updateCountry1 = new ContentValues();
    				updateCountry1.put("audio", "audio");

    		    	SimpleDateFormat format_edit = new SimpleDateFormat("yyyyMMddHHmmss");

    		    	updateCountry1.put("edit_time", format_edit.format(new Date()));
    				db7.update("tbl_main", updateCountry1, "_id=?",
    				new String[] { extras.getString("record_number")});
    				db7.close();
                }else

                if(extras.getString("from").equals("start")){
                	
                	
 					pic.putExtra("from", "start");
    		    	SQLiteDatabase db6 = openOrCreateDatabase("jnmd.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
    				ContentValues values6 = new ContentValues();
 			        // country_name keeps the HTML text and plain_text the same text with markup
 			        // removed by Html.fromHtml. timestamp_raw must parse as an int or parseInt
 			        // throws NumberFormatException; it is put twice with the same value.
 			        values6.put("country_name", extras.getString("edit_text"));
 			        values6.put("plain_text", Html.fromHtml(extras.getString("edit_text")).toString());
 			        values6.put("num_stars", extras.getString("stars_number"));
	            	values6.put("timestamp", extras.getString("date_it"));
	            	values6.put("timestamp_raw", Integer.parseInt(extras.getString("timestamp_raw")));
 			        values6.put("todo", extras.getString("todo"));
 			        values6.put("extra1", extras.getString("reminder"));
 			        values6.put("extra2", extras.getString("category"));
 			        values6.put("extra3", "extra3");
 			        // extra4 holds the current epoch milliseconds as a string, while unixtime
 			        // stores the same kind of value as a number.
 			        values6.put("extra4", String.valueOf(System.currentTimeMillis()));
 			        values6.put("picture", "none");
 			        values6.put("video", "none");
 			        values6.put("audio", "audio");
 			        values6.put("files","none");
 			        values6.put("timestamp_raw", Integer.parseInt(extras.getString("timestamp_raw")));
 			        values6.put("unixtime", System.currentTimeMillis());
 			        
 			        db6.insert("tbl_main", null, values6);

 			       Toast.makeText(getBaseContext(), R.string.Note_saved,
						Toast.LENGTH_SHORT).show();				
                }else
                	  pic.putExtra("from", "none");
              	
   
				// These extras are forwarded whichever branch ran, so edit_screen receives the
				// note's fields; aud_flag is forced to "audio" because a take has just been saved.
				pic.putExtra("stars_number", extras.getString("stars_number"));

				pic.putExtra("date_it", extras.getString("date_it"));

				pic.putExtra("timestamp_raw", extras.getString("timestamp_raw"));

				pic.putExtra("todo", extras.getString("todo"));
				if(extras.getString("reminder")!=null){
 				pic.putExtra("reminder", extras.getString("reminder"));
				}
				pic.putExtra("pic_flag", extras.getString("pic_flag"));
				pic.putExtra("aud_flag", "audio");
				pic.putExtra("vid_flag", extras.getString("vid_flag"));	
				pic.putExtra("file_flag", extras.getString("file_flag"));
				pic.putExtra("file_name", extras.getString("file_name"));	
 				pic.putExtra("extra1", "extra1");	
 				pic.putExtra("extra2", extras.getString("category"));
				pic.putExtra("extra3", extras.getString("spen_flag"));
				pic.putExtra("extra4", "extra4"); 
    	    	startActivity(pic);
    	    	finish();
			}
		});
		
		rec_discard  = (Button)this.findViewById(R.id.rec_discard_button);
		rec_discard.setEnabled(false);
		rec_discard.setTextSize(fl5);
		rec_discard.setOnClickListener(new View.OnClickListener() {

			
			public void onClick(View v) {
				// Deleting the file at fpath drops the take, and the result of delete is ignored,
				// so a missing file raises nothing. The offset is left as it was, so the next
				// Start counts on from the same time.
				File file = new File(extras.getString("fpath").toString());
				file.delete();
				rec_stop.setEnabled(false);
				rec_start.setEnabled(true);
			    rec_play.setEnabled(false);
			    rec_save.setEnabled(false);
			    rec_discard.setEnabled(false);
	            t.setTextColor(currtentColor_txt);
			    t.setText("00:00");
			}
		});
		
    }

    
    
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		
		// Back drops any unsaved take by deleting its file and releases the recorder before
		// leaving.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			File file = new File(extras.getString("fpath").toString());
			file.delete();
			recorder1.release();

			// Coming from an edit screen, Back reopens edit_screen in read mode for the same
			// record without adding audio.
			if(extras.getString("from").equals("edit_menu")||extras.getString("from").equals("edit")){
				 Intent i = new Intent(AudioRecorder.this, edit_screen.class);
				 i.putExtra("record_number", extras.getString("record_number"));
				 i.putExtra("edit_text", extras.getString("edit_text"));
				 i.putExtra("date_it", extras.getString("date_it"));
				 i.putExtra("stars_number", extras.getString("stars_number"));
				 i.putExtra("todo", extras.getString("todo"));
				 i.putExtra("from", "read");
	      	 
				 startActivity(i);
					finish();
			}
			
			// From the start screen by way of a widget with text present, the note is stored with
			// audio set to "none" and opened in edit_screen; without text nothing is written.
			if(extras.getString("from").equals("start")){
				if(extras.getString("widget")!=null){
						if(extras.getString("edit_text")!=null){
							SQLiteDatabase db6 = openOrCreateDatabase("jnmd.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		    				ContentValues values6 = new ContentValues();
	 			        values6.put("country_name", extras.getString("edit_text"));
	 			        values6.put("plain_text", Html.fromHtml(extras.getString("edit_text")).toString());
	 			        values6.put("num_stars", extras.getString("stars_number"));
		            	values6.put("timestamp", extras.getString("date_it"));
		            	values6.put("timestamp_raw", Integer.parseInt(extras.getString("timestamp_raw")));

	 			        values6.put("todo", extras.getString("todo"));
	 			        values6.put("extra1", extras.getString("reminder"));
	 			        values6.put("extra2", extras.getString("category"));
	 			        values6.put("extra3", "extra3");
	 			        values6.put("extra4", "extra4");
	 			        values6.put("picture", "none");
	 			        values6.put("video", "none");
	 			        values6.put("audio", "none");
	 			        values6.put("files","none");
	 			       values6.put("timestamp_raw", Integer.parseInt(extras.getString("timestamp_raw")));
	 			       values6.put("unixtime", System.currentTimeMillis());

	 			        db6.insert("tbl_main", null, values6);

	 			       Toast.makeText(this, R.string.Note_saved,
								Toast.LENGTH_SHORT).show();
	 			       
	 			       Intent i = new Intent(AudioRecorder.this, edit_screen.class);
	 					 i.putExtra("record_number", extras.getString("record_number"));
	 					 i.putExtra("edit_text", extras.getString("edit_text"));
	 					 i.putExtra("date_it", extras.getString("date_it"));
	 					 i.putExtra("stars_number", extras.getString("stars_number"));
	 					 i.putExtra("todo", extras.getString("todo"));
	 					 i.putExtra("from", "read");
	 					 i.putExtra("widget", "audio");
	 		      	 
	 					 startActivity(i);
	 						finish();
	 			}else
	 			finish();
				}   
			}
			// This finish runs in every Back case, and returning true consumes the key so the
			// default Back handling does not also run.
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		// Releasing here frees the recorder when the activity ends by any route.
		recorder1.release();
		super.onDestroy();
	}
	
}
