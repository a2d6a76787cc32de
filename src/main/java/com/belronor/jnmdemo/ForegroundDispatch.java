/*
 * An NFC screen that colors itself from the first row of tbl_settings and, while resumed, takes
 * any tag through foreground dispatch. A tag intent is turned into NDEF messages, and the first
 * message is parsed into record views. The text of the first view is then passed to start_screen1,
 * edit_screen or start_screen, depending on the launch extras, and the screen finishes. The cancel
 * button returns to the calling screen with the text it was given, and onPause ends the screen
 * when the lock setting is "locked".
 */
package com.belronor.jnmdemo;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcF;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

public class ForegroundDispatch extends Activity {
 
    /**
     * Static, so it is shared across instances; it is set in onCreate and used in onResume and
     * onPause.
     */
    static NfcAdapter mAdapter;
    private PendingIntent mPendingIntent;
    private IntentFilter[] mFilters;
    private String[][] mTechLists;
    private int mCount = 0;
    private TextView mText;
    private TextView mTitle;
    private LinearLayout mTagContent;
    private Float fl;
    private SQLiteDatabase db;
    /**
     * These defaults are replaced in onCreate by the values read from tbl_settings.
     */
    private int currtentColor = 0xffeaf8f8, currtentColor_bar = 0xff95db82, currtentColor_txt = 0xff29331a; 
    private String col_bk = "#EAF8F8", col_txt = "#29331A", col_line = "#95DB82";
    private Bundle extras;
    private Button cancel;
    /**
     * Taken from settings column 3; onPause compares it with "locked".
     */
    private String locko = "unlocked";
   
    private LinearLayout mLayout;
    private ImageView img_nfc;
    private ScrollView sView;
    /**
     * Set when the launching intent carries a "widget" extra, so that extra is passed on to
     * whichever screen opens next.
     */
    boolean widget_flag = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Kept for the cancel button and buildTagViews, which read the caller's fields from
            // it, such as nfc_from, nfc_text and record_number.
            extras = getIntent().getExtras();
            
            if(getIntent().hasExtra("widget")){
            	widget_flag = true;
            }
            
            setContentView(R.layout.foreground_dispatch);
            setTitle( getText(R.string.NFC).toString()
    				+" - "+getText(R.string.app_name).toString());
            mText = (TextView) findViewById(R.id.text);
            
            mLayout = (LinearLayout)findViewById(R.id.nfc_bk);
            sView = (ScrollView)findViewById(R.id.sView);
            img_nfc = (ImageView)findViewById(R.id.img_nfc);
            
            img_nfc.setImageResource(R.drawable.nfc_logo);
            
            db = this.openOrCreateDatabase("jnmd.db", SQLiteDatabase.CREATE_IF_NECESSARY,
        			null);
        	// The first settings row gives the text size in column 1, the lock state in column 3
        	// and the colors in columns 6–8, with the "extraN" values mapping to color resources.
        	Cursor cur = db.query("tbl_settings", null, null, null, null, null, null);
        	cur.moveToPosition(0);
        	fl = cur.getFloat(1);
        	locko = cur.getString(3);
        	col_bk = cur.getString(6);
        	if(col_bk.equals("extra2")){
        		currtentColor = android.graphics.Color.parseColor(getText(R.color.notes_background).toString());
        	}else{
        		currtentColor = android.graphics.Color.parseColor(col_bk);
        	}
        	col_txt = cur.getString(7);
        	if(col_txt.equals("extra3")){
        		currtentColor_txt = android.graphics.Color.parseColor(getText(R.color.notes_text).toString());
        	}else{
        		currtentColor_txt = android.graphics.Color.parseColor(col_txt);
        	}
        	col_line = cur.getString(8);
        	if(col_line.equals("extra4")){
        		currtentColor_bar = android.graphics.Color.parseColor(getText(R.color.bar).toString());
        	}else{
        		currtentColor_bar = android.graphics.Color.parseColor(col_line);
        	}
        	cur.close();
        	mLayout.setBackgroundColor(currtentColor);
        	sView.setBackgroundColor(currtentColor);
        	mText.setTextColor(currtentColor_txt);
        	mText.setTextSize(fl);
        	
            mText.setText(getString(R.string.Touch_NFC_tag_to_scan));

            mTitle = (TextView) findViewById(R.id.title);
            mTagContent = (LinearLayout) findViewById(R.id.list);

            // Handles a launch that was itself a TECH_DISCOVERED tag intent; resolveIntent_TECH
            // ignores any other action.
            resolveIntent_TECH(getIntent());

            mAdapter = NfcAdapter.getDefaultAdapter(this);
            // Points back at this class with SINGLE_TOP, so a tag seen while this screen is on top
            // arrives through onNewIntent instead of starting a new instance.
            mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

