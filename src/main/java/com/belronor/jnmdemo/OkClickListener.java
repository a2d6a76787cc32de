/*
 * Listener for the OK button of the "PDF created" dialog when neither email nor Drive was chosen.
 */
package com.belronor.jnmdemo;

import android.content.DialogInterface;

class OkClickListener implements android.content.DialogInterface.OnClickListener {
	final ResultHandler handler;
	
	OkClickListener(ResultHandler o) {
	  this.handler = o;
	}

	public void onClick(DialogInterface dialog, int which) {
		//OK do nothing
	}
}
