/*
 * An Android activity that pulls numbers tagged with a unit out of notes in a local SQLite
 * database and draws them as a line chart. It can also export the plotted values as a text file or
 * save the rendered chart as a JPEG. onCreate reads font size and colours from tbl_settings and
 * lists chart definitions from tbl_settings1 in a multi-choice dialog. The Plot button queries
 * tbl_main with filters from the intent extras, extracts values through getTagValues and stores
 * them in the shared data lists. createChart and the menu then read those lists by index. If the
 * last chart processed has fewer than two points, a warning appears and the selection dialog is
 * built again.
 */
package com.belronor.jnmdemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * All state lives in fields so the dialog listeners created in onCreate can share it. The three
 * selection lists and the four data lists are read by the same index, so they must stay aligned.
 */
public class chart extends Activity {
	/**
	 * Inflates the menu whose export and save items are handled in onOptionsItemSelected;
	 * returning true makes the menu show.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_chart, menu);
		return true;
	}
	/**
	 * Opened in onCreate and used later by the Plot listeners to query chart definitions and
	 * notes.
	 */
	private SQLiteDatabase db;
	/**
	 * Compiled again for each selected chart before getTagValues runs, so getTagValues must not be
	 * called before it is set.
	 */
	private Pattern TAG_REGEX;
	private Bundle extras;
	private String chart_name;
	private String chart_units;
	private boolean zoom=false;
	private boolean chart_title=true;
	private boolean chart_time=true;
	private String chart_color;
	/**
	 * builders and dialog make the first selection dialog; builderss and dialoge make the one
	 * rebuilt after a short-data warning.
	 */
	private AlertDialog.Builder builders;
	private AlertDialog dialoge;
	private AlertDialog.Builder builderss;
	private AlertDialog dialog;
	private Bitmap bm11;
	/**
	 * These defaults are replaced in onCreate by values from the settings row; currtentColor_high
	 * has no default and is set only there.
	 */
	private String col_bk="#EAF8F8";
	private String col_txt="#29331A";
	private String col_line="#95DB82";
	private String col_highlight;
	private int currtentColor_bar=0xff95DB82;
	private int currtentColor=0xffEAF8F8;
	private int currtentColor_txt=0xff29331A;
	private int currtentColor_high;
	/**
	 * Base text size after density scaling in onCreate; createChart uses it for text sizes, label
	 * padding and margins.
	 */
	private Float fl5;
	/**
	 * One entry per plotted chart, in the same order as the selection lists: numeric values and x
	 * positions, plus their display texts below.
	 */
	private List<double[]> firstData_public = new ArrayList<double[]>();
	private List<double[]> time_public= new ArrayList<double[]>();
	private List<String[]> firstData_public_text = new ArrayList<String[]>();
	private List<String[]> time_public_text= new ArrayList<String[]>();
	/**
	 * Filled and emptied by the multi-choice listeners. Removal is by value, so each list drops
	 * its first equal entry on its own.
	 */
	private List<String> chart_names_selection= new ArrayList<String>();
	private List<String> chart_unitss_selection= new ArrayList<String>();
	private List<String> chart_colors_selection= new ArrayList<String>();
	private String[] chart_names;
	private String[] chart_unitss;
	private String[] chart_colors;
	private GraphicalView gv11;
	private RelativeLayout rl11;
	/**
	 * Created once per activity; createChart appends to these, so series from earlier calls stay
	 * in them.
	 */
	private XYMultipleSeriesRenderer multiRenderer = new XYMultipleSeriesRenderer();
	private XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

