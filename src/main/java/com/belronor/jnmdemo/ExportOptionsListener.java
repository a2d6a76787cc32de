/*
 * Reads the ticked entries of the export options list and then writes the PDF on a background
 * thread. An indeterminate progress dialog stays up while it runs. The chosen flags and the layout
 * positions last_bottom and maxhi are shared with PdfWriterTask, which updates the positions.
 * ResultHandler reads the flags when the worker reports back.
 */
package com.belronor.jnmdemo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;

class ExportOptionsListener implements android.content.DialogInterface.OnClickListener {
	final tablet owner;
	boolean flag_email;
	boolean flag_gdrive;
	boolean flag_date;
	boolean flag_cat;
	boolean flag_stars;
	boolean flag_img;
	float last_bottom;
	float maxhi;
	
	ExportOptionsListener(tablet o) {
	  this.owner = o;
	  last_bottom = 51;
	  maxhi = 0;
	}

	public void onClick(DialogInterface dialog1, int id) {				
		// List positions 0 to 5 map to email, Drive, date, images, category and stars; unticked
		// rows leave their flag unchanged.
		SparseBooleanArray CheCked = ((AlertDialog)dialog1).getListView().getCheckedItemPositions();		
		if (CheCked.get(0)){
			flag_email = true;
		}
		if (CheCked.get(1)){
			flag_gdrive = true;
		}
		if (CheCked.get(2)){
			flag_date = true;
		}
		if (CheCked.get(3)){
			flag_img = true;
		}
		if (CheCked.get(4)){
			flag_cat = true;
		}
		if (CheCked.get(5)){
			flag_stars = true;
		}
		
		// Cleared before the worker starts, so a run that throws is reported as an error; the
		// worker sets it only after the file is written.
		owner.flag_pdf = false;
		
		final ProgressDialog dialog = new ProgressDialog(owner);
		dialog.setMessage(owner.getText(R.string.Please_wait).toString());
		dialog.setIndeterminate(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		
		//creating a handler to get notified
		owner.mHandler2 = new ResultHandler(ExportOptionsListener.this);
		//creating a thread for the pdf-creation
		Thread t = new Thread(new PdfWriterTask(ExportOptionsListener.this, dialog));
		t.start();
	}	
}
