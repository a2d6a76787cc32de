package com.belronor.jnmdemo;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.google.ads.AdView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Most per-row state lives in fields that onCreate sets and ShowViewBinder reads: colors, font
 * size, time format and search term. The view fields such as tt or iv0 only hold whichever view
 * was bound last.
 */
public class search extends ListActivity { 
	private Cursor cur11;
	private SimpleCursorAdapter adapter1;
	private TextView tt;
	private TextView t;
	private TextView ttt;
	private TextView ttc;
	private ImageView iv0;
	private ImageView iv1;
	private ImageView iv2;
	private ImageView iv3;
	private ImageView iv4;
	private ImageView todo_icon;
	private TextView no_notes;
	private SQLiteDatabase db;
	private LinearLayout bk_mlayout;
	private FrameLayout list_bkcat1;
	private LinearLayout mlayout;
	private LinearLayout opt_lin1;
	private ListView lv;
	private RatingBar rb;
	private Resources res;	
	/**
	 * Text size for every row and for the empty-state views, read from column 1 of the first
	 * tbl_settings row.
	 */
	private Float fl5;
	private String col_bk = "#EAF8F8";
	private String col_txt = "#29331A";
	private String col_line = "#95DB82";
	private int currtentColor = 0xFFEAF8F8; // background
	private int currtentColor_bar = 0xFF95DB82; // bar		
	private int currtentColor_txt = 0xFF29331A; // text color
	private Drawable line_shape;
	private String delete_it;
	private ImageView rem_icon;
	private MenuItem export_selection;
	private AdView adView;
	private LinearLayout bk_ad;
	private String col_highlight;
	private int currtentColor_high;
	/**
	 * clean is the search term with single quotes doubled so it can sit inside a quoted SQL
	 * literal. clean1 is the raw term; an empty clean1 turns highlighting off in the binder.
	 */
	private String clean;
	private String clean1 = "";
	private Button add_note;
	/**
	 * "pm" selects 12-hour output in the date column; any other value selects 24-hour output.
	 */
	private String pm = "pm";
	/**
	 * Read first in onCreate, because notes(), the add button and the export menu item all take
	 * their filters from it.
	 */
	private Bundle extras;	
	String[] mFiles = null;
	String[] mFiles1 = null;
	/**
	 * The order of steps matters. Colors, size and time format are loaded first, then the cursor
	 * is built, then the adapter is attached. The adapter binds rows right away, using whatever
	 * those fields hold.
	 */
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extras = getIntent().getExtras();
        setContentView(R.layout.main);
        lv = (ListView) findViewById(android.R.id.list);
        lv.setDividerHeight(0);
    	setTitle(getText(R.string.search_results).toString() + " - " + getText(R.string.app_name).toString());
       	db = openOrCreateDatabase("jnmd.db", SQLiteDatabase.CREATE_IF_NECESSARY,null);
    	// Only the first settings row is used, and its columns are read by position: 1 is the text
    	// size, 6 the background, 7 the text color, 8 the bar color and 10 the highlight color.
    	Cursor cur5 = db.query("tbl_settings", null, null, null, null, null,
				null); 
		cur5.moveToPosition(0);
		fl5 = cur5.getFloat(1);
		col_bk = cur5.getString(6);
		// A stored value equal to the marker string selects the theme color resource; anything
		// else must be a color string that Color.parseColor accepts.
		if (col_bk.equals("extra2"))
		{
			currtentColor = Color.parseColor(getText(R.color.notes_background).toString());
		}
		else
		{
        currtentColor = Color.parseColor(col_bk); // bk
		}
		col_txt = cur5.getString(7);
		if (col_txt.equals("extra3"))
		{
			currtentColor_txt = Color.parseColor(getText(R.color.notes_text).toString());
		}
		else
		{
        currtentColor_txt = Color.parseColor(col_txt);
		}
		col_line = cur5.getString(8);
		if (col_line.equals("extra4"))
		{
			currtentColor_bar = Color.parseColor(getText(R.color.bar).toString());
		}
		else
		{
        currtentColor_bar = Color.parseColor(col_line);
		}
		
