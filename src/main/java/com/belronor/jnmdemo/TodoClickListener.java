package com.belronor.jnmdemo;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageView;

/**
 * The ToDo icon of a list row: red (todo) turns green (done) and back. The row's note id is the
 * icon's R.id.img_todo tag, its colour the R.id.text1 tag, as ShowViewBinder sets them.
 */
class TodoClickListener implements View.OnClickListener {
	final SQLiteDatabase db;

	TodoClickListener(SQLiteDatabase d) {
		this.db = d;
	}

	public void onClick(View v) {
		ImageView todo_icon = (ImageView) v;
		ContentValues values = new ContentValues();
		if ("red".equals(todo_icon.getTag(R.id.text1))) {
			values.put("todo", "done");
			todo_icon.setImageResource(R.drawable.check_green);
			todo_icon.setTag(R.id.text1, "green");
		} else {
			values.put("todo", "todo");
			todo_icon.setImageResource(R.drawable.check_red);
			todo_icon.setTag(R.id.text1, "red");
		}
		db.update("tbl_main", values, "_id=?", new String[] { (String) todo_icon.getTag(R.id.img_todo) });
	}
}