            // This filter accepts NDEF_DISCOVERED for any MIME type; a MalformedMimeTypeException
            // is rethrown as a RuntimeException.
            IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        
            try {
                    ndef.addDataType("*/*");    /* Handles all MIME based dispatches. */
            }
            catch (IntentFilter.MalformedMimeTypeException e) {
                    throw new RuntimeException("fail", e);
            }
            mFilters = new IntentFilter[] {
                            ndef,
            };

            // A tech list that names only NfcF.
            mTechLists = new String[][] { new String[] { NfcF.class.getName() } };
            
            cancel = (Button) findViewById(R.id.button_cancel);
            cancel.setTextSize(fl);
            // Cancel returns to the caller with the text it was given, without tag data:
            // start_screen1 when nfc_from is "start_screen1", otherwise edit_screen with the
            // record fields and from "read". Any exception here, for example from absent extras,
            // falls back to start_screen.
            cancel.setOnClickListener(new View.OnClickListener() {
            	@Override
            	public void onClick(View v) {
            		try{
            			if(extras.getString("nfc_from").toString().equals("start_screen1")){
            				Intent ajjj = new Intent(ForegroundDispatch.this,
            						start_screen1.class);
            				ajjj.putExtra("nfc", extras.getString("nfc_text").toString());
            				ajjj.putExtra("record_number", extras.getString("record_number"));
            				// nfc_empty is forwarded only when the caller supplied it.
            				if(extras.getString("nfc_empty") != null){
            					ajjj.putExtra("nfc_empty", extras.getString("nfc_empty").toString());
            				}
            				if(widget_flag){
            					ajjj.putExtra("widget", extras.getString("widget"));
            				}
            				ForegroundDispatch.this.startActivity(ajjj);
            				ForegroundDispatch.this.finish();
            	        }else{
            	        	Intent i = new Intent(ForegroundDispatch.this,
            	        			edit_screen.class);
            	        	i.putExtra("record_number", extras.getString("record_number"));
        					i.putExtra("edit_text", extras.getString("nfc_text").toString());
        					i.putExtra("date_it", extras.getString("date_it"));
        					i.putExtra("stars_number", extras.getString("stars_number"));
        					i.putExtra("todo", extras.getString("todo"));
        					i.putExtra("from", "read");
        					if(widget_flag){
            					i.putExtra("widget", extras.getString("widget"));
            				}
        					ForegroundDispatch.this.startActivity(i);
        					ForegroundDispatch.this.finish();
            	        } 
            		}catch(Exception e){
            			Intent ajjj = new Intent(ForegroundDispatch.this, start_screen.class);
	    				startActivity(ajjj);
	    				finish();
            			e.printStackTrace();
            		}
            		
            		
            	}
            });            
            
    }
 
    
    /**
     * This acts on NDEF_DISCOVERED and on TAG_DISCOVERED, which foreground dispatch with null
     * filters sends, and ignores other actions. With no message extra it builds one empty
     * TNF_UNKNOWN record so buildTagViews still runs.
     */
    void resolveIntent(Intent intent) {

            String action = intent.getAction();
            if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action) || NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {

                    // Each Parcelable is cast to NdefMessage; with no message extra, the branch
                    // below builds one empty TNF_UNKNOWN record so buildTagViews still runs.
                    Parcelable[] msgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
                    NdefMessage[] msg;
                    if (msgs != null) {
                            msg = new NdefMessage[msgs.length];
                            for (int i = 0; i < msgs.length; i++) {
                                    msg[i] = (NdefMessage)msgs[i];
                            }
                    }
                    else {
                            byte[] empty = new byte[] {};
                            NdefRecord record = new NdefRecord(NdefRecord.TNF_UNKNOWN,empty, empty, empty);
                            NdefMessage message = new NdefMessage(new NdefRecord[] {
                                            record });
                            msg = new NdefMessage[] {
                                            message
                            };
                    }
                    // Setup the views
                    setTitle(R.string.title_scanned_tag);
                    buildTagViews(msg);
            }
    }
    
    /**
     * Works like resolveIntent, but only for ACTION_TECH_DISCOVERED; onCreate uses it for the
     * launching intent.
     */
    void resolveIntent_TECH(Intent intent) {

        String action = intent.getAction();
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {

                Parcelable[] msgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
                NdefMessage[] msg;
                if (msgs != null) {
                        msg = new NdefMessage[msgs.length];
                        for (int i = 0; i < msgs.length; i++) {
                                msg[i] = (NdefMessage)msgs[i];
                        }
                }
                else {
                        byte[] empty = new byte[] {};
                        NdefRecord record = new NdefRecord(NdefRecord.TNF_UNKNOWN,empty, empty, empty);
                        NdefMessage message = new NdefMessage(new NdefRecord[] {
                                        record });
                        msg = new NdefMessage[] {
                                        message
                        };
                }
                // Setup the views
                setTitle(R.string.title_scanned_tag);
                buildTagViews(msg);
        }
}

    /**
     * Returns early on a null or empty array; otherwise only msgs[0] is parsed.
     */
    void buildTagViews(NdefMessage[] msgs) {
        if (msgs == null || msgs.length == 0) return;

        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout content = mTagContent;
        // Clearing the list first makes child 0 the view of the first record, which is what thn
        // reads.
        content.removeAllViews();

        // Parse the first message in the list
        // Build views for all of the sub records
        List<ParsedNdefRecord> records = NdefMessageParser.parse(msgs[0]);
        final int size = records.size();
        // Each target screen below finishes this one, so the first record that opens one ends the loop.
        for (int i = 0; i < size && !isFinishing(); i++) {
            ParsedNdefRecord record = records.get(i);
            content.addView(record.getView(this, inflater, content, i));
            // Relies on the first record's view being a TextView; its text becomes the tag text
            // that is forwarded.
            final TextView thn = (TextView) mTagContent.getChildAt(0);
            
            // With a record_number, the tag text is appended to the caller's text, e.g. "abc"
            // becomes "abc\n" + nfc_tag label + " " + tag text + "\n", and sent back to the screen
            // named by nfc_from.
            if(extras.getString("record_number") != null){
            	if(extras.getString("nfc_from").toString().equals("start_screen1")){
            		Intent jjj = new Intent(ForegroundDispatch.this,
    						start_screen1.class);
            		
            		jjj.putExtra("nfc",  extras.getString("nfc_text").toString()+"\n"+getString(R.string.nfc_tag) + " " + thn.getText().toString()+"\n");
    				jjj.putExtra("record_number", extras.getString("record_number"));
    				if(widget_flag){
    					jjj.putExtra("widget", extras.getString("widget"));
    				}
    				startActivity(jjj);
    				finish();
            	}
            	// This is a separate if, so an nfc_from other than these two values opens nothing
            	// and the loop goes on to the next record.
            	if(extras.getString("nfc_from").toString().equals("edit_screen")){
            		Intent ii = new Intent(ForegroundDispatch.this,
            				edit_screen.class);
					ii.putExtra("record_number", extras.getString("record_number"));
					ii.putExtra("edit_text", extras.getString("nfc_text").toString()+"\n"+getString(R.string.nfc_tag) + " " + thn.getText().toString()+"\n");
					ii.putExtra("date_it", extras.getString("date_it"));
					ii.putExtra("stars_number", extras.getString("stars_number"));
					ii.putExtra("todo", extras.getString("todo"));
					ii.putExtra("from", "read");
					if(widget_flag){
						ii.putExtra("widget", extras.getString("widget"));
					}
					startActivity(ii);
					finish();
            	}
            }else{
            	// Without a record_number, start_screen gets only the tag line, built from the
            	// nfc_tag label, a space, the tag text and a newline.
            	Intent j = new Intent(ForegroundDispatch.this,
						start_screen.class);
        		
        		j.putExtra("nfc",  getString(R.string.nfc_tag) + " " + thn.getText().toString()+"\n");
				startActivity(j);
				finish();
            }

            // A divider is inflated after each record's view.
            inflater.inflate(R.layout.tag_divider, content, true);
        }
    }

    
    @Override
    public void onResume() {
            super.onResume();
            
            try{
            	// getDefaultAdapter returns null on a device without NFC, so the call throws and
            	// the catch shows the not-available message.
            	if (mAdapter.isEnabled()){
            		// Null filters and tech lists act as a wildcard, so every tag comes to this
            		// activity as TAG_DISCOVERED while it is resumed.
            		mAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);
                }else{
                	mText.setText(getText(R.string.NFC_disabled_on_phone));
                }
            }catch(Exception e){
            	mText.setText(getText(R.string.NFC_not_available__on_phone));
            }
            
    }


    @Override
    public void onNewIntent(Intent intent) {
            // setIntent makes getIntent() return this tag intent from now on.
            setIntent(intent);
            resolveIntent(intent);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // With the lock on, leaving this screen ends it with RESULT_CANCELED.
        if(locko.equals("locked")){
        	Intent returnIntent = new Intent();
            setResult(RESULT_CANCELED, returnIntent);
            finish();
        }
        
        // If the screen is off and the lock is set, the screen is also ended with RESULT_CANCELED.
        PowerManager powerManager =   (PowerManager) getSystemService(POWER_SERVICE);
        boolean isScreenOn = powerManager.isScreenOn();
        
        if(!isScreenOn){
        	if(locko.equals("locked")){
	        	Intent returnIntent = new Intent();
				setResult(RESULT_CANCELED, returnIntent);
				finish();
			}	
        }
        
        try{
            // Any exception from disabling dispatch is ignored, for example when mAdapter is null.
            mAdapter.disableForegroundDispatch(this);
        }catch(Exception e){
        	
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets RESULT_OK, finishes and consumes the key; every other key goes to the default
        // handling.
        boolean consumed = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	Intent returnIntent = new Intent();
            setResult(RESULT_OK, returnIntent);
            finish();
            consumed = true;
            break;
       
        }
        
        if (consumed) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    

}
