/*
 * These tests cover the ways start_screen1 attaches media: camera, gallery, sound recorder and two
 * file browsers. Media is registered by provide() under the "media" authority and answers every
 * query with one DATA row holding a static path, so a returned content Uri resolves to a real
 * file. savedAndEditorOpened() checks that exactly one row matches, that edit_screen was started
 * with that row's id, and that the capturing activity is finishing. Attachments are checked under
 * JournalNotesDemo/notes/<id>/, and noteFile() assumes id 1, the first row of each test.
 */
package com.belronor.jnmdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ArrayAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Camera, gallery, recorder and file browsers put their file under notes/<id>/, save the row, open edit_screen. */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

	/** The media store: a gallery or recorder answers one row whose DATA column holds the file path. */
	public static class Media extends ContentProvider {
		/**
		 * The path is static, so it is shared by whatever provider instance Robolectric creates;
		 * provide() sets it before registering.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
			// Uri, projection and selection are all ignored: every query gets this one row.
			c.addRow(new Object[] { path });
			return c;
		}

		@Override
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			android.os.Bundle out = new android.os.Bundle(); // scan_file: the file is known by its own Uri
			// The file named by arg is handed back as its own file Uri.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static File external(String name, String content) throws Exception {
		// The file is placed relative to the emulated external storage root, and its parent
		// folders are created first.
		File f = new File(Environment.getExternalStorageDirectory(), name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), content.getBytes());
		return f;
	}

	private static File noteFile(String name) {
		// Id 1 is hard-coded, so this suits only the first note a test creates.
		return new File(Environment.getExternalStorageDirectory(), "JournalNotesDemo/notes/1/" + name);
	}

	/** Checks the one row matching and that edit_screen opens it; returns the attached file's name. */
	private static String savedAndEditorOpened(Activity a, String where, String... args) {
		// All columns are read; column 0 is compared with the record number handed to edit_screen
		// below.
		Cursor row = Notes.db().query("tbl_main", null, where, args, null, null, null);
		assertEquals(1, row.getCount());
		row.moveToFirst();
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(edit_screen.class.getName(), edit.getComponent().getClassName());
		// The editor must open the very row that was just saved.
		assertEquals(row.getString(0), edit.getStringExtra("record_number"));
		row.close();
		// The capturing activity closes after handing off.
		assertTrue(a.isFinishing());
		// The attachment's file name travels as the PicFileName extra.
		return edit.getStringExtra("PicFileName");
	}

	static Intent provide(String path) {
		Media.path = path;
		Robolectric.setupContentProvider(Media.class, "media");
		// The Uri's path has no meaning here, since Media.query ignores it.
		return new Intent().setData(Uri.parse("content://media/external/1"));
	}

	@Test
	public void cameraPictureIsSavedAndEditorOpens() throws Exception {
		// While storage is shared, the camera is not started; a toast is shown instead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_SHARED);
		start_screen1 a = Robolectric.buildActivity(start_screen1.class).setup().get();
		shadowOf(a).clickMenuItem(R.id.take_picture);
		assertEquals("Please turn off USB storage", ShadowToast.getTextOfLatestToast());

		Notes.mounted();
		// The provider is registered before the camera flow runs, with a null path in its row.
		provide(null);
		shadowOf(a).clickMenuItem(R.id.take_picture);
		IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// 999 is the request code the result is delivered under.
		assertEquals(999, camera.requestCode);
		// The camera's target file is read from EXTRA_OUTPUT, and the test writes bytes there in
		// the camera's place.
		File shot = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.write(shot.toPath(), new byte[] { 1, 2, 3 }); // the camera writes there
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		// The file the camera wrote is the note's attachment itself, already under notes/1/.
		assertEquals(shot, noteFile(savedAndEditorOpened(a, "picture = ?", "picture")));

		ActivityController<start_screen1> c = Robolectric.buildActivity(start_screen1.class).setup();
		((EditText) c.get().findViewById(R.id.EditText01)).setText("shop");
		shadowOf(c.get()).clickMenuItem(R.id.take_picture);
		// Pausing mimics the camera covering the screen before the cancelled result comes back.
		c.pause(); // the camera opens, then is cancelled: no picture, the typed draft is kept
		shadowOf(c.get()).receiveResult(shadowOf(c.get()).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// The resume and the next pause are the points where the draft is checked as kept.
		c.resume().pause();
		assertEquals(1, Notes.count("plain_text = 'shop' AND picture = 'none'"));
		// Two rows remain: the picture note and the saved draft.
		assertEquals(2, Notes.count(null));
	}

	@Test
	public void galleryPictureIsCopiedIntoTheNote() throws Exception {
		Notes.mounted();
		File src = new File(Environment.getExternalStorageDirectory(), "DCIM/cat.jpg");
		src.getParentFile().mkdirs();
		// A real 4×4 JPEG is written so that the copied file holds decodable image bytes.
		try (FileOutputStream out = new FileOutputStream(src)) {
			android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		}
		start_screen1 a = Robolectric.buildActivity(start_screen1.class).setup().get();
		shadowOf(a).clickMenuItem(R.id.add_picture);
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		// The result Uri resolves through Media to src, the file the app copies from.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, provide(src.getPath()));
		String name = savedAndEditorOpened(a, "picture = ?", "picture");
		// Files.mismatch returns -1 only when the two files are byte-identical.
		assertTrue(Files.mismatch(src.toPath(), noteFile(name).toPath()) == -1);
	}

	@Test
	public void audioGoesToSystemRecorderOrAppRecorderBySetting() throws Exception {
		Notes.mounted();
		// The "audio" widget extra starts recording as the screen is created, without any menu
		// click.
		start_screen1 a = Robolectric.buildActivity(start_screen1.class, new Intent().putExtra("widget", "audio")).setup().get();
		IntentForResult rec = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("android.provider.MediaStore.RECORD_SOUND", rec.intent.getAction());
		// 996 is the recorder's request code.
		assertEquals(996, rec.requestCode);
		File src = external("Recordings/r.mp3", "sound");
		shadowOf(a).receiveResult(rec.intent, Activity.RESULT_OK, provide(src.getPath()));
		String name = savedAndEditorOpened(a, "audio = ?", "audio");
		assertEquals("sound", new String(Files.readAllBytes(noteFile(name).toPath())));

		ContentValues v = new ContentValues();
		v.put("extra1", "app");
		// extra1 set to "app" selects the in-app recorder over the system one.
		Notes.db().update("tbl_settings", v, "_id=?", new String[] { "1" });
		start_screen1 b = Robolectric.buildActivity(start_screen1.class, new Intent().putExtra("widget", "audio")).setup().get();
		Intent own = shadowOf(b).getNextStartedActivity();
		assertEquals(AudioRecorder.class.getName(), own.getComponent().getClassName());
		// The in-app recorder's target lies in notes/2/, because the first recording already made
		// row 1.
		assertTrue(own.getStringExtra("fpath").contains("/JournalNotesDemo/notes/2/"));
	}

	@SuppressWarnings("unchecked")
	private static <T extends ListActivity> T browse(Class<T> browser, int menuItem, String entry) {
		start_screen1 a = Robolectric.buildActivity(start_screen1.class).setup().get();
		((EditText) a.findViewById(R.id.EditText01)).setText("shop");
		shadowOf(a).clickMenuItem(menuItem);
		T b = Robolectric.buildActivity(browser, shadowOf(a).getNextStartedActivity()).setup().get();
		// getPosition returns the entry's index in the browser's list, or -1 when it is absent.
		int at = ((ArrayAdapter<String>) b.getListAdapter()).getPosition(entry);
		b.getListView().performItemClick(null, at, at);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Insert
		// The confirmed insert posts work, so the looper is drained before the row and file are
		// checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return b;
	}

	@Test
	public void browsersAttachAFileOrItsText() throws Exception {
		Notes.mounted();
		external("report.pdf", "%PDF");
		AndroidFileBrowser files = browse(AndroidFileBrowser.class, R.id.add_file, "/report.pdf");
		// A file attachment is marked "file" in the files column, and the row keeps the typed
		// draft "shop" at the start of its text.
		assertEquals("report.pdf", savedAndEditorOpened(files, "files = ? and plain_text like ?", "file", "shop%"));
		assertEquals("%PDF", new String(Files.readAllBytes(noteFile("report.pdf").toPath())));

		external("list.txt", "milk\neggs");
		AndroidFileBrowserText text = browse(AndroidFileBrowserText.class, R.id.add_text, "/list.txt");
		// The text browser appends the file's lines to the draft rather than attaching the file.
		savedAndEditorOpened(text, "plain_text like ?", "shop%milk%eggs%");
	}
}