	/**
	 * Loops over charts by index y and expects all seven lists to be the same length. For each
	 * point i it adds that point to the chart's series, adds the series to the dataset again and
	 * adds one renderer, so the dataset and renderer counts stay equal. It registers every value
	 * and time as a text label on each pass. For example, a chart with 3 points adds its series 3
	 * times and 3 renderers.
	 */
	public GraphicalView createChart(List<double[]> firstData_pub,List<double[]> time_pub,List<String[]> firstData_pub_text,List<String[]> time_pub_text,List<String> chart_name_pub,List<String> chart_units_pub,List<String> chart_color_pub) {
		
		for(int y=0;y<firstData_pub.size();y++){
			// The series title is the chart name with its units in parentheses; it appears in the
			// legend.
			XYSeries stateSeries = new XYSeries(chart_name_pub.get(y) + " (" + chart_units_pub.get(y) + ")");
	        double[] firstData_p = firstData_pub.get(y);
	        String[] firstData_p_text = firstData_pub_text.get(y);
	        String[] time_p_text = time_pub_text.get(y);
	        String cc_color=chart_color_pub.get(y);
	        Log.w("chart_color_text",cc_color);
	        double[] time_p = time_pub.get(y);
	        
	        for (int i = 0; i < time_p.length; i++) {
	        	
	       	// firstData_p and time_p have the same length because both are filled once per
	       	// extracted tag in the Plot handlers.
	       	stateSeries.add(time_p[i], firstData_p[i]);
	            dataset.addSeries(stateSeries);
	        	for (int iy = 0; iy < firstData_p.length; iy++) {
	        		// Each Y label shows the value's original text at its numeric position, so a
	        		// value written as "70.50" keeps that form on the axis.
	        		multiRenderer.addYTextLabel(firstData_p[iy], firstData_p_text[iy]);
	        		Log.w("multiRenderer.addYTextLabel(firstData_p[iy]firstData_p_text[iy])",firstData_p_text[iy]);

	        	}
	        	for (int ix = 0; ix < time_p.length; ix++) {
	        		// Each X position is a millisecond timestamp, and its label is the M/d/yy text
	        		// produced by getDate.
	        		multiRenderer.addXTextLabel(time_p[ix], time_p_text[ix]);
	        	}        
	            XYSeriesRenderer stateRenderer = new XYSeriesRenderer();
	            // Only the first renderer of each chart shows a legend entry, so each chart name
	            // is listed once.
	            if (i==0) {
	                stateRenderer.setShowLegendItem(true);
	            } else {
	                stateRenderer.setShowLegendItem(false);
	            }

	            // Color.parseColor throws IllegalArgumentException for a string it cannot read,
	            // and that would stop chart creation.
	            stateRenderer.setColor(Color.parseColor(cc_color));

	            stateRenderer.setDisplayChartValues(false);
	            stateRenderer.setPointStyle(PointStyle.CIRCLE);
	            // fl5 is unboxed here and in the lines below, so it must have been set in
	            // onCreate.
	            stateRenderer.setChartValuesSpacing(fl5);
	            stateRenderer.setFillPoints(true);
	            stateRenderer.setHighlighted(true);
	            multiRenderer.setXRoundedLabels(true);
	         	multiRenderer.setAxisTitleTextSize(fl5);
	         	multiRenderer.setChartTitleTextSize(fl5);
	            multiRenderer.setLabelsTextSize(fl5);
	            
	            multiRenderer.setBarSpacing(50);

	            multiRenderer.setXLabelsAlign(Paint.Align.CENTER);
	            multiRenderer.setYLabelsAlign(Paint.Align.RIGHT);
	            multiRenderer.setLabelsColor(currtentColor_txt);
	            multiRenderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);
	            // With automatic X labels set to 0, only the text labels added above are drawn on
	            // the X axis.
	            multiRenderer.setXLabels(0); //Turn off default labels
	            multiRenderer.setYLabels(10);
	            multiRenderer.setDisplayValues(false);
	            multiRenderer.setMarginsColor(currtentColor);
	            multiRenderer.setXLabelsColor(currtentColor_txt);
	            multiRenderer.setYLabelsColor(0,currtentColor_txt);
	            multiRenderer.setXLabelsPadding(fl5 + 5);
	            multiRenderer.setYLabelsPadding(fl5 + 5);
	            // achartengine reads margins as top, left, bottom, right. With fl5 = 12 this gives
	            // {24, 48, 48, 24}.
	            multiRenderer.setMargins(new int[]{(int) (fl5*2),(int) (fl5*4),(int) (fl5*4),(int) (fl5*2) });
	              
	            multiRenderer.setApplyBackgroundColor(true);
	            // The plot area takes the highlight colour, while the margins around it take the
	            // background colour set above.
	            multiRenderer.setBackgroundColor(currtentColor_high);
	            multiRenderer.setChartTitleTextSize(fl5 * 2);
	            multiRenderer.setZoomButtonsVisible(false);
	            multiRenderer.setShowAxes(true);
	            multiRenderer.setShowGrid(true);
	            multiRenderer.setGridColor(	currtentColor_txt);
	            
	            multiRenderer.setPointSize(3);
	          
	            multiRenderer.setAxesColor(currtentColor_bar);
	            
	            multiRenderer.addSeriesRenderer(stateRenderer);
	         multiRenderer.setXLabelsAngle(-45);
	        multiRenderer.setAntialiasing(true);
	        multiRenderer.setShowLegend(true);
	       multiRenderer.setLegendTextSize(fl5 * 2);
	      multiRenderer.setFitLegend(false);
	        }
	        }
			