		col_highlight = cur5.getString(10);
		if (col_highlight.equals("extra6"))
		{
			currtentColor_high = Color.parseColor(getText(R.color.highlight).toString());
		}
		else
		{
			// Only the highlight color is guarded. If the stored value can't be parsed, the catch
			// writes "#FFFF00" into column extra6 of row _id 1 so the next launch parses cleanly,
			// and this run uses the resource color.
			try
			{
        currtentColor_high = Color.parseColor(col_highlight);
			}
			catch (Exception e) {
        e.printStackTrace();
        ContentValues updatecat = new ContentValues();
        updatecat.put("extra6", "#FFFF00");
        db.update("tbl_settings", updatecat,
				"_id=?", new String[] { "1"});		
        currtentColor_high = Color.parseColor(getText(R.color.highlight).toString());
			}
		}		
		cur5.close();		
		
			// With no tbl_settings1 row, the time format follows the device language: any language
			// code containing "en" gets 12-hour, anything else "24". With a row, column 9 holds
			// the format when it is not null.
			Cursor cur_s1 = db.query("tbl_settings1", null, null, null, null, null, null); 
		    cur_s1.moveToPosition(0);
			if (cur_s1.getCount() == 0)
			{
				if (Locale.getDefault().getLanguage().contains("en"))
				{
					pm = "pm";
				}
				else
				{
					pm = "24";
				}
			}
			else
		    {	
				if (!cur_s1.isNull(9))
        		{
        			pm = cur_s1.getString(9);
        		}
			 // A non-null column 11 stops the ad view loading and hides its container entirely.
			 if (!cur_s1.isNull(11))
	                {
				adView = (AdView) findViewById(R.id.adView);
			       adView.stopLoading();
				       
			       // hide the ad
				       bk_ad = (LinearLayout) findViewById(R.id.bk_ad);
        			bk_ad.setVisibility(View.GONE);
	                } 
		    }
			cur_s1.close();
		
		list_bkcat1 = (FrameLayout) findViewById(R.id.list_bkcat1);
		list_bkcat1.setVisibility(View.GONE);
		res = getResources();
		// The bar drawable is tinted once with MULTIPLY, and this single Drawable object then
		// becomes the background of every row's journal_lin1 view.
		line_shape = res.getDrawable(R.drawable.line_shape);	
		line_shape.setColorFilter(currtentColor_bar, PorterDuff.Mode.MULTIPLY);
		
    	bk_mlayout = (LinearLayout) findViewById(R.id.bk_bk);
		bk_mlayout.setBackgroundColor(currtentColor);
    	
		// The empty-state text and add button start visible; both are hidden further down once the
		// cursor turns out to have rows.
		no_notes = (TextView) findViewById(R.id.no_notes); 
		
		no_notes.setTextColor(currtentColor_txt);
    	no_notes.setTextSize(fl5);
		no_notes.setVisibility(View.VISIBLE);

