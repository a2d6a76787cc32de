/*
 * Signs into a Google account, lets the user pick a spreadsheet and then a worksheet, and imports
 * each worksheet row as a note in tbl_main. A button click starts a background thread that runs
 * checkConn, which fetches the spreadsheet list and checks the login, then posts to
 * mHandler_connect on the main thread. That handler saves or clears the stored credentials and
 * opens the spreadsheet dialog. Its Select button loads worksheets and opens a second dialog,
 * whose Select button starts another thread that inserts the rows and reports through
 * mHandler_send. The steps share state through fields rather than message contents, so handel must
 * have created both handlers before any click.
 */
package com.belronor.jnmdemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.ads.AdView;
import com.pras.SpreadSheet;
import com.pras.SpreadSheetFactory;
import com.pras.WorkSheet;
import com.pras.WorkSheetCell;
import com.pras.WorkSheetRow;
import com.pras.conn.HttpConHandler;
import com.pras.conn.Response;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

public class gdocs_import extends Activity {
    /**
     * Bar-colored drawable, tinted with MULTIPLY, used as the background of lin_imp.
     */
    private Drawable line_shape;
    private int currtentColor_txt;
	private int currtentColor_bar;
	private String col_bk;
	private String col_line;
	private String col_txt;
	private LinearLayout opt_lin0;	
	private TextView txt0,txt1,txt2,txt3,connection_text;
	private EditText user_it,pw_it1;
	private Button get_gdocs;
	private CheckBox c1;
	private ScrollView sw;
	private float fl5;
	private SQLiteDatabase db;
	private SpreadSheetFactory spf;
	private ArrayList<SpreadSheet> spreadSheets;
	private ArrayList<WorkSheet> wks;
	private ArrayList<WorkSheetRow> rows;
	/**
	 * Either the default "extra6", which has no separator, or user name plus the separator plus
	 * password; it is saved to column txt7 of tbl_settings1 row 1.
	 */
	private String auth="extra6";
	/**
	 * Result of splitting auth: index 0 is the user name, index 1 the password.
	 */
	private String[] start=new String[2];
	/**
	 * True when credentials should be saved; checkConn and mHandler_connect both read it.
	 */
	private boolean store=false;
	private String[] column,spred,work;
	private int added=0;
	private LinearLayout bk_ad;
	private AdView adView;
	private ProgressDialog dialog;
	private ProgressDialog dialog1;
	private AlertDialog.Builder builder;
	/**
	 * spread_int and work_int track the highlighted choice in each dialog and are reset to 0
	 * before it opens, to match the preselected item.
	 */
	private int spread_int,work_int,currtentColor;
	/**
	 * checkConn's return value, or "ok" on a successful login.
	 */
	private String checkConn_text="none";
	private String responses="none";
	/**
	 * Stays "none" unless checkConn caught an exception; any other value replaces checkConn_text
	 * in the handler's output.
	 */
	private String connection_text1="none";
	/**
	 * Import summary shown by mHandler_send.
	 */
	private String connection_text2="none";
	private Handler mHandler_connect,mHandler_send;
	

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.import_gdocs);
		this.setTitle(getText(R.string.Import_notes_from_Google_Drive_spreadsheet).toString()+" - "+getText(R.string.app_name).toString());
		dialog = new ProgressDialog(this);
		dialog1 = new ProgressDialog(this);
		// Lifts StrictMode thread checks on releases after Gingerbread, so network calls made on
		// the main thread do not raise an exception.
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD){
			StrictMode.ThreadPolicy policy=new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
			}
		db=openOrCreateDatabase("jnmd.db",SQLiteDatabase.CREATE_IF_NECESSARY,null);
		// Only the first settings row is used: column 1 is the text size and columns 6 to 8 are
		// colors. A value "extra2", "extra3" or "extra4" means use the app's color resource; for
		// example, col_bk "extra2" gives notes_background.
		Cursor cur5=db.query("tbl_settings",null,null,null,null,null,null);
		cur5.moveToPosition(0);
		fl5=cur5.getFloat(1);
		col_bk=cur5.getString(6);if(col_bk.equals("extra2")){currtentColor=Color.parseColor(getText(R.color.notes_background).toString());}else{currtentColor=Color.parseColor(col_bk);}
		col_txt=cur5.getString(7);if(col_txt.equals("extra3")){currtentColor_txt=Color.parseColor(getText(R.color.notes_text).toString());}else{currtentColor_txt=Color.parseColor(col_txt);}
		col_line=cur5.getString(8);if(col_line.equals("extra4")){currtentColor_bar=Color.parseColor(getText(R.color.bar).toString());}else{currtentColor_bar=Color.parseColor(col_line);}
		cur5.close();
		Cursor cur51=db.query("tbl_settings1",null,null,null,null,null,null);
		cur51.moveToPosition(0);
		// Column 7 holds the saved credentials; a non-null column 11 stops and hides the ad
		// banner.
		if(!cur51.isNull(7)){auth=cur51.getString(7);}
		if(!cur51.isNull(11)){adView=(AdView)findViewById(R.id.adView);adView.stopLoading();bk_ad=(LinearLayout)findViewById(R.id.bk_ad);bk_ad.setVisibility(View.GONE);}
		cur51.close();		
		//*****************************background color
		sw=(ScrollView)findViewById(R.id.sw_imp);sw.setBackgroundColor(currtentColor);
		//*****************************bar color
		line_shape=getResources().getDrawable(R.drawable.line_shape);line_shape.setColorFilter(currtentColor_bar,PorterDuff.Mode.MULTIPLY);
		opt_lin0=(LinearLayout)findViewById(R.id.lin_imp);opt_lin0.setBackgroundDrawable(line_shape);
		//*****************************user+password+connection text
		connection_text=(TextView)findViewById(R.id.connection_text_imp);connection_text.setTextSize(fl5);connection_text.setTextColor(currtentColor_txt);
		user_it=(EditText)findViewById(R.id.user_gdocs_imp);pw_it1=(EditText)findViewById(R.id.pw_gdocs_imp);user_it.setText("");user_it.setTextSize(fl5);pw_it1.setText("");pw_it1.setTextSize(fl5);
		txt0=(TextView)findViewById(R.id.txt0_imp);txt0.setTextSize(fl5);txt0.setTextColor(currtentColor_txt);
		txt2=(TextView)findViewById(R.id.txt2_imp);txt2.setTextSize(fl5);txt2.setTextColor(currtentColor_txt);
		txt3=(TextView)findViewById(R.id.txt3_imp);txt3.setTextSize(fl5);txt3.setTextColor(currtentColor_txt);
		txt1=(TextView)findViewById(R.id.txt1_imp);txt1.setTextSize(fl5);txt1.setTextColor(currtentColor_txt);
		c1=(CheckBox)findViewById(R.id.check_pw_imp);c1.setTextSize(fl5);try{c1.setTextColor(currtentColor_txt);}catch(Exception e){e.printStackTrace();}
		// Stored credentials refill both fields; for example, "userNAbqnm1987secret" splits into
		// "user" and "secret", and the box starts checked.
		if(!auth.contains("NAbqnm1987")){c1.setChecked(false);}else{Pattern s=Pattern.compile("NAbqnm1987");start=s.split(auth);user_it.setText(start[0]);pw_it1.setText(start[1]);c1.setChecked(true);store=true;}
		c1.setOnClickListener(new View.OnClickListener(){	
		@Override
			public void onClick(View arg0){
				// Saving is enabled only when the box is checked and both fields are filled. Any
				// other click resets the stored credentials to "extra6" right away.
				if(c1.isChecked()&&!user_it.getText().toString().equals("")&&!pw_it1.getText().toString().equals("")){
					store=true;
				}else{
					ContentValues updateCountry1=new ContentValues();updateCountry1.put("txt7","extra6");db.update("tbl_settings1",updateCountry1,"_id=?",new String[]{"1"});
					store=false;
					}
				}
			});
		//*****************************button,alert
		builder=new AlertDialog.Builder(this);
		get_gdocs=(Button)findViewById(R.id.put_gdocs_imp);get_gdocs.setTextSize(fl5);
		get_gdocs.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
					dialog.setMessage(getText(R.string.Please_wait).toString());
					dialog.setIndeterminate(true);
					dialog.show();
					// Resets the status fields before checkConn runs, so the handler never sees an
					// earlier attempt's error, then posts the result and closes the wait dialog.
					new Thread(new Runnable(){public void run(){
					checkConn_text="none";connection_text1="none";checkConn_text=checkConn();Message mesg2=new Message();mesg2.obj=checkConn_text;mHandler_connect.sendMessage(mesg2);dialog.cancel();}}).start();
			}
		});
		// Must run before the button can fire, because the worker thread posts to
		// mHandler_connect.
		handel();
		}
	/**
	 * Drops any earlier factory, builds a new one from the typed credentials and fetches the
	 * spreadsheet list. It then posts a ClientLogin form to verify the login and returns "ok" or a
	 * message.
	 */
	public String checkConn(){
		if(spf!=null){spf.flushMe();}
		// auth is only rebuilt in memory here; mHandler_connect writes it to the database once the
		// login returns "ok".
		if(store){if(!user_it.getText().toString().equals("")&&!pw_it1.getText().toString().equals("")){auth=user_it.getText().toString()+"NAbqnm1987"+pw_it1.getText().toString();}}
		try{
			spf=SpreadSheetFactory.getInstance(user_it.getText().toString(),pw_it1.getText().toString());
			// The list is fetched before the login check, but the handler only uses it when the
			// result is "ok".
			spreadSheets=spf.getSpreadSheet(null,false);
			try{
				String DOCUMENT_LIST_API_SERVICE_NAME="writely";
				String GOOGLE_CLIENT_LOGIN_URL="https://www.google.com/accounts/ClientLogin";
				// Both values are URL-encoded so that characters such as & or + in them cannot
				// split the form body.
				String postData="accountType=GOOGLE&Email="+URLEncoder.encode(user_it.getText().toString(),"UTF-8")+"&Passwd="+URLEncoder.encode(pw_it1.getText().toString(),"UTF-8")+"&service="+DOCUMENT_LIST_API_SERVICE_NAME+"&source=test-app-log";
				HttpConHandler connObj=new HttpConHandler();
				Response res=connObj.doConnect(GOOGLE_CLIENT_LOGIN_URL,162,null,postData);
				if(res.isError()){
					// Any error message without "OK" in it is replaced by the localized
					// login-incorrect text.
					responses=res.getResponseMessage().toUpperCase();if(!responses.contains("OK")){responses=getText(R.string.Login_incorrect_check_user_name_and_password).toString();}
				}else{
					responses="ok";
				}
			}catch(Exception e){connection_text1=getText(R.string.No_connection_to_Google_server).toString();}
		}catch(Exception e){connection_text1=getText(R.string.Login_incorrect_check_user_name_and_password).toString();}
		return responses;
		}
	@Override
        public boolean onKeyDown(int keyCode, KeyEvent event){
            boolean handled;
                // Back flushes the factory before finishing; other keys keep the default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK){
                    if(spf!=null){spf.flushMe();}
                    finish();
                    handled = true;
                    }else{
                    handled = super.onKeyDown(keyCode, event);
                    }
                return handled;
        }
        private void handel(){
		// Created on the main thread in onCreate, so it can change views and show dialogs.
		mHandler_connect=new Handler(){
   public void handleMessage(Message mesg){
	   if(connection_text1.equals("none")){
		   if(!checkConn_text.equals("ok")){
		   connection_text.setText(checkConn_text);
		   }else{
			   // Credentials are persisted only after a successful login, and otherwise reset to
			   // "extra6".
			   if(store){
					ContentValues updateCountry1=new ContentValues();updateCountry1.put("txt7",auth);db.update("tbl_settings1",updateCountry1,"_id=?",new String[]{"1"});
				}else{
					ContentValues updateCountry1=new ContentValues();updateCountry1.put("txt7","extra6");db.update("tbl_settings1",updateCountry1,"_id=?",new String[]{"1"});
				}
			   if(spreadSheets!=null){	
				   if(spreadSheets.size()!=0){
					   // Titles stay in list order, so the chosen index maps straight back into
					   // spreadSheets.
					   spred=new String[spreadSheets.size()];
					   for(int jj=0;jj<spreadSheets.size();jj++){
						   spred[jj]=spreadSheets.get(jj).getTitle();
					   }
					   builder.setTitle(R.string.Select_spreadsheet);
					   // The same builder is reused: this click replaces its title, button and
					   // items for the worksheet dialog, and each create() uses the settings
					   // current at that moment.
					   builder.setPositiveButton(R.string.Select, new DialogInterface.OnClickListener(){public void onClick(DialogInterface dialog,int whichButton){
						   final SpreadSheet sp=spreadSheets.get(spread_int);
						   // Worksheets are fetched inside the click, on the main thread.
						   wks=sp.getWorkSheet(null,false);
						   if(wks!=null){
							   if(wks.size()!=0){
								   work=new String[wks.size()];
								   for(int jjj=0;jjj<wks.size();jjj++){
									   work[jjj]=wks.get(jjj).getTitle();
								   }
								   builder.setTitle(R.string.Select_worksheet);
								   builder.setPositiveButton(R.string.Select, new DialogInterface.OnClickListener(){public void onClick(DialogInterface dialog,int whichButton){
									   dialog1.setMessage(getText(R.string.Please_wait).toString());
														dialog1.setIndeterminate(true);
														dialog1.show();
														new Thread(new Runnable(){public void run(){
														WorkSheet wk=wks.get(work_int);
														// Rows are fetched on the worker thread, and rows,
														// added and connection_text2 are set from there.
														rows=wk.getData(false,false,null,null);
														if(rows!=null){
															if(rows.size()!=0){
																added=0;
																// One time is captured per import: a display form
																// and a yyyyMMdd form, shared by every inserted
																// note.
																SimpleDateFormat formatter1=new SimpleDateFormat("yyyy, MMM dd, h:mm a");Date day=new Date();
																String compare_date=formatter1.format(day);
																SimpleDateFormat formatter_raw=new SimpleDateFormat("yyyyMMdd");String timestamp_raw=formatter_raw.format(day);
																// Rows and cells are both walked from last to first,
																// and each cell gets a "<p>" prefix. Cells "A","B"
																// give "<p>B<p>A", whose plain_text comes from
																// Html.fromHtml.
																for(int ixk=rows.size()-1;ixk>=0;ixk--){
																	WorkSheetRow r=rows.get(ixk);
																	ArrayList<WorkSheetCell> cls=r.getCells();
																	String row_string="";
																	for(int ws=cls.size()-1;ws>=0;ws--){
																		WorkSheetCell c=cls.get(ws);
																		row_string=row_string+"<p>"+c.getValue();
																	}
																ContentValues values1=new ContentValues();
																// Columns other than the note text and times get
																// fixed defaults, such as num_stars "5".
																values1.put("country_name",row_string);values1.put("plain_text",Html.fromHtml(row_string).toString());values1.put("num_stars","5");values1.put("timestamp",compare_date);
																values1.put("todo","none");values1.put("extra1","nnn");values1.put("extra2","extra2");values1.put("extra3","extra3");values1.put("extra4",String.valueOf(System.currentTimeMillis()));values1.put("picture","none");values1.put("video","none");values1.put("audio","none");values1.put("files","none");values1.put("timestamp_raw",timestamp_raw);values1.put("unixtime",System.currentTimeMillis());
																db.insert("tbl_main",null,values1);
																added=added+1;															
																}
																// A row count beyond the returned rows plus one
																// reports a stop. For example, 10 rows returned with
																// a count of 15 gives 15 > 11, reported as position
																// 12.
																if(wk.getRowCount()>rows.size()+1){
																	connection_text2=getText(R.string.Added_)+" "+added+" "+getText(R.string.notes)+"\n"+getText(R.string.Stopped_by_empty_row_at_position)+" "+Integer.toString(rows.size()+2);
																}else{
																	connection_text2=getText(R.string.Added_)+" "+added+" "+getText(R.string.notes);
																}	
																// The success path sends its own message and
																// returns, so the send at the tail runs only for the
																// "No column found" cases.
																spf.flushMe();Message mesg2=new Message();mesg2.obj=connection_text2;mHandler_send.sendMessage(mesg2);dialog1.cancel();return;
																}else{
																connection_text2=getText(R.string.No_column_found).toString();
																}}else{
																connection_text2=getText(R.string.No_column_found).toString();
																}
																Message mesg2=new Message();mesg2.obj=connection_text2;mHandler_send.sendMessage(mesg2);dialog1.cancel();}}).start();
													}});					   
								// Choosing an item only records its index; the import reads
								// work_int when Select is pressed.
								work_int=0;builder.setSingleChoiceItems(work,0, new DialogInterface.OnClickListener(){public void onClick(DialogInterface dialog,int which){work_int=which;}});
								builder.create().show();
								   }else{
										// Reached when the chosen spreadsheet returns an empty
										// worksheet list; a null list goes to the branch below.
										connection_text.setText(getText(R.string.No_worksheet_found).toString());			
								   }
								}else{
									connection_text.setText(getText(R.string.No_worksheet_found).toString());			
								}}});
					   // Preselects the first spreadsheet, with spread_int matching it.
					   spread_int=0;builder.setSingleChoiceItems(spred,0, new DialogInterface.OnClickListener(){public void onClick(DialogInterface dialog,int which){spread_int=which;}});
					   builder.create().show();
				   }else{
					   connection_text.setText(getText(R.string.No_spreadsheet_found).toString());	
					   // The factory is flushed when there is nothing to import.
					   spf.flushMe();
				   }
			   }else{
				   connection_text.setText(getText(R.string.No_spreadsheet_found).toString());	
				   spf.flushMe();
			   }
			   }
		   }else{
			   // An exception caught in checkConn shows its message instead of the login result.
			   connection_text.setText(connection_text1);
		   }
	   }
};
		mHandler_send=new Handler(){
		   public void handleMessage(Message mesg){
			   	// The text is read from the connection_text2 field; mesg.obj carries the same
			   	// string but is not used.
			   	connection_text.setText(connection_text2);
			   	}
		};
		}
}
