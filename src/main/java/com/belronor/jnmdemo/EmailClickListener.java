/*
 * Shows the user's mail apps with the exported PDF attached, when the positive button of the "PDF
 * created" dialog is pressed. The owning activity is reached through the ResultHandler and its
 * ExportOptionsListener.
 */
package com.belronor.jnmdemo;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

class EmailClickListener implements android.content.DialogInterface.OnClickListener {
	final ResultHandler handler;
	
	EmailClickListener(ResultHandler o) {
	  this.handler = o;
	}

	/**
	 * The attachment path rebuilds the name the PDF writer used: for example, date "12/05/2014,
	 * 10:30" with note 7 gives 12052014-10.30-7.pdf under JournalNotesDemo/PDF on external
	 * storage.
	 */
	public void onClick(DialogInterface dialog, int which) {
		// sending the PDF by email
		Uri u = Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/JournalNotesDemo/PDF/" + handler.listener.owner.date_text_string.replace("/","").replace(" ","").replace(",","-").replace(":",".") + "-" + handler.listener.owner.note_id + ".pdf");
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, handler.listener.owner.getString(R.string.app_name) + ": " + handler.listener.owner.date_text_string);
		emailIntent.putExtra(Intent.EXTRA_TEXT, handler.listener.owner.getString(R.string.PDF_file_attached));
		emailIntent.putExtra(Intent.EXTRA_STREAM, u);
		emailIntent.setType("text/plain");		    
		handler.listener.owner.startActivity(Intent.createChooser(emailIntent, handler.listener.owner.getString(R.string.choose)));
	}
}
