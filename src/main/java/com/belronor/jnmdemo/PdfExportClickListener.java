/*
 * Exports every row of the activity's cursor as pages of a PDF on external storage, then prints
 * the file, offers it by email or to the Drive activity, or shows its path. onClick copies the
 * checkbox states into flags, stamps sample.instance, shows a progress dialog, installs
 * sample.mHandler2 and starts a worker thread. For each row the worker draws a heading, the row's
 * PNG pictures laid out in rows, then the text, adding pages when space runs out. Both after a
 * finished write and when an exception reaches the outer catch, the worker cancels the dialog and
 * messages mHandler2, which uses flag_pdf to choose between the success and failure paths.
 */
package com.belronor.jnmdemo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;

import com.pdfjet.Align;
import com.pdfjet.CoreFont;
import com.pdfjet.Font;
import com.pdfjet.Image;
import com.pdfjet.ImageType;
import com.pdfjet.Letter;
import com.pdfjet.Line;
import com.pdfjet.PDF;
import com.pdfjet.Page;
import com.pdfjet.Paragraph;
import com.pdfjet.TextColumn;
import com.pdfjet.TextLine;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

class PdfExportClickListener implements View.OnClickListener {
	final WorkSheetSample sample;
	boolean flag_cat;
	/**
	 * Becomes true only after the PDF stream is flushed and closed, and the handler reads it to
	 * decide success.
	 */
	boolean flag_pdf;
	boolean flag_date;
	boolean flag_stars;
	boolean flag_img;

	/**
	 * Y coordinate where the next content goes on the current page; 51 is the top and left margin
	 * used throughout.
	 */
	float last_bottom;
	/**
	 * Height of the tallest item in the current picture row, or of the heading when one is drawn.
	 */
	float maxhi;
	String date_text_string;

	PdfExportClickListener(WorkSheetSample sample) {
		this.sample = sample;
		last_bottom = 51;
		maxhi = 0;
	}

