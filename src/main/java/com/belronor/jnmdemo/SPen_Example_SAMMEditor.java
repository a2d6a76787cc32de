/*
 * Lets the user draw with a finger on a picture or on a blank page, then reopens edit_screen.
 * background() builds a mutable bitmap, and DrawView commits each finished stroke into it. save()
 * writes that bitmap as a JPEG into the note's folder, updates or inserts the tbl_main row
 * according to "from", and forwards the note's fields. cancel(), which Back also reaches, leaves
 * without writing the file. save and cancel call equals on "from", so that extra must be set.
 */
package com.belronor.jnmdemo;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Drawing with the finger on a blank page, or on the picture named by "ExtraSelectedPath". Save
 * writes notes/<record_number>/<yyyyMMMdd-hhmmss>.drawing.jpg (or back to the opened drawing
 * "SpenFileName"), stores the note as AudioRecorder does for audio and opens edit_screen with it.
 */
public class SPen_Example_SAMMEditor extends Activity {

	/**
	 * Read once in onCreate; background, save, cancel and insert_note all read it.
	 */
	protected Bundle extras;
	private DrawView draw_view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spen);

		setTitle(getText(R.string.Drawing).toString() + " - " + getText(R.string.app_name).toString());

		extras = getIntent().getExtras();

		// background() reads extras, so it has to run after extras is set.
		draw_view = new DrawView(this, background());
		((FrameLayout) findViewById(R.id.spen_canvas)).addView(draw_view);

		Button spen_save = (Button) findViewById(R.id.spen_save_button);
		spen_save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});

		Button spen_cancel = (Button) findViewById(R.id.spen_cancel_button);
		spen_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancel();
			}
		});
	}

	/** The page drawn on: the picture at "ExtraSelectedPath", or the blank R.raw.abg. */
	private Bitmap background() {
		Bitmap bm = null;
		if (extras.getString("ExtraSelectedPath") != null) {
			bm = picture(extras.getString("ExtraSelectedPath"));
		}
		// A blank page takes the screen's pixel width.
		int w = getResources().getDisplayMetrics().widthPixels;
		if (bm == null) {
			bm = BitmapFactory.decodeResource(getResources(), R.raw.abg);
		} else if (extras.getString("spen_w") != null) {
			// edit_screen sends the screen width; the height keeps the picture's ratio
			w = Integer.parseInt(extras.getString("spen_w"));
		} else {
			// Without spen_w the picture keeps its own width, so the scale below is 1:1.
			w = bm.getWidth();
		}
		// The height keeps the ratio, e.g. a 1200x1600 picture at w = 720 becomes 720x960. The
		// mutable ARGB_8888 copy is what DrawView's Canvas draws into.
		return Bitmap.createScaledBitmap(bm, w, w * bm.getHeight() / bm.getWidth(), true).copy(Bitmap.Config.ARGB_8888, true);
	}

	/** Decodes the picture as edit_screen does: half size above 2000 px, a quarter above 4000 px. */
	protected Bitmap picture(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size. A 5000x3000 picture then decodes at a quarter size,
		// 1250x750. A path that cannot be decoded yields null, and background falls back to the
		// blank page.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inJustDecodeBounds = false;
		if (options.outWidth > 4000 || options.outHeight > 4000) {
			options.inSampleSize = 4;
		} else if (options.outWidth > 2000 || options.outHeight > 2000) {
			options.inSampleSize = 2;
		}
		return BitmapFactory.decodeFile(path, options);
	}

	private void save() {
		// A drawing that was opened is saved back; a picture keeps its file and the drawing over it
		// is a new drawing file.
		String spen_file_name = extras.getString("SpenFileName");
		// An opened picture, or no file at all, gets a new name made from the current time.
		if (spen_file_name == null || !spen_file_name.endsWith(".drawing.jpg")) {
			spen_file_name = new SimpleDateFormat("yyyyMMMdd'-'hhmmss").format(new Date()) + ".drawing.jpg";
		}
		File noteDir = new File(Environment.getExternalStorageDirectory() + "/JournalNotesDemo/notes/" + extras.getString("record_number") + "/");
		// Creates the note's folder when it does not exist yet; record_number names it.
		noteDir.mkdirs();
		try {
			OutputStream outStream = new FileOutputStream(new File(noteDir, spen_file_name));
			// The page is saved at JPEG quality 100. A write error is only printed, and
			// edit_screen still opens.
			draw_view.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			outStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Intent pic = new Intent(this, edit_screen.class);
		pic.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (extras.getString("widget") != null)
			pic.putExtra("widget", extras.getString("widget"));
		pic.putExtra("pics", "pics");
		pic.putExtra("PicFileName", spen_file_name);
		pic.putExtra("record_number", extras.getString("record_number"));
		pic.putExtra("edit_text", extras.getString("edit_text"));

		// "edit" marks the existing row as holding a drawing and stamps edit_time. "start" inserts
		// a new row, and any other value only passes "none" on.
		if (extras.getString("from").equals("edit")) {
			pic.putExtra("from", "edit_menu");
			SQLiteDatabase db7 = openOrCreateDatabase("jnmd.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
			ContentValues updateCountry1 = new ContentValues();
			updateCountry1.put("extra3", "spen");
			updateCountry1.put("edit_time", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
			db7.update("tbl_main", updateCountry1, "_id=?", new String[] { extras.getString("record_number") });
			db7.close();
		} else if (extras.getString("from").equals("start")) {
			pic.putExtra("from", "start");
			// start_screen1 sends the reminder as "extra1"
			pic.putExtra("reminder", extras.getString("extra1"));
			insert_note("spen");
		} else
			pic.putExtra("from", "none");

		pic.putExtra("stars_number", extras.getString("stars_number"));
		pic.putExtra("date_it", extras.getString("date_it"));
		if (extras.getString("timestamp_raw") != null)
			pic.putExtra("timestamp_raw", extras.getString("timestamp_raw"));
		pic.putExtra("todo", extras.getString("todo"));
		pic.putExtra("pic_flag", extras.getString("pic_flag"));
		pic.putExtra("aud_flag", extras.getString("aud_flag"));
		pic.putExtra("vid_flag", extras.getString("vid_flag"));
		pic.putExtra("file_flag", extras.getString("file_flag"));
		pic.putExtra("file_name", spen_file_name);
		pic.putExtra("extra1", "extra1");
		pic.putExtra("extra2", extras.getString("category"));
		pic.putExtra("extra3", "spen");
		pic.putExtra("extra4", "extra4");
		startActivity(pic);
		finish();
	}

	/** Stores the new note started on start_screen1. */
	private void insert_note(String extra3) {
		// Builds the row from the extras. extra4 gets the current millis, which ListStart.deleted
		// later copies into tbl_edits, and unixtime breaks ties in the journal's order.
		SQLiteDatabase db6 = openOrCreateDatabase("jnmd.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		ContentValues values6 = new ContentValues();
		values6.put("country_name", extras.getString("edit_text"));
		values6.put("plain_text", Html.fromHtml(extras.getString("edit_text")).toString());
		values6.put("num_stars", extras.getString("stars_number"));
		values6.put("timestamp", extras.getString("date_it"));
		// parseInt throws when timestamp_raw is missing or not a number.
		values6.put("timestamp_raw", Integer.parseInt(extras.getString("timestamp_raw")));
		values6.put("todo", extras.getString("todo"));
		values6.put("extra1", extras.getString("extra1"));
		values6.put("extra2", extras.getString("category"));
		values6.put("extra3", extra3);
		values6.put("extra4", String.valueOf(System.currentTimeMillis()));
		values6.put("picture", "none");
		values6.put("video", "none");
		values6.put("audio", "none");
		values6.put("files", "none");
		values6.put("unixtime", System.currentTimeMillis());
		db6.insert("tbl_main", null, values6);
		db6.close();

		Toast.makeText(getBaseContext(), R.string.Note_saved, Toast.LENGTH_SHORT).show();
	}

	/** Leaves without the drawing, as AudioRecorder's Back does. */
	private void cancel() {
		// "edit" goes back to the note with CLEAR_TOP. "start" with non-blank text, HTML stripped,
		// saves the note and opens it. Anything else only finishes.
		Intent i = new Intent(this, edit_screen.class);
		i.putExtra("record_number", extras.getString("record_number"));
		i.putExtra("edit_text", extras.getString("edit_text"));
		i.putExtra("date_it", extras.getString("date_it"));
		i.putExtra("stars_number", extras.getString("stars_number"));
		i.putExtra("todo", extras.getString("todo"));
		i.putExtra("from", "read");
		if (extras.getString("from").equals("edit")) {
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} else if (extras.getString("from").equals("start") && extras.getString("edit_text") != null
				&& !Html.fromHtml(extras.getString("edit_text")).toString().equals("")) {
			// the text typed before the drawing was started is kept
			insert_note("extra3");
			i.putExtra("widget", extras.getString("widget"));
			startActivity(i);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back takes the same path as the cancel button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancel();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** Shows the page fitted into the view; finger strokes are drawn onto the page. */
	static class DrawView extends View {

		/**
		 * save() compresses this bitmap. Strokes reach it only when the finger lifts.
		 */
		final Bitmap bitmap;
		private final Canvas bitmap_canvas;
		private final Path path = new Path();
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Matrix matrix = new Matrix();
		private final Matrix inverse = new Matrix();

		DrawView(Context context, Bitmap bitmap) {
			super(context);
			this.bitmap = bitmap;
			bitmap_canvas = new Canvas(bitmap);
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
			// The stroke is 1/150 of the page width but at least 3 px, so a 1080 px page draws 7
			// px lines.
			paint.setStrokeWidth(Math.max(3, bitmap.getWidth() / 150));
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			// Fits the page inside the view and centres it. A 720x960 page in a 1080x1500 view
			// scales by min(1.5, 1.5625) = 1.5 to 1080x1440, with a 30 px top offset. The inverse
			// maps touches back to page pixels.
			float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
			matrix.setScale(scale, scale);
			matrix.postTranslate((w - bitmap.getWidth() * scale) / 2, (h - bitmap.getHeight() * scale) / 2);
			matrix.invert(inverse);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawBitmap(bitmap, matrix, null);
			canvas.save();
			// The live path is in page coordinates, so the same matrix places it over the page;
			// restore keeps the matrix off later drawing.
			canvas.concat(matrix);
			canvas.drawPath(path, paint);
			canvas.restore();
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float[] point = { event.getX(), event.getY() };
			// Screen point to page pixel, so strokes land where the finger is whatever the fit
			// scale.
			inverse.mapPoints(point);
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					path.moveTo(point[0], point[1]);
					break;
				case MotionEvent.ACTION_MOVE:
					path.lineTo(point[0], point[1]);
					break;
				case MotionEvent.ACTION_UP:
					path.lineTo(point[0], point[1]);
					// Commits the finished stroke into the page and clears the path for the next
					// one.
					bitmap_canvas.drawPath(path, paint);
					path.reset();
					break;
				default:
			}
			invalidate();
			return true;
		}
	}
}