		add_note = (Button) findViewById(R.id.add_note);
    	add_note.setVisibility(View.VISIBLE);
    	add_note.setTextSize(fl5);
    	add_note.setText(getText(R.string.Add_Note)
				.toString());
		// Starts start_screen1 with the search start date and check_it from this screen's extras,
		// then finishes so this results screen is not kept behind it.
		add_note.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				
			Intent ii = new Intent(search.this,start_screen1.class);
			ii.putExtra("date_search_from", extras.getString("date_search_from"));
			ii.putExtra("check_it", extras.getString("check_it"));
			startActivity(ii);
			finish();
			}
		});		
		
    	 // notes() also sets clean1, which the binder needs for highlighting, so it must run
    	 // before the adapter is attached.
    	 cur11 = notes(db);
    	 
     		// Lets the activity deactivate and requery the cursor with its own lifecycle; the
     		// delete dialog iterates this same cursor.
     		startManagingCursor(cur11);
     		if (cur11.getCount() != 0) {
        no_notes.setVisibility(View.GONE);
        add_note.setVisibility(View.GONE);
      		}    			
     		// Columns and views pair by position, but ShowViewBinder ignores the column index it
     		// receives and reads fixed cursor positions. Each name here only has to exist in the
     		// query result, since SimpleCursorAdapter looks each one up. "extra1" is listed three
     		// times so the three layout views also reach the binder.
     		String [] from1 = {"timestamp", "country_name", "_id", "num_stars", "picture", "video",
     				"audio", "files", "todo", "extra2", "extra3",
     				"extra1", "extra1", "extra1" };
     		int [] to1={R.id.text0, R.id.text1, R.id.text2, R.id.RatingBar01, R.id.cat1,
     				R.id.img_picture, R.id.img_video, R.id.img_audio,R.id.img_files, R.id.img_todo, R.id.img_rem, 
     				R.id.img_spen, R.id.journal_bk, R.id.journal_lin1};
     		adapter1 = new SimpleCursorAdapter(this, R.layout.list_items_journal, cur11, from1, to1);
     		// here we embed the ViewBinder
    		adapter1.setViewBinder(new ShowViewBinder());
     		setListAdapter(adapter1);
     		ListView lv1 = getListView();
     		// Reads the note id and date back from the row's text views and the star count from
     		// the rating bar, where the binder set it from column 4. The note is then queried
     		// again by id so its column 3 can be passed as keyName1.
     		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
     			@Override
     			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
     			String d = ((TextView) view.findViewById(R.id.text0)).getText().toString();
     			String p = ((TextView) view.findViewById(R.id.text2)).getText().toString();
     			Integer r = ((RatingBar) view.findViewById(R.id.RatingBar01)).getNumStars();
     			Intent myIntent1= new Intent(view.getContext(), read_note.class);  
     			myIntent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
     			myIntent1.putExtra("record_number", p);
     			myIntent1.putExtra("date_it", d); 				
 				myIntent1.putExtra("stars_number", r.toString());
 				// keyName
 				Cursor cur6 = db.query("tbl_main",
 						null, "_id =  '"
 								+ p + "'", null, null,
 						null, null);
 				cur6.moveToPosition(0);
 				String s = cur6.getString(3);
 				myIntent1.putExtra("keyName1", s);
 				// The raw, unescaped term is passed on so the reader can highlight the same text.
 				myIntent1.putExtra("highlight", clean1);
     			startActivity(myIntent1);
     			}
     		});        
}
	
	// the notes the list shows; the other list screens override it
	protected Cursor notes(SQLiteDatabase db) {
		// The term is escaped for the country_name match; the plain_text match escapes the
		// HTML-decoded form of the raw term instead.
		clean = extras.getString("search_it1").replace("'", "''");  
		clean1 = extras.getString("search_it1"); 
    	 Cursor cur = db.query("tbl_main", 
     						null, "(timestamp_raw >= " + Integer.parseInt(extras.getString("date_search_from")) + " AND timestamp_raw <= " + Integer.parseInt(extras.getString("date_search_to")) +
     								") AND country_name LIKE '%" + clean + "%' AND (plain_text IS NULL OR plain_text LIKE '%" + Html.fromHtml(clean1).toString().replace("'", "''") + "%')" + extras.getString("todo")+  extras.getString("stars_it") 
     								+ extras.getString("cat_it") , null, null, null,
     								 "timestamp_raw DESC, " + "unixtime DESC");
    	 
    	 
    	 // The logged condition leaves out the plain_text part and wraps clean in Html.fromHtml,
    	 // so it is not the exact text sent to the database.
    	 Log.w("querrrrrrrry:" ,
    			 "(timestamp_raw >= " + Integer.parseInt(extras.getString("date_search_from")) + " AND timestamp_raw <= " + Integer.parseInt(extras.getString("date_search_to")) +
 						") AND country_name LIKE '%" + Html.fromHtml(clean) + "%'"+  extras.getString("todo")+  extras.getString("stars_it") 
 						+ extras.getString("cat_it")
 						);
    	 return cur;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menu_search_results, menu);
	    export_selection = menu.findItem(R.id.export_selection);
	    // KitKat and later show a title that includes printing; older releases show the plain PDF
	    // title.
	    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
    	
	    	export_selection.setTitle(R.string.Export_PDF_Print); 
        }
	    else
	    {
	    	export_selection.setTitle(R.string.Export_PDF); 
	    }
	    // the lists built on this screen (DBAdapterTest, Todo, tablet) have no search extras to export
	    export_selection.setVisible(getClass() == search.class);
	    return true;
	} 
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Most cases open another screen with FLAG_ACTIVITY_CLEAR_TOP, which reuses an existing
	    // instance of that screen and removes the activities above it. Options is the only case
	    // that also finishes this screen.
	    switch (item.getItemId()) {
	    case R.id.calendar_view:
	    	Intent kk1 = new Intent(this,CalendarActivity.class);
			kk1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			kk1.putExtra("blank", "blank");
			startActivity(kk1);
		        break;
	    case R.id.tablet:
	    	Intent jj1j = new Intent(this,tablet.class);
			jj1j.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			jj1j.putExtra("blank", "blank");
			startActivity(jj1j); 
	            break;
	    case R.id.journal:
	    	Intent j = new Intent(this,DBAdapterTest.class);
			j.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			j.putExtra("blank", "blank");
			startActivity(j); 
		        break;
	    case R.id.start_screen:
	    	Intent ii = new Intent(this,start_screen1.class);
			ii.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(ii);
	            break;
	    case R.id.Options:
	    	Intent kk= new Intent(this,options.class);
			
			startActivity(kk);
			finish();
	            break;
	        
	    case R.id.todo_go:
	    	Intent j1 = new Intent(this,Todo.class);
			j1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			j1.putExtra("blank", "blank");
			startActivity(j1);
		        break;	

		        case R.id.export_selection:
		    	    // PDF export
		        	Intent jzj = new Intent(this,WorkSheetSample.class);
		    		jzj.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    		if (extras.getString("search_it") != null)
		    		{
		    		jzj.putExtra("search_it", extras.getString("search_it"));
		    		}
		    		if (extras.getString("cat_it") != null)
		    		{
		    		jzj.putExtra("cat_it", extras.getString("cat_it"));
		    		}
		    		if (extras.getString("check_it") != null)
		    		{
		    		jzj.putExtra("check_it", extras.getString("check_it"));
		    		}
		    		if (extras.getString("date_search_from") != null)
		    		{
		    		jzj.putExtra("date_search_from", extras.getString("date_search_from"));
		    		}
		    		if (extras.getString("date_search_to") != null)
		    		{	
		    		jzj.putExtra("date_search_to", extras.getString("date_search_to"));
		    		}
		    		if (extras.getString("search_it1") != null)
		    		{
		    		jzj.putExtra("search_it1", extras.getString("search_it1"));
		    		}
		    		if (extras.getString("stars_it") != null)
		    		{
		    		jzj.putExtra("stars_it", extras.getString("stars_it"));
		    		}
		    		if (extras.getString("todo") != null)
		    		{
		    		jzj.putExtra("todo", extras.getString("todo"));
		    		}
		    		startActivity(jzj); 
		    	        break;	        
	    case R.id.delete_selection:

    	// delete selection
	    	DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        	cur11.moveToFirst();
		        	while (cur11.isAfterLast() == false)
		        	{
		        	delete_it = Integer.toString(cur11.getInt(0));
		        	String[] country_del = {delete_it};
		        	ListStart.deleted(db, delete_it);
		        	db.delete("tbl_main", "_id=?", country_del);	
		        	// delete folder
			    	File images = new File( Environment.getExternalStorageDirectory() + "/JournalNotesDemo/notes/" +  delete_it + "/");
					// listFiles returns null when the folder doesn't exist. Reading its length
					// then throws, and the empty catch skips file removal for that note. Deleting
					// the folder inside the loop only succeeds once its last file is gone.
					File[] imagelist = images.listFiles();
					try
					{
					mFiles = new String[imagelist.length];
					for(int i=0; i<imagelist.length; i++)
					{
					mFiles[i] = imagelist[i].getAbsolutePath();
					File file = new File(mFiles[i]);  
					file.delete(); 
					images.delete();
					}
					}
					catch (Exception e) {
					}
					// cancel alarm broadcast					
					Intent intent = new Intent(search.this, AlarmReceiver.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("cancelit", delete_it);
					PendingIntent sender = PendingIntent.getBroadcast(search.this, Integer.parseInt(delete_it), intent, PendingIntent.FLAG_CANCEL_CURRENT);
					AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
					am.cancel(sender);					
					// cancel notification
					NotificationManager manager = (NotificationManager) getBaseContext().getSystemService(
                            NOTIFICATION_SERVICE);
                    // Notifications for a note are cancelled using the note id as the notification
                    // id.
                    manager.cancel(Integer.parseInt(delete_it));    				    				

		        	cur11.moveToNext();
		        	}
					Intent jz = new Intent(search.this,DBAdapterTest.class);
					jz.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					jz.putExtra("blank", "blank");
					startActivity(jz); 
					finish();
		        }
		    };
		    // Needs no body; the dialog dismisses itself after either button.
		    DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		    
		        }
		    };
	// The title shows how many notes will be deleted, taken from the same cursor the OK handler
	// walks.
	new AlertDialog.Builder(this)
    .setTitle(getString(R.string.Confirm_deletion_of) + " " + cur11.getCount() + " " + getString(R.string.notes))
     .setPositiveButton(R.string.Delete, okButtonListener)
    .setNegativeButton(R.string.Cancel, cancelButtonListener)
    .show();	        
		        break;      
	
	    }
	    // Returns true for every item, including ids with no case above.
	    return true;
	}	

	
	/**
	 * Expects a "#RRGGBB" string and returns true when a dark text color will read well on it. The
	 * weights 299, 587 and 114 sum to 1000, so the result stays between 0 and 255. "#FFFF00" gives
	 * 255*886/1000 = 225, which returns true for black text; "#FF0000" gives 76, which returns
	 * false for white text.
	 */
	public boolean black_text(String col)
	{
		int color = Color.parseColor(col);
		// perceived brightness of the color
		int eqn = ((Color.red(color)*299)+(Color.green(color)*587)+(Color.blue(color)*114))/1000;
		if (eqn >= 128)
		{
			return true;
		}
		else
		{
		return false;
		}
	}
	
	// binds the cursor data to the views
	class ShowViewBinder implements SimpleCursorAdapter.ViewBinder {
	public boolean setViewValue(View view, Cursor cur, int columnIndex)
	    {
	        switch(view.getId()) {
	        case R.id.RatingBar01:
	        	rb = (RatingBar) view;
	        	// The star count set here is what the item click listener later reads back with
	        	// getNumStars.
	        	rb.setNumStars(cur.getInt(4));
	        	if (cur.getInt(4) == 0)
        	{
				rb.setVisibility(RatingBar.GONE);
        	}
	        	else
	        	{
	        		rb.setVisibility(View.VISIBLE);	
	        	}
	        	if (cur.getInt(4) > 4 )
            {
            	rb.setVisibility(RatingBar.GONE);	
            }
            else
            {
            	rb.setVisibility(View.VISIBLE); 
            }
	        	break;
	        case R.id.text1:
	        	tt = (TextView) view;
	        	// highlight search string
	        	
	        try
	        {
	        	if (clean1.equals(""))
				{
	        	 try {
	        		tt.setText(Html.fromHtml(cur.getString(3)));
			} catch (Exception e1) {
				
				tt.setText(cur.getString(3));
				e1.printStackTrace();
				
			}
		}
	    else
	    	{
        		// The term is lowercased and HTML-decoded so it matches the decoded note text,
        		// which is lowercased too. Pattern.quote makes split treat the term literally, so
        		// characters such as "." or "+" are not read as a regular expression.
        		String search_string = Html.fromHtml(clean1.toLowerCase()).toString();
            	        		
            	int search_length = search_string.length();
            	                	
            	 String[] texts;
            	 try {
            		 texts = Html.fromHtml(cur.getString(3)).toString().toLowerCase().split(Pattern.quote(search_string));	
		} catch (Exception e) {
			texts = cur.getString(3).toString().toLowerCase().split(Pattern.quote(search_string));
			e.printStackTrace();
		}                    	
	        	try
	        	{
	        		// If the decoded note is shorter than the term, no match is possible, and the
	        		// note is shown as formatted HTML without spans.
	        		if (Html.fromHtml(cur.getString(3)).toString().length() >= search_length)
	        		{
	        		tt.setText(Html.fromHtml(cur.getString(3)), TextView.BufferType.SPANNABLE);
	        		
	        		Spannable WordtoSpan = (Spannable) tt.getText();
	        		int ending = 0;
	    	// Every piece before the last is followed by one match, so the i-th match starts at
	    	// the total length of the earlier pieces and matches. For "Tea and tea" and "tea",
	    	// split gives ["", " and "]. That marks 0 to 3, and the loop ends, because split drops
	    	// the trailing empty piece.
	    	for (int i = 0; i < texts.length - 1; i++)
            {
            WordtoSpan.setSpan(new BackgroundColorSpan(currtentColor_high), texts[i].length() + ending, texts[i].length() + ending + search_length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	    	
			ending = texts[i].length() + ending + search_length;
			}	    
	    
	   // a match at the very end is not covered by the split, mark it here
	   String trimmer = cur.getString(3);
	   
	    // The trailing match that split drops is marked here, one character is removed and the
	    // check repeats. In the example above, 8 to 11 is marked and "Tea and te" then stops the
	    // loop. For "haa" and "a", it marks 2 to 3 and then 1 to 2.
	    while (trimmer.toLowerCase().endsWith(search_string))
	    {
	    	WordtoSpan.setSpan(new BackgroundColorSpan(currtentColor_high), trimmer.length() - search_string.length(), trimmer.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	    trimmer = trimmer.substring(0, (trimmer.length()-1)); 
	    }

	    tt.setText(WordtoSpan);
		}
	    else
	    	{	    	
	    		try {
                    tt.setText(Html.fromHtml(cur.getString(3)));
			} catch (Exception e) {
				
				tt.setText(cur.getString(3));
				e.printStackTrace();
				
			}
	    	}
	        	}
	        	catch (Exception e)
	        	{
	        		// highlight in the raw text instead
	            		if (cur.getString(3).toString().length() >= search_length)
	            		{
	            		tt.setText(cur.getString(3), TextView.BufferType.SPANNABLE);
	            		
	            		Spannable WordtoSpan = (Spannable) tt.getText();
	            		int ending = 0;
	            	for (int i = 0; i < texts.length - 1; i++)
	                {
	                WordtoSpan.setSpan(new BackgroundColorSpan(currtentColor_high), texts[i].length() + ending, texts[i].length() + ending + search_length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	    	
	    			ending = texts[i].length() + ending + search_length;
	    			}	    
	    	    
	    	   String trimmer = cur.getString(3);
	    	   
	    	    while (trimmer.toLowerCase().endsWith(search_string))
	    	    {
	    	    	WordtoSpan.setSpan(new BackgroundColorSpan(currtentColor_high), trimmer.length() - search_string.length(), trimmer.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	    	    trimmer = trimmer.substring(0, (trimmer.length()-1)); 
	    	    }

	    	    tt.setText(WordtoSpan);
	    		}
	    	    else
	    	    	{
	    	    		tt.setText(cur.getString(3));
	    	    	}
	            		e.printStackTrace();
	        	}
	    	
	}
	        	}
	        	catch (Exception e) {
	        		e.printStackTrace();
	        		if (!clean1.equals(""))
		    		{
	        			String search_string = clean1.toLowerCase();
	            	int search_length = search_string.length();	   
	            	String[] texts = cur.getString(3).toString().toLowerCase().split(Pattern.quote(search_string));            	  
	            	
	            		if (cur.getString(3).toString().length() >= search_length)
	            		{
	            		tt.setText(cur.getString(3), TextView.BufferType.SPANNABLE);
	            		
	            		Spannable WordtoSpan = (Spannable) tt.getText();
	            		int ending = 0;
	            	for (int i = 0; i < texts.length - 1; i++)
	                {
	                WordtoSpan.setSpan(new BackgroundColorSpan(currtentColor_high), texts[i].length() + ending, texts[i].length() + ending + search_length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	    	
	    			ending = texts[i].length() + ending + search_length;
	    			}	    
	    	    
	    	   String trimmer = cur.getString(3);
	    	   
	    	    while (trimmer.toLowerCase().endsWith(search_string))
	    	    {
	    	    	WordtoSpan.setSpan(new BackgroundColorSpan(currtentColor_high), trimmer.length() - search_string.length(), trimmer.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	    	    trimmer = trimmer.substring(0, (trimmer.length()-1)); 
	    	    }

	    	    tt.setText(WordtoSpan);
	    		}
	    	    else
	    	    	{
	    	    		tt.setText(cur.getString(3));
	    	    	}
	    		}
	        	else
	   	    	{
	   	    		tt.setText(cur.getString(3));
	   	    	}
	        }
        	// Applied after every branch, so size and color hold whether or not highlighting
        	// happened.
        	tt.setTextSize(fl5);
	        tt.setTextColor(currtentColor_txt);
	        break;
	        case R.id.img_picture:
	        	// Each icon starts hidden and is shown only when its column holds the matching
	        	// marker word.
	        	iv0 = (ImageView) view;
	        	iv0.setVisibility(View.GONE);
	        	iv0.setImageResource(R.drawable.camera_icon);
	        	if (cur.getString(5).equals("picture"))
	        	{
	        		iv0.setVisibility(View.VISIBLE);		   		         
	        	}
	        break;
	        case R.id.img_video:
	        	iv1 = (ImageView) view;
	        	iv1.setVisibility(View.GONE);
	        	iv1.setImageResource(R.drawable.video_icon);
	        	if (cur.getString(6).equals("video"))
	        	{
	        		iv1.setVisibility(View.VISIBLE);		   		         
	        	}
	        break;
	        case R.id.img_audio:
	        	iv2 = (ImageView) view;
	        	iv2.setVisibility(View.GONE);
	        	iv2.setImageResource(R.drawable.audio_icon);
	        	if (cur.getString(7).equals("audio"))
	        	{
	        		iv2.setVisibility(View.VISIBLE);		   		         
	        	}
	        	
		        break;
	        case R.id.img_files:
		        	iv3 = (ImageView) view;
		        	iv3.setVisibility(View.GONE);
		        	iv3.setImageResource(R.drawable.file_icon);
		        	if (cur.getString(8).equals("file"))
		        	{
		        		iv3.setVisibility(View.VISIBLE);		   		         
		        	}
		        	
			        break;

	        case R.id.img_spen:
			iv4 = (ImageView) view;
			iv4.setVisibility(View.GONE);
			
			iv4.setImageResource(R.drawable.pencil);
			if (cur.getString(12).equals("spen"))
			{
				iv4.setVisibility(View.VISIBLE);
			}
			break;
	        		        		        		
		case R.id.img_todo:
			todo_icon = (ImageView) view;
			todo_icon.setVisibility(View.GONE);

			todo_icon.setTag(R.id.img_todo, cur.getString(0));
			todo_icon.setOnClickListener(new TodoClickListener(db));
				if (cur.getString(9).equals("done"))
				{
					todo_icon.setImageResource(R.drawable.check_green);
					todo_icon.setVisibility(View.VISIBLE);
					todo_icon.setTag(R.id.text1, "green");
				}
				if (cur.getString(9).equals("todo"))
				{
					todo_icon.setImageResource(R.drawable.check_red);
					todo_icon.setVisibility(View.VISIBLE);
					todo_icon.setTag(R.id.text1, "red");
				}
			break;
		case R.id.text0:
			t = (TextView) view;
			t.setText(cur.getString(1));
			t.setTextColor(currtentColor_txt);
			String dtStart = cur.getString(1);  
    		// Column 1 is parsed with the default locale, so its month names must match that
    		// locale. If parsing fails, the raw text that was already set is kept.
    		SimpleDateFormat format_in = new SimpleDateFormat("yyyy, MMM dd, h:mm a");
    		SimpleDateFormat format_out_en = new SimpleDateFormat("EE d MMM/yy-h:mm a");
    		SimpleDateFormat format_out_de = new SimpleDateFormat("EE d MMM/yy-H:mm");
    		
    		try {  
    			Date date;
    
    			date = format_in.parse(dtStart);
    			// Only the exact value "pm" gives 12-hour output with AM/PM; every other setting
    			// gives 24-hour output.
    			if (pm.equals("pm"))
    			{
    			t.setText(format_out_en.format(date));
    			}
    			else
    			{
    			t.setText(format_out_de.format(date));
    			}  
    		} catch (ParseException e) {
    			e.printStackTrace();
    			t.setText(cur.getString(1));
    		}  	
			break;
                      // The id shown here is what the item click listener reads to open the note.
                      case R.id.text2:
		    	ttt = (TextView) view;
		        	ttt.setText(cur.getString(0));
		        	ttt.setTextColor(currtentColor_txt);
	  		        break;
		            	            
	        case R.id.journal_lin1:
	        	opt_lin1 = (LinearLayout) view;
	        	opt_lin1.setBackgroundDrawable(line_shape);
	        	break;
	        
	        	        
	        case R.id.journal_bk:
	        	mlayout = (LinearLayout) view;
	        	mlayout.setBackgroundColor(currtentColor);
	            break;
	            
	        // Column 11 equal to "extra2" hides the category label. A value longer than six
	        // characters that starts with "#" is split into a seven-character color and a label;
	        // anything else is shown whole as the label.
	        case R.id.cat1:
				ttc = (TextView) view;
				if (cur.getString(11).equals("extra2"))
				{
					ttc.setVisibility(View.GONE);
					}
					else
					{
						ttc.setVisibility(View.VISIBLE);
						try
						{
							if (!cur.isNull(11))
							{
				switch (cur.getString(11).length()>6 && cur.getString(11).substring(0, 1).equals("#")?1:2) {
	        case 1:
	                // A prefix of seven "#" characters means no color, so the label uses the
	                // screen's own text and background colors.
	                if(cur.getString(11).substring(0, 7).equals("#######"))
	                {
	                	ttc.setText(cur.getString(11).substring(7));
						ttc.setTextColor(currtentColor_txt);
						ttc.setBackgroundColor(currtentColor);
	                }
	                else
	                {
	                // For "#3366CCWork", the brightness is (51*299 + 102*587 + 204*114)/1000 = 98.
	                // That is below 128, so "Work" is drawn in white on cat_shape tinted #3366CC.
	                // An invalid color prefix makes Color.parseColor throw, and the catch below
	                // logs it.
	                if (black_text(cur.getString(11).substring(0, 7)))
	                {ttc.setTextColor(Color.BLACK);}
	                else
	                {ttc.setTextColor(Color.WHITE);}
	                	ttc.setText(cur.getString(11).substring(7));
	                	Drawable cat_shape = res.getDrawable(R.drawable.cat_shape);	        	
	                	cat_shape.setColorFilter(Color.parseColor(cur.getString(11).substring(0, 7)), PorterDuff.Mode.MULTIPLY);   
	                		ttc.setBackgroundDrawable(cat_shape);
	                }
	        	break;
	        default:
				ttc.setText(cur.getString(11));
				ttc.setTextColor(currtentColor_txt);
				ttc.setBackgroundColor(currtentColor);	        	
	        }
							}
							
						}
						catch (Exception e) {
						e.printStackTrace();	
						}					
				}
				break;	        
	        
	        case R.id.img_rem:
	        	rem_icon = (ImageView) view;
	        	rem_icon.setVisibility(-1);
	        	rem_icon.setTag(R.id.img_rem, cur.getString(9));
	        	// The bell is shown when column 10 holds a value other than null, "extra1" or
	        	// "nnn".
	        	if (cur.getString(10) != null && !cur.getString(10).equals("extra1") && !cur.getString(10).equals("nnn"))
	        	{
				
				rem_icon.setImageResource(R.drawable.bell);
				rem_icon.setVisibility(View.VISIBLE);
	        	}
	            break;         
	        	        
	        default:
	        
	        }
	    // Returning true tells SimpleCursorAdapter the view has been handled, so its default text
	    // or image binding never runs for any mapped view.
	    return true;
	    }		  
}

}