	public void onClick(View v) {

		// All flags are reset on each click so that choices from an earlier export do not carry
		// over.
		sample.flag_gdrive=false;
		sample.flag_email=false;
		flag_pdf = false;
		flag_date = false;
		flag_img=false;
		flag_cat = false;
		flag_stars = false;

		if (sample.external_PDF.isChecked() == true) {
			sample.flag_email=true;
		}

		if (sample.gdrive_pdf.isChecked() == true) {
			sample.flag_gdrive=true;
		}

		if (sample.Include_date.isChecked() == true) {
			flag_date = true;
		}
		if (sample.Include_images.isChecked() == true) {
			flag_img=true;
		}
		if (sample.Include_category.isChecked() == true) {
			flag_cat = true;
		}

		if (sample.Include_stars.isChecked() == true) {
			flag_stars = true;
		}

		flag_pdf = false;

		// The suffix makes each export's file name unique to the second, and the handler rebuilds
		// the same name from sample.instance to find the file.
		final SimpleDateFormat formatter2 = new SimpleDateFormat(
				"_yyyyMMMdd_HHmmss");
		Date day1 = new Date();
		sample.instance = formatter2.format(day1);
		final ProgressDialog dialog = new ProgressDialog(sample);
		dialog.setMessage(sample.getText(R.string.Please_wait).toString());
		dialog.setIndeterminate(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		final Thread t = new Thread(new Runnable() {
			private String main_text_string;
			private String category;
			private int r;

			public void run() {
				try {

					// Rows are read from the first to the last, with one pass of the loop below
					// per row.
					sample.cur11.moveToFirst();
					File file = new File(Environment.getExternalStorageDirectory() +  "/JournalNotesDemo/Export/PDF/");

					try {
						file.mkdirs();
					} catch (Exception e) {
						e.printStackTrace();
					}
					FileOutputStream fos = new FileOutputStream(
							Environment.getExternalStorageDirectory() + "/JournalNotesDemo/Export/PDF/" + sample.getString(R.string.Exported)
									+ sample.instance + ".pdf");
					PDF pdf = new PDF(fos);
					Font f1 = new Font(pdf, CoreFont.HELVETICA);
					// Set size of the font
					f1.setSize(10f);
					while (!sample.cur11.isAfterLast()) {
						// Column 11 is the category. Null or "extra2" means none. A value starting
						// with "#" and longer than 6 characters loses its first 7, so
						// "#123456Work" becomes "Work".
						if ((sample.cur11.getString(11)==null) || (sample.cur11.getString(11).equals("extra2"))) {

							category = "";
						} else if((sample.cur11.getString(11).length() > 6)&&((sample.cur11.getString(11).substring(0,1).equals("#"))))		{
							category = sample.cur11.getString(11).substring(7);
						}
						else{	category = sample.cur11.getString(11);
						}

						// Column 4 is the rating. Here 5 becomes 0, and only 1 to 3 produce stars
						// further down.
						if ((sample.cur11.getInt(4)!= 5)) {
							r = sample.cur11.getInt(4);
						} else {
							r = 0;
						}

						date_text_string = sample.cur11.getString(1);
						String dtStart=date_text_string;

						SimpleDateFormat format_in = new SimpleDateFormat(
								"yyyy, MMM dd, h:mm a");
						SimpleDateFormat format_out_en = new SimpleDateFormat(
								"EE d MMM/yy-h:mm a");
						SimpleDateFormat format_out_de = new SimpleDateFormat(
								"EE d MMM/yy-H:mm");

						try {


							// If parsing fails, the raw column text stays in date_text_string.
							// sample.pm equal to "pm" selects the 12-hour output, and anything
							// else selects 24-hour.
							Date date1 = format_in.parse(dtStart);

							if (sample.pm.equals("pm")) {
								date_text_string = format_out_en.format(date1);
							} else {
								date_text_string = format_out_de.format(date1);
							}


						} catch (ParseException e) {
							e.printStackTrace();
						}

						try{
							// fromHtml removes markup. If it throws, the raw column text is used
							// instead.
							main_text_string=Html.fromHtml(sample.cur11.getString(3)).toString();
						}
						catch(Exception e){
							main_text_string=sample.cur11.getString(3).toString();
							e.printStackTrace();}

						// Each row starts on a fresh Letter page.
						Page page = new Page(pdf, Letter.PORTRAIT);
						TextLine cat = new TextLine(f1);


						String head="";
						String stars="";
						
							if (r == 1) {
								stars = "   *";
							}
							else if (r == 2) {
								stars = "   **";
							}
							else if (r == 3) {
								stars = "   ***";
							}


						if ((flag_date == true)) {
							head=head+date_text_string;
						}


						// The heading is built as date, then " - category" (the separator only
						// when a date precedes it), then the stars.
						if ((category.equals("") == false) && (flag_cat == true) && (flag_date == true)) {
							head=head +" - "+ category;//$NON-NLS-1$
						}
						else if ((category.equals("") == false) && (flag_cat == true) && (flag_date == false)) {
							head=head + category;
						}
						if ((stars.equals("") == false) &&  (flag_stars == true)) {
							head=head + stars;
						}
						cat.setText(head);
						cat.setFont(f1);
						cat.setPosition(51, 51);
						// The heading line and its rule are drawn only when the heading has text.
						// The rule runs from x 51 to 561, half a font height below the baseline,
						// and the content start moves below it.
						if (((flag_date == true) || (flag_cat == true)|| (flag_stars == true)) && (head.equals("")==false)) {
							


							cat.drawOn(page);

							Line line = new Line(51,51+ f1.getHeight()/2, 51+510, 51+f1.getHeight()/2);
							line.drawOn(page);
							last_bottom=51+f1.getHeight();
							maxhi=f1.getHeight();
						}
						else{last_bottom=51;
						maxhi=0;
						}
						
						float last_right=51;

				
												
						// The pictures come from a folder named after the row id in column 0. Only
						// names ending in upper-case ".PNG" are accepted.
						File images = new File(Environment.getExternalStorageDirectory() + "/JournalNotesDemo/notes/" + Integer.toString(sample.cur11.getInt(0)) + "/");
						
						
						
						
						File[] imagelist = images.listFiles(new FilenameFilter() {
							public boolean accept(File dir, String name) {
								return name.endsWith(".PNG");
							}
						});
						String[] mFiles1 = null;
						String[] mFiles = null;

						if (imagelist != null) {
							mFiles1 = new String[imagelist.length];
							mFiles = new String[imagelist.length];
							for (int i = 0; i < imagelist.length; i++) {
								mFiles[i] = imagelist[i].getAbsolutePath();
								mFiles1[i] = imagelist[i].getAbsolutePath()
										.replace(".PNG", "");
							}
						}
						
						if (mFiles1 != null&flag_img) {
							
							

							for (int ii = 0; ii < mFiles1.length; ii++) {
								Bitmap myBitmap = null;
								String imageFileName = mFiles[ii];
								File imgFile = new File(imageFileName);
								if (imgFile.exists()) {

									myBitmap = BitmapFactory.decodeFile(imageFileName);
								}
								// A picture that is gone or cannot be decoded is left out of the PDF.
								if (myBitmap == null) {
									continue;
								}
								
								// Each bitmap is re-encoded as JPEG at quality 100 into a temp
								// file, because the PDF image is created as ImageType.JPG.
								File tmpfile = File.createTempFile("tempfile", ".tmp"); //$NON-NLS-1$ //$NON-NLS-2$
								tmpfile.deleteOnExit();
								FileOutputStream fileOutStr;
								try {
									fileOutStr = new FileOutputStream(tmpfile);
									BufferedOutputStream bufOutStr = new BufferedOutputStream(fileOutStr);
									myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bufOutStr);
									bufOutStr.flush();
									bufOutStr.close();
								} catch (Exception e) {
									
									e.printStackTrace();
								}

								InputStream f=new FileInputStream(tmpfile.getPath());
								Image image1 = new Image(pdf, f, ImageType.JPG);
								image1.scaleBy(0.5);
								




								// Pictures go left to right, 10 apart, at half scale. For 200-wide
								// pictures, the first sits at x 51 (last_right becomes 261) and
								// the second at 261 (last_right 471). The third would push
								// last_right to 681, which is past 551, so it wraps.
								image1.setPosition(last_right, last_bottom);
								last_right=last_right+10+image1.getWidth();
								if(maxhi<image1.getHeight()){
									maxhi=image1.getHeight();
								}
								


								if (last_right<(51+500)) {
									image1.drawOn(page);
									
								}
								


								else {
									// A wrap moves down by the row height plus 10. The picture
									// starts a new row at x 51 if it ends above 731; otherwise it
									// goes to the top of a new page.
									last_bottom=last_bottom+10+maxhi;
									if(last_bottom+image1.getHeight()+10<61+670){	
										last_right=51;
										image1.setPosition(last_right , last_bottom);
										last_right=last_right+10+image1.getWidth();
										image1.drawOn(page);
									}
									else{

										// Replacing page also sends the row's text to this new
										// page.
										page = new Page(pdf, Letter.PORTRAIT);
										last_bottom=51;
										last_right=51;
										image1.setPosition(last_right, last_bottom);

										last_right=last_right+10+image1.getWidth();											
										image1.drawOn(page);

									}

								}
								f.close();

							}

						}
						TextColumn column = new TextColumn(f1);
						column.setLineBetweenParagraphs(false);
						column.setLineSpacing(1.0);

						if (mFiles1!=null&flag_img){
							// The text column starts 10 below the picture rows. Its height of 0
							// lets the column grow with each paragraph added.
							if(last_bottom>maxhi){								
								column.setPosition(51, last_bottom+maxhi+10);
							}
							else{
								column.setPosition(51, 51+10+maxhi);								
							}

							column.setSize(511, 0f);	
						}
						else{

							column.setPosition(51, last_bottom);
							column.setSize(511, 0f);	
						}

						// Each newline-separated line becomes its own justified paragraph. Lines
						// are added until the column would pass the space left above 741. The
						// overflowing line is removed and marker keeps its index, and marker
						// equals tlines.length when everything fit.
						String[] tlines = main_text_string.split("\n");


						int marker=0;
						for (int i=0;i<tlines.length;i++){
							TextLine text = new TextLine(f1);
							text.setText(tlines[i]);
							text.setFont(f1);
							Paragraph  pn = new Paragraph();
							pn.setAlignment(Align.JUSTIFY);
							pn.add(text);
							column.addParagraph(pn);
							if(column.getSize().getHeight()<(741-(last_bottom+maxhi+10))){
								marker=tlines.length;

							} else{ 
								marker=i;
								column.removeLastParagraph();
								
								break;
							}

						}

						column.drawOn(page);	

						
						// column1 is reused for every overflow page. Each page empties it with
						// tlines.length removals, then refills it from marker.
						TextColumn column1 = new TextColumn(f1);
						column1.setLineBetweenParagraphs(false);
						column1.setLineSpacing(1.0);					
						column1.setPosition(51,51 );
						column1.setSize(511, 0f);	

						// Lines that did not fit go on further pages
						while(marker<tlines.length){
						page = new Page(pdf, Letter.PORTRAIT);
						for (int i=0;i<tlines.length;i++){
							column1.removeLastParagraph();
						}

						for(int i=marker;i<tlines.length;i++) {
							TextLine text1 = new TextLine(f1);
							text1.setText(tlines[i]);
							text1.setFont(f1);
							Paragraph  pn = new Paragraph();
							pn.setAlignment(Align.JUSTIFY);
							pn.add(text1);
							column1.addParagraph(pn);
							// A page takes lines while the column stays under 690 high. The first
							// line (i == marker) is always kept, so marker advances even when a
							// single line is taller than a page.
							if(column1.getSize().getHeight()<690 || i==marker){
								 
							} else{ marker=i;
							column1.removeLastParagraph();
							break;
							}
							if(i==(tlines.length-1)){
								marker=tlines.length;
							}
							
						}
					
					column1.drawOn(page);	
					
						}

											

						sample.cur11.moveToNext();
					}

					// flag_pdf is set only after the flush and close succeed, so a failure leaves
					// it false and the handler reports failure.
					pdf.flush();
					fos.close();

					dialog.cancel();

					flag_pdf=true;
					Message mesg2 = new Message();
					sample.mHandler2.sendMessage(mesg2);

				} catch (Exception e) {

					e.printStackTrace();
					dialog.cancel();
					
					Message mesg2 = new Message();
					sample.mHandler2.sendMessage(mesg2);

				}
			}
		});

		// The handler runs on the thread that called onClick. It is set before the worker starts,
		// and handleMessage picks success or failure from flag_pdf alone.
		sample.mHandler2 = new Handler() {

			@Override
			public void handleMessage(Message mesg) {
				// Printing runs on KitKat and later when that option is checked. The email choice
				// takes precedence over Drive, and the path label appears only when neither is
				// chosen.
				if (flag_pdf == true) {
					if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)&&(sample.print_export.isChecked()==true))
					{
						sample.pr = true;
						sample.doPrint(new File(
								Environment.getExternalStorageDirectory() + "/JournalNotesDemo/Export/PDF/" + sample.getString(R.string.Exported)
										+sample. instance + ".pdf"));	

						sample.origDir=new File(
								Environment.getExternalStorageDirectory() + "/JournalNotesDemo/Export/PDF/" + sample.getString(R.string.Exported)
										+ sample.instance + ".pdf");

					}
					if (sample.flag_email==true) {										
						Uri u = Uri.parse("file://"+
								Environment.getExternalStorageDirectory() + "/JournalNotesDemo/Export/PDF/" + sample.getString(R.string.Exported)
										+ sample.instance + ".pdf");
						// Create the message
						Intent emailIntent = new Intent(Intent.ACTION_SEND);
						emailIntent.putExtra(Intent.EXTRA_SUBJECT, sample.getString(R.string.app_name) +
								": "+sample.getString(R.string.PDF_file_attached));
						emailIntent.putExtra(Intent.EXTRA_TEXT, sample.getString(R.string.PDF_file_attached) +
								": " + sample.getString(R.string.Exported) +
								sample.instance + ".pdf");
						// the attachment
						emailIntent.putExtra(Intent.EXTRA_STREAM, u);
						emailIntent.setType("text/plain");

						sample.startActivityForResult(Intent.createChooser(emailIntent, sample.getString(R.string.choose)), 10);										
					}
					else if(sample.flag_gdrive==true) {
						
						
						// gdrive_backup receives the folder and the file name as separate extras.
						Intent kk1 = new Intent(sample, gdrive_backup.class);
						kk1.putExtra("folder_name", 
								Environment.getExternalStorageDirectory() + "/JournalNotesDemo/Export/PDF/");
						kk1.putExtra("save_gdrive", sample.getString(R.string.Exported)+
								sample.instance + ".pdf");

						sample.startActivity(kk1);
					}								
					else {

						sample.export_result_pdf.setText(sample.getString(R.string.PDF_File) +" SD-Card/JournalNotesDemo/Export/PDF/" + sample.getString(R.string.Exported)
								+sample.instance + ".pdf");
						sample.export_result_pdf.setVisibility(View.VISIBLE);
					}
				} else {

					sample.export_result_pdf.setText("Could not create PDF file");
					sample.export_result_pdf.setVisibility(View.VISIBLE);
				}
			}
		};
		t.start();

	}


}
