package com.belronor.jnmdemo;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Password prompt that stands before a locked note. The right password (column 2 of the first
 * tbl_settings row) opens read_note with the extras this screen got, less "pwo"; a wrong one
 * leaves the note closed.
 */
public class locka extends Activity {
	private EditText pw_it;
	private Bundle extras;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.locka);
		setTitle(getText(R.string.Locked_Note).toString() + " - " + getText(R.string.app_name).toString());
		extras = getIntent().getExtras();
		pw_it = (EditText) findViewById(R.id.locka_password);
		Button ok = (Button) findViewById(R.id.locka_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				check();
			}
		});
	}

	private void check() {
		SQLiteDatabase db = openOrCreateDatabase("jnmd.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		Cursor cur5 = db.query("tbl_settings", null, null, null, null, null, null);
		cur5.moveToPosition(0);
		String pw = cur5.getString(2);
		cur5.close();
		db.close();
		if (pw == null) pw = "";
		if (pw_it.getText().toString().equals(pw)) {
			Intent i = new Intent(this, read_note.class);
			if (extras != null) i.putExtras(extras);
			i.removeExtra("pwo");
			startActivity(i);
			finish();
		} else {
			pw_it.setText("");
			Toast.makeText(this, R.string.Access_denied, Toast.LENGTH_SHORT).show();
		}
	}
}