		// Builds the view from the shared dataset and renderer; the caller adds it to the layout.
		return ChartFactory.getLineChartView(getBaseContext(),dataset, multiRenderer);
	}


	/**
	 * Returns group 1 of every TAG_REGEX match in str, in order of appearance, keeping only texts
	 * that Double.parseDouble accepts. With units "kg", the text "&#171;70.5 kg&#187; and &#171;71
	 * kg&#187;" gives ["70.5", "71"].
	 */
	private List<String> getTagValues(final String str) {
	      final List<String> tagValues = new ArrayList<String>();
	      final Matcher matcher = TAG_REGEX.matcher(str);
	  
	      while (matcher.find()) {
	  
	    try {
	                  // only values that parse as numbers are kept
	                  @SuppressWarnings("unused")
					double tagValue = Double.parseDouble(matcher.group(1));
	                  tagValues.add(matcher.group(1));
	          } catch (NumberFormatException e) {
	                  e.printStackTrace();
	          }
	  
	      }
	  
	      return tagValues;
	  }

	/**
	 * Scratch fields reused for each chart. After the Plot loop, firstData1 holds the last chart's
	 * values, and the point-count check reads it.
	 */
	double[] firstData;
	double[] time;
	String[] firstData1;
	String[] time1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chart);
		

		extras = getIntent().getExtras();

		// Opens jnmd.db in the app's private database folder and creates it if it is missing.
		db = openOrCreateDatabase("jnmd.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		Cursor cur5 = db.query("tbl_settings", null, null, null, null, null,null);
		// Only the first settings row is used; if the table is empty, the getFloat below throws
		// CursorIndexOutOfBoundsException.
		cur5.moveToPosition(0);
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		    int densityDpi = metrics.densityDpi;  
		// Below 300 dpi the stored size is used as is, from 300 to 349 it gets 6 added, and above
		// that it is doubled. A stored 14 becomes 20 at 320 dpi and 28 at 480 dpi.
		if (densityDpi<300){
			 fl5=cur5.getFloat(1);
		}else if (densityDpi>=300 &&  densityDpi<350){
			fl5=cur5.getFloat(1)+6;
		}else{
			fl5=cur5.getFloat(1)*2;
		}
		Log.w("font size", Float.toString(fl5));
		
		// Column 6 sets the background. Null or "extra1" selects the colour resource; any other
		// value must be a string Color.parseColor accepts.
		col_bk=cur5.getString(6);
		if (col_bk != null) {
			if (col_bk.equals("extra1")) {
				currtentColor =Color.parseColor(getText(R.color.notes_background).toString());
			} else {
				currtentColor =Color.parseColor(col_bk);
			}
		} else {
			currtentColor =Color.parseColor(getText(R.color.notes_background).toString());
		}

		// Column 7 sets the text colour, with "extra2" or null falling back to the resource.
		col_txt=cur5.getString(7);
		if (col_txt != null) {
			if (col_txt.equals("extra2")) {
				currtentColor_txt =Color.parseColor(getText(R.color.notes_text).toString());
			} else {
				currtentColor_txt =Color.parseColor(col_txt);
			}
		} else {
			currtentColor_txt =Color.parseColor(getText(R.color.notes_text).toString());
		}
		
		// Unlike columns 6 and 7, columns 8 and 10 must not be null, because equals is called on
		// them directly.
		col_line=cur5.getString(8);
		if (col_line.equals("extra4")) {
			currtentColor_bar =Color.parseColor(getText(R.color.bar).toString());
		} else {
			 currtentColor_bar =Color.parseColor(col_line);
	
		}
		col_highlight=cur5.getString(10);
		if (col_highlight.equals("extra6")) {
			currtentColor_high =Color.parseColor(getText(R.color.highlight).toString());
		} else {
			// If the stored highlight cannot be parsed, "#FFFF00" is written to column extra6 of
			// row _id 1 and the resource colour is used for this run. Later runs then parse the
			// stored value.
			try {
				currtentColor_high =Color.parseColor(col_highlight);
		    } catch (Exception e) {
		    	e.printStackTrace();
		    	// reset an unreadable highlight colour in the settings
		    	ContentValues updatecat = new ContentValues();
				updatecat.put("extra6", ("#FFFF00"));
				db.update("tbl_settings", updatecat, "_id=?",
	            new String[] { "1"});
				currtentColor_high =Color.parseColor(getText(R.color.highlight).toString());
		    }
	
		}
		cur5.close();
		// Each chart definition is a tbl_settings1 row with txt12 set; columns 12, 13 and 14 hold
		// its name, units and colour.
		Cursor cur1c = db.query("tbl_settings1", null, "txt12 is not null", null,null, null, null);
		// On an empty cursor this leaves it past the end, so the loop adds nothing and the arrays
		// stay empty.
		cur1c.moveToPosition(0);
		Log.w("cur1c.size", Integer.toString(cur1c.getCount()));
		chart_names=new String[cur1c.getCount()];
		chart_unitss=new String[cur1c.getCount()];
		chart_colors=new String[cur1c.getCount()];
		
		int i = 0;
		while(!cur1c.isAfterLast()){
			chart_names[i] = cur1c.getString(12);
			chart_unitss[i] = cur1c.getString(13);
			chart_colors[i] = cur1c.getString(14);
			cur1c.moveToNext();
			i++;
		}
		
		builders = new AlertDialog.Builder(this);
        if (chart_names.length > 0) {
        	builders.setTitle(R.string.Select_Chart);
        	// txt12 serves as both the checked-state column and the label column. `which` is the
        	// cursor row, which matches the array index because the arrays were filled in cursor
        	// order.
        	builders.setMultiChoiceItems(cur1c, "txt12", "txt12",
    		new DialogInterface.OnMultiChoiceClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which,
    						boolean isChecked) {
    					chart_name=chart_names[which].toString();
    					chart_units=chart_unitss[which].toString();
    					// A chart with no stored colour makes toString throw NullPointerException,
    					// and blue "#0000ff" is used instead.
    					try {
    						chart_color=chart_colors[which].toString();
						} catch (Exception e) {
							chart_color="#0000ff";
							e.printStackTrace();
						}
    					if (isChecked) {
    						chart_names_selection.add(chart_name);
    						chart_unitss_selection.add(chart_units);
    						chart_colors_selection.add(chart_color);
    					} else {
    						chart_names_selection.remove(chart_name);
    						chart_unitss_selection.remove(chart_units);
    						chart_colors_selection.remove(chart_color);
    					}
    				}
    			});
        	
        	
        	// The empty listener makes the dialog create a Plot button; its real handler is
        	// attached after show.
        	builders.setPositiveButton(R.string.Plot_Chart,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
        } else {
 			builders.setMessage(R.string.No_Charts_defined);
			
		}
        
       
        // Cancelling the selection dialog ends the activity.
        builders.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}

		});
        
        dialog = builders.create();

        dialog.show();
      
        // replaces the default button handler so the dialog stays open until a chart is plotted
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean wantToCloseDialog = false;
                // With nothing selected, wantToCloseDialog stays false and the dialog remains
                // open.
                if (chart_names_selection.size()!=0){
                	wantToCloseDialog = true;
                	for(int iii=0;iii<chart_names_selection.size();iii++){
                		chart_name=chart_names_selection.get(iii);
            			chart_units=chart_unitss_selection.get(iii);
            			chart_color=chart_colors_selection.get(iii);
						// The pattern matches an optional sign and a decimal number, a space, then
						// the units between the two HTML entities. The units are inserted without
						// quoting, so regex characters in them act as syntax, and one like an
						// unbalanced '(' makes compile throw.
						TAG_REGEX= Pattern.compile("&#171;"+"([-+]?[0-9]*\\.?[0-9]+) " + chart_units+"&#187;");
			    		// clean is compared raw against country_name and, after Html.fromHtml
			    		// turns its entity into a character, against plain_text; rows with null
			    		// plain_text also pass.
			    		String clean = chart_units + "&#187;";
						
			            // Date bounds go through Integer.parseInt, which throws
			            // NumberFormatException for non-numeric extras. The other three extras
			            // must each be empty or a valid SQL continuation. Rows come newest first.
			            Cursor cur11 = db.query("tbl_main", null, "(timestamp_raw >= "+Integer.parseInt(extras.getString("date_search_from"))+" AND timestamp_raw <= "+Integer.parseInt(extras.getString("date_search_to"))+") AND country_name LIKE ? AND (plain_text IS NULL OR plain_text LIKE ?)"+extras.getString("todo")+extras.getString("stars_it")+extras.getString("cat_it"), new String[] {"%"+clean+"%", "%"+Html.fromHtml(clean)+"%"}, null, null, "timestamp_raw DESC, unixtime DESC");
			            Log.w("querrrrrrrry:","(timestamp_raw >= "+Integer.parseInt(extras.getString("date_search_from"))+" AND timestamp_raw <= "+Integer.parseInt(extras.getString("date_search_to"))+") AND country_name LIKE '%"+clean+"%' AND (plain_text IS NULL OR plain_text LIKE '%"+Html.fromHtml(clean)+"%')"+extras.getString("todo")+extras.getString("stars_it")+extras.getString("cat_it"));
						cur11.moveToFirst();	
						Log.w("Integer.toString(cur11.getCount()",Integer.toString(cur11.getCount()));
						List<String> y_values = new ArrayList<String>();
						List<String> x_values = new ArrayList<String>();
						List<String> x_values_display = new ArrayList<String>();
				        
				        while(!cur11.isAfterLast()){
			 			// Column 3 holds the text scanned for values, and column 14 a timestamp
			 			// that getDate treats as milliseconds.
			 			List<String> tags = getTagValues(cur11.getString(3)); 
						
						y_values.addAll(tags);
						
				        Long unixtime_long = cur11.getLong(14);
				        
		                
			              for(int i=0;i<tags.size();i++){
			            	 
			            	  // each value of a note gets its own x position
			            	  unixtime_long += 10;
			            	  
			            	  x_values.add(unixtime_long.toString());
			          		x_values_display.add(getDate(unixtime_long));
			              }
			      		cur11.moveToNext();
						}
						
						
						
						// Every tag already passed Double.parseDouble in getTagValues, so these
						// conversions succeed.
						firstData1 = y_values.toArray(new String[y_values.size()]);
							firstData = new double[firstData1.length];
					        for(int iz=0;iz<firstData1.length;iz++){
					        firstData[iz] = Double.parseDouble(firstData1[iz]);
					        }
					        

					        
					        firstData_public.add(firstData);
					        firstData_public_text.add(firstData1);

					        time1 = x_values.toArray(new String[x_values.size()]);
					        time = new double[time1.length];
					        for(int ia=0;ia<time1.length;ia++){
					        	time[ia] = Double.parseDouble(time1[ia]);
					        }
					        
					        time_public.add(time);
					        time1 = x_values_display.toArray(new String[x_values_display.size()]);
					        time_public_text.add(time1);

                	}
					// Only the last processed chart is checked. Fewer than two points shows a
					// warning instead of drawing, even if earlier charts had enough.
					if (firstData1.length<2) {
						
                		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(chart.this);
        		        dlgAlert.setMessage(getString(R.string.No_chart_points_defined).toString()+" "+chart_name+getString(R.string.Please_add_chart).toString());
        		        dlgAlert.setPositiveButton(R.string.OK,
        		        	      new DialogInterface.OnClickListener() {
        		        	                // OK reads the chart definitions again and builds a
        		        	                // fresh selection dialog. Its Plot handler repeats the
        		        	                // first handler's steps.
        		        	                public void onClick(DialogInterface dialog, int whichButton) {
        		        					    dialog.dismiss();
        		        	                	chart_names_selection.clear();
            								chart_unitss_selection.clear();
            								chart_colors_selection.clear();
            						        Cursor cur1cs = db.query("tbl_settings1", null, "txt12 is not null", null,null, null, null);
            									cur1cs.moveToPosition(0);
            									Log.w("cur1c.size", Integer.toString(cur1cs.getCount()));
            									chart_names=new String[cur1cs.getCount()];
            									chart_unitss=new String[cur1cs.getCount()];
            									chart_colors=new String[cur1cs.getCount()];
            									int i = 0;
            									while(!cur1cs.isAfterLast()){
            										chart_names[i] = cur1cs.getString(12);
            										chart_unitss[i] = cur1cs.getString(13);
            										chart_colors[i] = cur1cs.getString(14);
            										cur1cs.moveToNext();
            										i++;
            									}
            									builderss = new AlertDialog.Builder(chart.this);
            									if (chart_names.length>0){
            										builderss.setTitle(R.string.Select_Chart);
            										builderss.setMultiChoiceItems(cur1cs, "txt12", "txt12",
            												new DialogInterface.OnMultiChoiceClickListener() {
            												@Override
            												public void onClick(DialogInterface dialog, int which,boolean isChecked) {
            													chart_name=chart_names[which].toString();
                                    					        chart_units=chart_unitss[which].toString();
                                    					        try {
                                    					        	chart_color=chart_colors[which].toString();
                                    					        } catch (Exception e) {
                                    					        	chart_color="#0000ff";
                                    					        	e.printStackTrace();
                                    					        }
            													if (isChecked) {
            														chart_names_selection.add(chart_name);
            														chart_unitss_selection.add(chart_units);
            														chart_colors_selection.add(chart_color);
            													} else {
            														chart_names_selection.remove(chart_name);
            														chart_unitss_selection.remove(chart_units);
            														chart_colors_selection.remove(chart_color);
            													}
            												}
            											});
            										
            										builderss.setPositiveButton(R.string.Plot_Chart,
            										new DialogInterface.OnClickListener() {
            											public void onClick(DialogInterface dialog, int id) {
            												
            											}
            										});
            									} else{
            										builderss.setMessage(R.string.No_Charts_defined);
            									}
            									
            									
            							        builderss.setOnCancelListener(new DialogInterface.OnCancelListener() {
            									@Override
            									public void onCancel(DialogInterface dialog) {
            										finish();
            									}
            							        });
		        	                	chart_names_selection.clear();
                						chart_unitss_selection.clear();
                						chart_colors_selection.clear();
                						// The data lists still hold entries from the rejected
                						// attempt, so they are emptied before a new selection.
                						firstData_public.clear();
                						firstData_public_text.clear();
                						time_public.clear();
                						time_public_text.clear();
            							dialoge = builderss.create();
            						    dialoge.show();
            						    // Attached after dialoge.show() for the same reason as the
            						    // first dialog's button.
            						    dialoge.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            					            @Override
            					            public void onClick(View v) {
            					            	Boolean wantToCloseDialog = false;
            					                if (chart_names_selection.size()!=0){
            					                	wantToCloseDialog = true;
            					                	for(int iii=0;iii<chart_names_selection.size();iii++){
            											chart_name=chart_names_selection.get(iii);
                                        				chart_units=chart_unitss_selection.get(iii);
                                        				chart_color=chart_colors_selection.get(iii);
                                        				TAG_REGEX= Pattern.compile("&#171;"+"([-+]?[0-9]*\\.?[0-9]+) " + chart_units+"&#187;");
                                        	    		String clean = chart_units + "&#187;";
                                        				
                                        	            Cursor cur11x = db.query("tbl_main", null, "(timestamp_raw >= "+Integer.parseInt(extras.getString("date_search_from"))+" AND timestamp_raw <= "+Integer.parseInt(extras.getString("date_search_to"))+") AND country_name LIKE ? AND (plain_text IS NULL OR plain_text LIKE ?)"+extras.getString("todo")+extras.getString("stars_it")+extras.getString("cat_it"), new String[] {"%"+clean+"%", "%"+Html.fromHtml(clean)+"%"}, null, null, "timestamp_raw DESC, unixtime DESC");
                                        					    // Only the logged text differs from the query above;
                                        					    // the query itself has the same shape.
                                        					    Log.w("querrrrrrrry2222222222:","(timestamp_raw >= "+Integer.parseInt(extras.getString("date_search_from"))+" AND timestamp_raw <= "+Integer.parseInt(extras.getString("date_search_to"))+") AND country_name LIKE '%"+clean+"%' AND todo LIKE '%"+extras.getString("todo")+"%'");
																cur11x.moveToFirst();	
																List<String> y_values1 = new ArrayList<String>();
																List<String> x_values1 = new ArrayList<String>();
																List<String> x_values_display1 = new ArrayList<String>();
																while(!cur11x.isAfterLast()){
									                    			    List<String> tags1= getTagValues(cur11x.getString(3)); 
																y_values1.addAll(tags1);
																Long unixtime_long1 = cur11x.getLong(14);
												                
										        	               for(int i=0;i<tags1.size();i++){
										        	            	   unixtime_long1 += 10;
									        	                      x_values1.add(unixtime_long1.toString());
									        	                      Log.w("unixtime_long.toString()",unixtime_long1.toString());
									        	                      x_values_display1.add(getDate(unixtime_long1));
									        	              }
									                			cur11x.moveToNext();
																}
																
																
																
																firstData1 = y_values1.toArray(new String[y_values1.size()]);
																	firstData = new double[firstData1.length];
															        for(int iz=0;iz<firstData1.length;iz++){
															        firstData[iz] = Double.parseDouble(firstData1[iz]);
															        }

															        
															        firstData_public.add(firstData);
															        firstData_public_text.add(firstData1);

															        time1 = x_values1.toArray(new String[x_values1.size()]);
															        time = new double[time1.length];
															        for(int ia=0;ia<time1.length;ia++){
															        	time[ia] = Double.parseDouble(time1[ia]);
															        }
															        
															        time_public.add(time);
															        time1 = x_values_display1.toArray(new String[x_values_display1.size()]);
															        time_public_text.add(time1);
            													
            						                	}
            					                	// Here OK clears everything and shows dialoge again,
            					                	// reusing the Plot handler already attached to it.
            					                	if (firstData1.length<2) {
            											
                                            		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(chart.this);
                                    		        dlgAlert.setMessage(getString(R.string.No_chart_points_defined).toString()+chart_name+getString(R.string.Please_add_chart).toString());
                                    		        dlgAlert.setPositiveButton(R.string.OK,
                                    		        	      new DialogInterface.OnClickListener() {
                                    		        	                public void onClick(DialogInterface dialog, int whichButton) {
                                    		        	                	chart_names_selection.clear();
                                                						chart_unitss_selection.clear();
                                                						chart_colors_selection.clear();
                                                						firstData_public.clear();
                                                						firstData_public_text.clear();
                                                						time_public.clear();
                                                						time_public_text.clear();
                                                						// the selection dialog again, with its Plot handler
                                                						dialoge.show();
                                    		        	                }
                                    		        	                });
                                    		        dlgAlert.setCancelable(true);
                                    		        chart_names_selection.clear();
                                    				chart_unitss_selection.clear();
                                    				chart_colors_selection.clear();
                                    		        dlgAlert.create().show();

                                            } 
                					        else {
                					        	Log.w("firstData_public_sec",Integer.toString(firstData_public.size()));
                					        	Log.w("chart_colors_selection_sec",Integer.toString(chart_colors_selection.size()));
                                        		// Enough points: all selected charts are drawn from
                                        		// the aligned lists.
                                        		gv11 = createChart(firstData_public,time_public,firstData_public_text,time_public_text,chart_names_selection,chart_unitss_selection,chart_colors_selection);
                                        		rl11 = (RelativeLayout) findViewById(R.id.graph);
                                        		rl11.addView(gv11);
                                        		// The graph layout is measured at exactly 800 by 800
                                        		// pixels and placed at the origin right after the
                                        		// chart view is added.
                                        		rl11.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                                        				View.MeasureSpec.makeMeasureSpec(800,View.MeasureSpec.EXACTLY));
                                        		rl11.layout(0, 0, rl11.getMeasuredWidth(),
                                        				rl11.getMeasuredHeight());
                                            } 
            					                } else {
            					                	chart_names_selection.clear();
            					                	chart_unitss_selection.clear();
            					                	chart_colors_selection.clear();
            					                }
            					                // The dialog closes whenever at least one chart was
            					                // selected, whether a chart was drawn or the warning
            					                // was shown.
            					                if(wantToCloseDialog)
            					                    dialoge.dismiss();
            					            }
            					        });
            					    }
            					});
                				// Only the selection lists are cleared here; the data lists are
                				// emptied when the warning's OK is pressed.
                				dlgAlert.setCancelable(true);
                				chart_names_selection.clear();
                				chart_unitss_selection.clear();
                				chart_colors_selection.clear();
                				dlgAlert.create().show();
                        }
                        else {
                    		// Same drawing steps as in the rebuilt dialog's handler, for the first
                    		// selection dialog.
                    		gv11 = createChart(firstData_public,time_public,firstData_public_text,time_public_text,chart_names_selection,chart_unitss_selection,chart_colors_selection);
                    		Log.w("chart_colors_selection_main",Integer.toString(chart_colors_selection.size()));
                    		Log.w("firstData_public_main",Integer.toString(firstData_public.size()));
                    		rl11 = (RelativeLayout) findViewById(R.id.graph);
                    		rl11.addView(gv11);
                    		rl11.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                    				View.MeasureSpec.makeMeasureSpec(800,View.MeasureSpec.EXACTLY));
                    		rl11.layout(0, 0, rl11.getMeasuredWidth(),
                    				rl11.getMeasuredHeight());
                        }
                }
                if(wantToCloseDialog)
                    dialog.dismiss();
                //else dialog stays open
            }
        });
	}

		

	/**
	 * Formats a millisecond timestamp with the pattern M/d/yy in the default locale and time zone,
	 * returning "xx" if formatting throws.
	 */
	private String getDate(long timeStamp){

	  try{
	      SimpleDateFormat sdf = new SimpleDateFormat("M/d/yy");
	      return sdf.format(new Date(timeStamp));
	  }
	  catch(Exception ex){
	      return "xx";
	  }
	}
	
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {

			switch (item.getItemId()) {
			
			case R.id.export:
				
					try {
							// The export folder lives under external storage. If it cannot be
							// written, nothing is saved and no message is shown.
							final File direct1=new File(Environment.getExternalStorageDirectory()+"/JournalNotesDemo/Charts/");
							
							try {
								direct1.mkdirs();
							} catch (Exception e) {
							}
							if (direct1.canWrite()) {
								SimpleDateFormat formatter2 = new SimpleDateFormat("yyMMddHHmm");
								Date day2 = new Date();
								// The file name is the chart string, an underscore and a
								// yyMMddHHmm time, with a .txt extension.
								final File gpxfile = new File( direct1, getString(R.string.chart).toString()+"_"+formatter2.format(day2) + ".txt");
								final FileWriter gpxwriter = new FileWriter(gpxfile);
								final BufferedWriter out = new BufferedWriter(gpxwriter);
								String[] time_p_t;
								String[] firstData_p_t;
								
								// One block per plotted chart: its name, a header with its units,
								// then one tab-separated line per point with the display date and
								// the value's original text. The selection list at index t must
								// match data entry t.
								for(int t=0;t<time_public_text.size();t++){
									out.write(chart_names_selection.get(t)+"\n");
									out.write("Timestamp"+"\t\t"+chart_unitss_selection.get(t)+"\n");
					        		time_p_t = time_public_text.get(t);
					        		firstData_p_t = firstData_public_text.get(t);
					        		
					        		for (int i = 0; i < time_p_t.length; i++) {
					        			
					        			out.write(time_p_t[i]+"\t\t"+ firstData_p_t[i] +"\n");
					        		
					                 
					                }
					                	
								}

					// Closing the BufferedWriter flushes the text and closes the FileWriter under
					// it.
					out.close();
					SimpleDateFormat formatter1 = new SimpleDateFormat(
	    				"yyMMddHHmm");
	    		Date day1 = new Date();

	    		AlertDialog.Builder builder = new AlertDialog.Builder(this);

	    		builder.setTitle("Chart data saved as:")
	    				.setIcon(android.R.drawable.ic_dialog_info)
	    				.setMessage(
	    						 Environment.getExternalStorageDirectory()+"/JournalNotesDemo/Charts/"
	    								+ getString(R.string.chart).toString()
	    								+ "_" + 
	    		                           formatter1.format(day1)
	    								+ ".txt"
	    								)
	    				.setPositiveButton(R.string.OK,
	    						new DialogInterface.OnClickListener() {
	    							public void onClick(DialogInterface dialog,
	    									int which) {
	    							}
	    						}).show();
			}
				 
				
			} catch (IOException e) {
				// Any write failure is only logged, and no dialog appears.
				Log.w("Could not write file ", e.getMessage());
			}
			break;
				

			case R.id.save:
				
				// Requires a plotted chart, since rl11 and gv11 are set only when a chart is
				// drawn. The first bitmap is replaced at once by the view's own bitmap.
				bm11 = Bitmap.createBitmap(rl11.getWidth(), rl11.getHeight(), Bitmap.Config.ARGB_8888);
				bm11 = gv11.toBitmap();
				String root11 = Environment.getExternalStorageDirectory().toString();
				File myDir11 = new File(root11 + "/JournalNotesDemo/Charts/");
				myDir11.mkdirs();
				SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
				Date day = new Date();
				// Uses a four-digit year in the name, unlike the export. A file of the same name
				// is deleted first so the new image takes its place.
				String fname11 = getString(R.string.chart).toString() +"_"+formatter.format(day)+".jpg";
				File file11 = new File(myDir11, fname11);
				if (file11.exists())
					file11.delete();
				try {
					FileOutputStream out = new FileOutputStream(file11);
					// JPEG quality is 30 on the 0 to 100 scale.
					bm11.compress(Bitmap.CompressFormat.JPEG, 30, out);
					out.flush();
					out.close();
					
					AlertDialog.Builder builder = new AlertDialog.Builder(this);

					builder.setTitle("Chart saved as:")
							.setIcon(android.R.drawable.ic_dialog_info)
							.setMessage(root11+"/JournalNotesDemo/Charts/"
											+ getString(R.string.chart).toString()
											+ "_" + 
											formatter.format(day)
											+ ".jpg"
											)
							.setPositiveButton(R.string.OK,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
										}
									}).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				

				break;

			default:
				break;
			}
			
			// Returns true for every item, including ones not handled above.
			return true;
		}

	}
