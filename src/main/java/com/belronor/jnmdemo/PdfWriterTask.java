package com.belronor.jnmdemo;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Message;
import android.text.Html;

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
import java.io.InputStream;

/**
 * Builds the note's PDF on a background thread, then always posts one message to owner.mHandler2,
 * on success or failure; owner.flag_pdf tells the handler which.
 */
class PdfWriterTask implements Runnable {

	final ExportOptionsListener listener;
	private final ProgressDialog progressDialog;
	
	PdfWriterTask(ExportOptionsListener o, ProgressDialog dialog) {
	  this.listener = o;
	  this.progressDialog = dialog;
	}
	
	public void run() {
		try{		
			// Directory on SD-card where PDF file will be written
			File file1 = new File(Environment.getExternalStorageDirectory() + "/JournalNotesDemo/PDF/");

			// Create directory
			try{
				file1.mkdirs();
			}
			catch(Exception e){
				e.printStackTrace();
			}
			// The file name must match the one rebuilt in ResultHandler, EmailClickListener and
			// GdriveClickListener. For example, "a/b c,d:e" with note_id 7 gives "abc-d.e-7.pdf".
			FileOutputStream fos = new FileOutputStream(Environment.getExternalStorageDirectory() + "/JournalNotesDemo/PDF/" + listener.owner.date_text_string.replace("/","").replace(" ","").replace(",","-").replace(":",".") + "-" + listener.owner.note_id + ".pdf"); 

			//create pdf
			PDF pdf1 = new PDF(fos);
			// Letter portrait is 612 x 792 points; the 51 point margins and the 511 point column
			// width below assume this size.
			Page page1 = new Page(pdf1, Letter.PORTRAIT);

			//loading the fonts
			Font f1 = new Font(pdf1, CoreFont.HELVETICA);
			f1.setSize(10);

			//category line
			TextLine cat = new TextLine(f1);
			String head = "";
			String stars = "";
			
			// Ratings 1 to 3 give that many stars; any other value gives none.
			if(listener.owner.r == 1){
				stars ="   *";
			}
			else if(listener.owner.r ==2){
				stars = "   **";
			}
			else if(listener.owner.r == 3){
				stars = "   ***";
			}

			if (listener.flag_date){
				head+= listener.owner.date_text_string;
			}
			// The " - " separator is only added when the date comes before the category.
			if (!listener.owner.category.equals("") && listener.flag_cat && listener.flag_date){
				head+=" - " + listener.owner.category;
			}
			else if(!listener.owner.category.equals("") && listener.flag_cat && !listener.flag_date){
				head+= listener.owner.category;
			}
			if(!stars.equals("") && listener.flag_stars){
				head+=stars;
			}
			cat.setText(head);
			cat.setFont(f1);
			cat.setPosition(51, 51);

			//drawing category to page1
			if (!(!listener.flag_date && !listener.flag_cat && !listener.flag_stars) && !head.equals("")) {
				cat.drawOn(page1);
				// The rule spans x 51 to 561, half a font height below the header position.
				Line line = new Line(51, 51 + f1.getHeight() / 2, 561, 51 + f1.getHeight() / 2);
				line.drawOn(page1);
				// last_bottom and maxhi are shared layout state read by the image and text
				// placement below.
				listener.last_bottom = 51 + f1.getHeight();
				listener.maxhi = f1.getHeight();
			}
			else {
				listener.last_bottom = 51;
				listener.maxhi = 0;
			}

			float last_right = 51;
			if(listener.owner.mFiles1 != null & listener.flag_img){
				String imageFileName; 
				for (int ii = 0; ii < listener.owner.mFiles1.length; ii++) {
					Bitmap myBitmap = null;	
					imageFileName = listener.owner.mFiles[ii];
					File imgFile = new File(imageFileName);
					if (imgFile.exists()) {
						myBitmap = BitmapFactory.decodeFile(imageFileName);
					}
					// A picture that is gone or cannot be decoded is left out of the PDF.
					if (myBitmap == null) continue;
					// Convert Bitmap to InputStream:
					File tmpfile = File.createTempFile("tempfile", ".tmp");
					tmpfile.deleteOnExit();
					try {
						FileOutputStream fileOutStr = new FileOutputStream(tmpfile);
						BufferedOutputStream bufOutStr = new BufferedOutputStream(fileOutStr);
						myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bufOutStr);
						bufOutStr.flush();
						bufOutStr.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					InputStream f = new FileInputStream(tmpfile.getPath());		
					Image image1 = new Image(pdf1, f, ImageType.JPG);
					// Images are drawn at half size, left to right with 10 point gaps.
					image1.scaleBy(0.5);
					image1.setPosition(last_right, listener.last_bottom);
					last_right += 10 + image1.getWidth();
					if (listener.maxhi < image1.getHeight()) listener.maxhi = image1.getHeight();
					// Once the running right edge reaches 551, the image wraps to a new row; if
					// that row would end below 731, a new page is started.
					if (last_right < 551){
						image1.drawOn(page1);
					}
					else{
						listener.last_bottom += 10 + listener.maxhi;
						if (listener.last_bottom + image1.getHeight() + 10 < 731){
							last_right = 51;
							image1.setPosition(last_right, listener.last_bottom);
							last_right += 10 + image1.getWidth();
							image1.drawOn(page1);
						}
						else{
							page1 = new Page(pdf1, Letter.PORTRAIT);
							listener.last_bottom = 51;
							last_right = 51;
							image1.setPosition(last_right, listener.last_bottom);
							last_right += 10 + image1.getWidth();
							image1.drawOn(page1);
						}
					}
					f.close();
				} 	
			}

			//add text to text-column
			TextColumn column = new TextColumn(f1);
			column.setLineBetweenParagraphs(false);
			column.setLineSpacing(1);
			if(listener.owner.mFiles1 != null & listener.flag_img){
				// With images, the text starts below the image rows.
				if(listener.last_bottom > listener.maxhi){
					column.setPosition(51,listener.last_bottom + listener.maxhi + 10);
				}
				else{
					column.setPosition(51,listener.maxhi + 61); 
				}
				// Height 0 lets the column grow with its paragraphs, so getSize() can be used to
				// test the fit.
				column.setSize(511, 0);
			}
			else{
				column.setPosition(51, listener.last_bottom); 
				column.setSize(511, 0);
			}

			//add paragraphs of maintext to text-column and on drawing to page
			String text_string;
			String []tlines;
			text_string = listener.owner.main_text_string;
			// using Android API to turn the html of the text into plain text
			try{
				text_string = Html.fromHtml(text_string).toString();
				tlines = text_string.split("\n");
			}
			catch(Exception e){
				tlines = text_string.split("\n");
				e.printStackTrace();
			}
			int firstline2=0;
			// Each line becomes its own justified paragraph. Paragraphs are added until the column
			// fills the space left on the page; the one that overflows is removed, and firstline2
			// marks where the next page resumes. When all lines fit, firstline2 equals
			// tlines.length.
			for(int i = 0; i < tlines.length; i++){
				TextLine text = new TextLine(f1);
				text.setText(tlines[i]);
				text.setFont(f1);
				Paragraph pn = new Paragraph();
				pn.setAlignment(Align.JUSTIFY);
				pn.add(text);
				column.addParagraph(pn);
				if (column.getSize().getHeight() < 741 - (listener.last_bottom + listener.maxhi + 10)){
					if(i == tlines.length -1){
						firstline2 = tlines.length;
					}
				}
				else{
					column.removeLastParagraph();
					firstline2 = i;
					break;
				}
			}
			column.drawOn(page1);
			
			TextColumn column2 = new TextColumn(f1);
			column2.setLineBetweenParagraphs(false);
			column2.setLineSpacing(1);
			// Continuation pages have no header or images, so their text starts at the top margin.
			column2.setPosition(51,51); 
			column2.setSize(511, 0);

			//add the other paragraphs which did not fit on the first pdf-page to following pages
			while(firstline2 < tlines.length){
				// creating new page for the following paragraphs of maintext
				Page page2 = new Page(pdf1, Letter.PORTRAIT);

				// removing paragraphs from column2 which were already added
				for(int p = 0; p < tlines.length; p++){
					column2.removeLastParagraph();
				}
				
				// adding paragraphs to following pages
				for(int i = firstline2; i < tlines.length; i++){
					TextLine text = new TextLine(f1);
					text.setText(tlines[i]);
					text.setFont(f1);
					Paragraph pn = new Paragraph();
					pn.setAlignment(Align.JUSTIFY);
					pn.add(text);
					column2.addParagraph(pn);
					// 690 points is the text height allowed on each continuation page; a paragraph
					// taller than that is drawn alone on its page.
					if (column2.getSize().getHeight() < 690 || i == firstline2){
						if(i == tlines.length -1){
							firstline2 = tlines.length;
						}
					}
					else{
						column2.removeLastParagraph();
						firstline2 = i;
						break;
					}
				}
				// drawing column2 on page2
				column2.drawOn(page2);
			}
			// flag_pdf is set only after the file is flushed and closed, so a failure anywhere
			// above leaves it false and the handler shows the error dialog.
			pdf1.flush();

			fos.close();
			progressDialog.cancel();
			listener.owner.flag_pdf = true;

			//notifying the ResultHandler class after the PDF-file was created
			listener.owner.mHandler2.sendMessage(new Message());
		}		

		catch (Exception e) { // Print stack trace
			e.printStackTrace();
			progressDialog.cancel();
			//notifying the ResultHandler class
			listener.owner.mHandler2.sendMessage(new Message());
		}
	}
}
