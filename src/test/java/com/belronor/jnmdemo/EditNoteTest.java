/*
 * Drives edit_screen the way a user does: a note made by Notes.add is opened through read_note's
 * Edit item, then changed with menu items, dialogs and results of started activities, and the
 * effects are read back from tbl_main with column. Several actions make the editor restart itself
 * with a new Intent; next builds that Intent into a fresh edit_screen, and the test carries on
 * with that instance. Actions on attachments are sent straight to onContextItemSelected with a
 * menu item whose menu info holds the gallery position. Native graphics mode decodes real bitmaps,
 * so preview sizes and rotations can be checked.
 */
package com.belronor.jnmdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.RatingBar;
import android.widget.TextView;

import com.aviary.android.feather.sdk.FeatherActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

/** The note editor: a note opened with its previews, the note details, a picture taken, the attachment menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditNoteTest {

	/** Opens the editor as read_note's Edit item does. */
	private static ActivityController<edit_screen> edit(long id) {
		// Going through read_note's Edit item gives the editor the same Intent a user's tap would.
		read_note r = ReadNoteTest.open(id, null);
		shadowOf(r).clickMenuItem(R.id.edit);
		// setup() takes the editor through create, start and resume before the test touches it.
		return Robolectric.buildActivity(edit_screen.class, shadowOf(r).getNextStartedActivity()).setup();
	}

	private static edit_screen next(Activity a) {
		// Pops the editor's next started activity, which must be the editor's own restart, and
		// brings the new instance up.
		return Robolectric.buildActivity(edit_screen.class, shadowOf(a).getNextStartedActivity()).setup().get();
	}

	private static String column(long id, String name) {
		// The id is bound as a selection argument; the value comes back as a string whatever its
		// column type, and the row must exist.
		Cursor c = Notes.db().query("tbl_main", new String[] { name }, "_id=?", new String[] { Long.toString(id) }, null, null, null);
		c.moveToFirst();
		String v = c.getString(0);
		c.close();
		return v;
	}

	/**
	 * Clicks OK, then idles the main looper so work posted by the click, such as opening the next
	 * dialog, runs before the test asks for the latest dialog.
	 */
	private static AlertDialog ok() {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return d;
	}

	/** A long-press menu item on the gallery entry at position. */
	private static MenuItem attachment(int item, int position) {
		// No view is needed; position and id are both set to position, and the editor finds the
		// gallery entry from this info.
		final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, position);
		// An anonymous RoboMenuItem returns that info from getMenuInfo, as a real long-press menu
		// item would.
		return new RoboMenuItem(item) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		};
	}

	/**
	 * Returns the index of the first preview path with that ending, or -1 when none matches, so a
	 * wrong suffix makes the following click use an invalid position.
	 */
	private static int position(edit_screen e, String suffix) {
		for (int i = 0; i < e.mFiles.length; i++)
			if (e.mFiles[i].endsWith(suffix))
				return i;
		return -1;
	}

	@Test
	public void openedNoteShowsItsPreviewAndATapOpensTheAttachment() throws Exception {
		// The category is a colour code followed by the name; only the name is shown, as "Category
		// Shop".
		long id = Notes.add("Trip notes", "20240105", "todo", "#FF0000Shop");
		File pic = Notes.picture(id, "pic.jpg", 40, 20);
		edit_screen e = edit(id).get();
		assertEquals("Trip notes", ((EditText) e.findViewById(R.id.EditText012)).getText().toString());
		assertEquals("Category Shop", ((TextView) e.findViewById(R.id.categories)).getText().toString());
		Gallery g = (Gallery) e.findViewById(R.id.gallery);
		assertEquals(1, g.getAdapter().getCount());
		// A tap on position 0 opens a chooser; its wrapped ACTION_VIEW points at the attachment
		// itself, not at its .PNG preview, with the JPEG type.
		g.performItemClick(null, 0, 0);
		Intent view = shadowOf(e).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(pic), view.getData());
		assertEquals("image/jpeg", view.getType());
	}

	@Test
	public void defaultBarColourMarkerOpensTheEditor() {
		ContentValues bar = new ContentValues();
		// The settings column holds its own name, the marker for the default bar colour.
		bar.put("extra4", "extra4"); // the default bar colour, as the settings may hold it
		Notes.db().update("tbl_settings", bar, "_id=?", new String[] { "1" });
		edit_screen e = edit(Notes.add("Trip notes", "20240105", "none", "extra2")).get();
		assertEquals("Trip notes", ((EditText) e.findViewById(R.id.EditText012)).getText().toString());
	}

	@Test
	public void tapAfterOpeningADrawingStillOpensTheViewer() throws Exception {
		// With this manufacturer a .drawing.jpg attachment opens in the drawing editor instead of
		// the viewer.
		ShadowBuild.setManufacturer("samsung");
		long id = Notes.add("Trip notes", "20240105", "none", "extra2");
		File pic = Notes.picture(id, "pic.jpg", 40, 20);
		Notes.picture(id, "sketch.drawing.jpg", 40, 20);
		edit_screen e = edit(id).get();
		Gallery g = (Gallery) e.findViewById(R.id.gallery);
		// Preview paths are the attachment paths with ".PNG" appended, so the drawing's preview
		// ends in ".drawing.jpg.PNG".
		int d = position(e, ".drawing.jpg.PNG");
		g.performItemClick(null, d, d);
		assertEquals(SPen_Example_SAMMEditor.class.getName(), shadowOf(e).getNextStartedActivity().getComponent().getClassName());
		int p = position(e, "/pic.jpg.PNG");
		// The second tap, on the plain picture, must open the viewer, not the drawing editor
		// again.
		g.performItemClick(null, p, p); // back from the drawing editor, another attachment
		Intent view = shadowOf(e).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(pic), view.getData());
	}

	@Test
	public void lockedNoteShortcutCarriesNoPassword() {
		ContentValues lock = new ContentValues();
		lock.put("password", "secret");
		lock.put("lock", "locked");
		// Settings row 1 gets a password and turns the lock on.
		Notes.db().update("tbl_settings", lock, "_id=?", new String[] { "1" });
		edit_screen e = edit(Notes.add("Trip notes", "20240105", "none", "extra2")).get();
		shadowOf(e).clickMenuItem(R.id.shortcut);
		java.util.List<Intent> sent = shadowOf(e.getApplication()).getBroadcastIntents();
		// The last broadcast sent is the shortcut install; its EXTRA_SHORTCUT_INTENT is what the
		// shortcut launches.
		Intent open = sent.get(sent.size() - 1).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertTrue(open.hasExtra("pwo")); // read_note puts the password prompt first
		for (String key : open.getExtras().keySet())
			assertFalse(key, String.valueOf(open.getExtras().get(key)).matches("(?s).*(secret|Trip notes).*"));
	}

	@Test
	public void dateCategoryTodoAndStarsChangeTheNote() {
		ContentValues cats = new ContentValues();
		// Category list "Home" then "Shop" with its colour code, so list index 1 picks Shop.
		cats.put("extra5", "Home, #FF0000Shop");
		Notes.db().update("tbl_settings", cats, "_id=?", new String[] { "1" });
		long id = Notes.add("Trip notes", "20240105", "none", "extra2");
		ActivityController<edit_screen> c = edit(id);
		edit_screen e = c.get();
		ShadowActivity se = shadowOf(e);

		e.findViewById(R.id.TextView_Main).performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2023, 2, 4);
		ok();
		((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(14, 30);
		ok();

		se.clickMenuItem(R.id.category);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		// The category is stored with its colour code; removing it puts back the placeholder
		// "extra2".
		assertEquals("#FF0000Shop", column(id, "extra2"));
		assertEquals("Category Shop", ((TextView) e.findViewById(R.id.categories)).getText().toString());
		se.clickMenuItem(R.id.del_cat);
		assertEquals("extra2", column(id, "extra2"));

		se.clickMenuItem(R.id.add_todo);
		assertEquals("todo", column(id, "todo"));
		e.findViewById(R.id.img_todo).performClick();
		assertEquals("done", column(id, "todo"));
		se.clickMenuItem(R.id.del_todo);
		assertEquals("none", column(id, "todo"));

		se.clickMenuItem(R.id.star_it); // 5 (no stars) -> 1
		se.clickMenuItem(R.id.star_it); // -> 2
		se.clickMenuItem(R.id.star_minus_it1); // -> 1
		// Counting up twice and down once leaves one star, which is what the pause below stores.
		assertEquals(1, ((RatingBar) e.findViewById(R.id.RatingBar_start)).getNumStars());

		c.pause(); // leaving the screen stores the note
		assertEquals("2023, Mar 04, 2:30 PM", column(id, "timestamp"));
		assertEquals("20230304", column(id, "timestamp_raw"));
		assertEquals("1", column(id, "num_stars"));
		assertEquals("none", column(id, "todo"));
	}

	@Test
	public void reminderIsScheduledThenCancelled() {
		long id = Notes.add("Call Bob", "20240105", "none", "extra2");
		edit_screen e = edit(id).get();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) e.getSystemService(Context.ALARM_SERVICE));

		shadowOf(e).clickMenuItem(R.id.rem_it);
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2099, 0, 2);
		ok();
		((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(10, 0);
		ok();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2); // short sound
		ok();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		Intent fire = shadowOf(alarm.operation).getSavedIntent();
		// The alarm's Intent carries the note id as a string and the chosen sound as an extra.
		assertEquals(Long.toString(id), fire.getStringExtra("keyName2"));
		assertTrue(fire.hasExtra("short_sound"));
		// The reminder column holds the shown text, the word "delimiter", then the alarm's trigger
		// time in milliseconds.
		assertEquals("Reminder set for 1-2-2099  at 10:00delimiter" + alarm.triggerAtTime, column(id, "extra1"));

		Notes.mounted(); // a picture taken next keeps the reminder as shown
		// Same target level as the picture test, so the camera is handed a file Uri.
		e.getApplicationInfo().targetSdkVersion = 30;
		shadowOf(e).clickMenuItem(R.id.take_picture);
		// The camera's result carries no data, as the picture goes to the file the editor named.
		shadowOf(e).receiveResult(shadowOf(e).getNextStartedActivity(), Activity.RESULT_OK, null);
		assertEquals("Reminder set for 1-2-2099  at 10:00delimiter" + alarm.triggerAtTime, column(id, "extra1"));
		// Taking a picture restarts the editor, and the reminder is removed on the new instance.
		e = next(e);

		shadowOf(e).clickMenuItem(R.id.rem_minus_it1);
		assertEquals(0, alarms.getScheduledAlarms().size());
		// "nnn" is the stored value for a note without a reminder; the alarm is cancelled too.
		assertEquals("nnn", column(id, "extra1"));
	}

	@Test
	public void gpsPositionAndChartPointAreAddedAndDiscardRestoresTheText() {
		ContentValues chart = new ContentValues();
		chart.put("txt12", "Weight");
		chart.put("txt13", "kg");
		// A chart series with its label and unit, which the chart-point dialog offers.
		Notes.db().insert("tbl_settings1", null, chart);
		long id = Notes.add("Trip notes", "20240105", "none", "extra2");
		ActivityController<edit_screen> c = edit(id);
		edit_screen e = c.get();
		EditText text = (EditText) e.findViewById(R.id.EditText012);

		shadowOf(e).clickMenuItem(R.id.gps);
		ok(); // decimal, with its labels
		// The position request has to outlive the editor being left and resumed, since the
		// location arrives only afterwards.
		c.pause().saveInstanceState(new Bundle()).stop().restart().start().resume(); // left and back while waiting
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(12.5);
		here.setLongitude(3.25);
		shadowOf((LocationManager) e.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		// Idling the main looper delivers the simulated location to the editor's listener.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(text.getText().toString(), text.getText().toString().contains("GPS latitude: 12.5, GPS longitude: 3.25"));

		shadowOf(e).clickMenuItem(R.id.chart_point);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		AlertDialog point = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) point.findViewById(R.id.chart_point)).setText("70");
		ok();
		// The value is inserted with its unit between guillemets.
		assertTrue(text.getText().toString().contains("\u00ab70 kg\u00bb"));

		shadowOf(e).clickMenuItem(R.id.Discard_text_changes);
		// Discarding brings the text back to what the note held when opened, dropping both
		// insertions.
		assertEquals("Trip notes", text.getText().toString());
	}

	@Test
	public void pictureTakenFromTheEditorIsKeptWithItsPreview() throws Exception {
		Notes.mounted();
		long id = Notes.add("Trip notes", "20240105", "none", "extra2");
		edit_screen e = edit(id).get();
		e.getApplicationInfo().targetSdkVersion = 30; // no media scanner here to turn the file Uri into a content Uri
		shadowOf(e).clickMenuItem(R.id.take_picture);
		Intent camera = shadowOf(e).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The path comes from the Uri the editor put in EXTRA_OUTPUT, where a camera app would
		// save.
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(shot)) { // the camera writes the picture
			// An 80 by 60 JPEG written to that file stands for the photo taken.
			Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(e).receiveResult(camera, Activity.RESULT_OK, null);
		// The note's picture column is set to "picture" once a picture is kept.
		assertEquals("picture", column(id, "picture"));

		edit_screen shown = next(e);
		// The reopened editor has made the .PNG preview beside the picture.
		assertTrue(new File(shot.getPath() + ".PNG").isFile());
		assertEquals(1, ((Gallery) shown.findViewById(R.id.gallery)).getAdapter().getCount());
	}

	@Test
	public void attachmentMenuRotatesEditsInPhotoEditorAndRemoves() throws Exception {
		long id = Notes.add("Trip notes", "20240105", "none", "extra2");
		File pic = Notes.picture(id, "pic.jpg", 40, 20);
		edit_screen e = edit(id).get();

		e.onContextItemSelected(attachment(1, 0)); // rotate
		Bitmap preview = BitmapFactory.decodeFile(pic.getPath() + ".PNG");
		// Rotating turns the 40 by 20 picture's preview into 20 by 40.
		assertEquals(20, preview.getWidth());
		assertEquals(40, preview.getHeight());
		e = next(e);

		e.onContextItemSelected(attachment(3, 0)); // edit in the photo editor
		Intent editor = shadowOf(e).getNextStartedActivity();
		// The photo editor is started from the editor's Intent and its result code and Intent are
		// handed back as the reply.
		ShadowActivity done = shadowOf(Robolectric.buildActivity(FeatherActivity.class, editor).setup().get());
		shadowOf(e).receiveResult(editor, done.getResultCode(), done.getResultIntent());
		e = next(e);
		// The edited copy is kept beside the original, so the gallery shows two entries.
		assertEquals(2, ((Gallery) e.findViewById(R.id.gallery)).getAdapter().getCount());
		int edited = position(e, ".edited.jpg.PNG");
		// mFiles1 holds the attachment paths at the same indexes as the previews in mFiles.
		File copy = new File(e.mFiles1[edited]);
		assertTrue(copy.isFile());

		e.onContextItemSelected(attachment(0, edited)); // remove the edited copy: a picture is left
		assertFalse(copy.exists());
		// While a picture is left, the note keeps its "picture" mark; it falls back to "none" only
		// after the last one is removed.
		assertEquals("picture", column(id, "picture"));
		e = next(e);
		e.onContextItemSelected(attachment(0, 0)); // remove the last picture
		assertFalse(pic.exists());
		assertEquals("none", column(id, "picture"));
	}

	@Test
	public void reminderOutlivesARotatedPicture() throws Exception {
		long id = Notes.add("Trip notes", "20240105", "none", "extra2");
		ContentValues rem = new ContentValues();
		// A stored reminder text that rotating a picture and leaving the editor must not change.
		rem.put("extra1", "Reminder set for 1-2-2099  at 10:00delimiter4070000000000");
		Notes.db().update("tbl_main", rem, "_id=?", new String[] { Long.toString(id) });
		Notes.picture(id, "pic.jpg", 40, 20);
		edit_screen e = edit(id).get();
		e.onContextItemSelected(attachment(1, 0)); // rotate: the editor reopens
		e = next(e);
		e.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back starts the list screen, which is built from that Intent so its start-up runs before
		// the reminder is checked.
		Robolectric.buildActivity(DBAdapterTest.class, shadowOf(e).getNextStartedActivity()).setup();
		assertEquals(rem.getAsString("extra1"), column(id, "extra1"));
	}

	@Test
	public void reminderClearedInTheEditorOfANewNoteStaysCleared() {
		long id = Notes.add("Call Bob", "20240105", "none", "extra2");
		// Extras as start_screen1 sends them, including the reminder the note had when opened.
		Intent start = new Intent().putExtra("record_number", "" + id).putExtra("edit_text", "Call Bob")
				.putExtra("date_it", "2024, Jan 05, 9:00 AM").putExtra("stars_number", "5").putExtra("todo", "none")
				.putExtra("from", "start").putExtra("timestamp_raw", "20240105")
				.putExtra("reminder", "Reminder set for 1-2-2099 at 10:00delimiter4070000000000"); // as start_screen1 opens it
		ActivityController<edit_screen> c = Robolectric.buildActivity(edit_screen.class, start).setup();
		shadowOf(c.get()).clickMenuItem(R.id.rem_minus_it1);
		// Pausing stores the cleared reminder; the check after going back to the list makes sure
		// it is not brought back.
		c.pause();
		assertEquals("nnn", column(id, "extra1"));
		c.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // to the list
		Robolectric.buildActivity(DBAdapterTest.class, shadowOf(c.get()).getNextStartedActivity()).setup();
		assertEquals("nnn", column(id, "extra1"));
	}

	/** A media store row with no file path and no name column: the content is read from the provider. */
	public static class Served extends CaptureTest.Media {
		/**
		 * Set by the test before the provider is used; every request reads this one file.
		 */
		static File file;

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			// Opens the same file read-only whatever Uri is asked for.
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		}
	}

	/** Sends the result the editor asked for with item and returns the editor it reopens with the copy. */
	private static String attach(edit_screen e, int item, int code, Intent data) {
		shadowOf(e).clickMenuItem(item);
		IntentForResult asked = shadowOf(e).getNextStartedActivityForResult();
		// The menu item must have started its activity with the expected request code.
		assertEquals(code, asked.requestCode);
		shadowOf(e).receiveResult(asked.intent, Activity.RESULT_OK, data);
		Intent again = shadowOf(e).getNextStartedActivity();
		return again == null ? null : again.getStringExtra("PicFileName");
	}

	@Test
	public void audioAndVideoWithoutAFilePathAreCopiedWhole() throws Exception {
		Notes.mounted();
		long id = Notes.add("Trip notes", "20240105", "none", "extra2");
		File dir = new File(Environment.getExternalStorageDirectory(), "JournalNotesDemo/notes/" + id);
		Served.file = new File(Environment.getExternalStorageDirectory(), "take.bin");
		Files.write(Served.file.toPath(), "recorded".getBytes());
		// With no path, the provider's row offers no file path to copy from.
		CaptureTest.Media.path = null;
		// The provider is registered under the authority "served", which the Intent's Uri below
		// names.
		Robolectric.setupContentProvider(Served.class, "served");
		Intent served = new Intent().setData(Uri.parse("content://served/1"));

		String audio = attach(edit(id).get(), R.id.take_audio, 996, served);
		// The name from the restarted editor is a file in the note's folder holding the provider's
		// whole content.
		assertEquals("recorded", new String(Files.readAllBytes(new File(dir, audio).toPath())));

		Files.write(Served.file.toPath(), "filmed".getBytes());
		edit_screen e = edit(id).get();
		shadowOf(e).clickMenuItem(R.id.add_movie);
		// A cancelled pick first must not stop the second pick from being copied.
		shadowOf(e).receiveResult(shadowOf(e).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		String video = attach(e, R.id.add_movie, 998, served); // picked after a cancelled pick
		assertEquals("filmed", new String(Files.readAllBytes(new File(dir, video).toPath())));
	}

	@Test
	public void mediaWhoseCopyFailsIsNotMarkedOnTheNote() {
		Notes.mounted();
		long id = Notes.add("Trip notes", "20240105", "none", "extra2");
		// An Intent whose media row points to a file that does not exist, so copying fails.
		Intent gone = CaptureTest.provide(new File(Environment.getExternalStorageDirectory(), "gone.mp3").getPath());
		ActivityController<edit_screen> c = edit(id);
		assertNull(attach(c.get(), R.id.take_audio, 996, gone));
		assertNull(attach(c.get(), R.id.add_movie, 998, gone));
		// Pausing stores the note; neither audio nor video was marked since neither copy happened.
		c.pause();
		assertEquals("none", column(id, "audio"));
		assertEquals("none", column(id, "video"));
	}
}
