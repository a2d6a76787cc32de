/*
 * Sends the exported PDF to the gdrive_backup activity, which receives the PDF folder and the file
 * name as extras. This happens when the Drive button of the "PDF created" dialog is pressed.
 */
package com.belronor.jnmdemo;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import java.io.File;

class GdriveClickListener implements android.content.DialogInterface.OnClickListener {
	final ResultHandler handler;
	
	GdriveClickListener(ResultHandler o) {
	  this.handler = o;
	}

	public void onClick(DialogInterface dialog, int which) {  
		// saving PDF to Google Drive
		handler.listener.owner.noteDir = new File(Environment.getExternalStorageDirectory() + "/JournalNotesDemo/PDF/");
		Intent kk1 = new Intent(handler.listener.owner, gdrive_backup.class);
		kk1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		kk1.putExtra("folder_name", handler.listener.owner.noteDir.toString());
		// The name follows the same date and note id rule as the written file, so the activity
		// gets the file just exported.
		kk1.putExtra("save_gdrive", handler.listener.owner.date_text_string.replace("/","").replace(" ","").replace(",","-").replace(":",".") + "-" + handler.listener.owner.note_id + ".pdf");
		handler.listener.owner.startActivity(kk1);
	}
}
