/*
 * Shows the outcome of a PDF export when the worker thread sends its empty message. The handler
 * runs on the thread that created it during the export click. The owner's flag_pdf decides between
 * success and failure. On success, the email choice takes precedence over Drive, and the dialog's
 * button gets a listener built from this handler.
 */
package com.belronor.jnmdemo;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

class ResultHandler extends Handler {
	final ExportOptionsListener listener;
	
	ResultHandler (ExportOptionsListener o) {
	  this.listener = o;
	}

	/**
	 * The message carries no data; every detail is read from the listener and its owner when it is
	 * handled.
	 */
	public void handleMessage(Message mesg) {
		//only if PDF-file was created
		if(listener.owner.flag_pdf){
			//asking what to do with the PDF-file:
			//send PDF to email
			if(listener.flag_email){
				final AlertDialog.Builder adPDF = new AlertDialog.Builder(listener.owner);

				// The shown path starts with a fixed label, then the file name built the same way
				// as the written file.
				adPDF.setTitle(R.string.PDF_created)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setMessage(listener.owner.getString(R.string.PDF_File) + " SD-Card/JournalNotesDemo/PDF/" + listener.owner.date_text_string.replace("/","").replace(" ","").replace(",","-").replace(":",".") + "-" + listener.owner.note_id + ".pdf")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton(R.string.Email_PDF, new EmailClickListener(ResultHandler.this)).show();
			}
			//save PDF to google drive
			else if(listener.flag_gdrive){
				final AlertDialog.Builder adPDF = new AlertDialog.Builder(listener.owner);

				adPDF.setTitle(R.string.PDF_created)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setMessage(listener.owner.getString(R.string.PDF_File) + " SD-Card/JournalNotesDemo/PDF/" + listener.owner.date_text_string.replace("/","").replace(" ","").replace(",","-").replace(":",".") + "-" + listener.owner.note_id + ".pdf")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton(R.string.Save_PDF_to_Google_Drive, new GdriveClickListener(ResultHandler.this)).show();	
			}
			//do nothing, just OK
			else{
				final AlertDialog.Builder adPDF = new AlertDialog.Builder(listener.owner);

				adPDF.setTitle(R.string.PDF_created)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setMessage(listener.owner.getString(R.string.PDF_File) + " SD-Card/JournalNotesDemo/PDF/" + listener.owner.date_text_string.replace("/","").replace(" ","").replace(",","-").replace(":",".") + "-" + listener.owner.note_id + ".pdf")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton(R.string.OK, new OkClickListener(ResultHandler.this)).show();
			}
		}
		else {
			// Reached when the worker threw before setting flag_pdf, for example if the file could
			// not be opened.
			new AlertDialog.Builder(listener.owner).setTitle("Error").setIcon(android.R.drawable.ic_dialog_alert).setMessage("Could not create PDF file").setPositiveButton(R.string.OK, new ErrorOkClickListener(ResultHandler.this)).show();
		}
	}
}
