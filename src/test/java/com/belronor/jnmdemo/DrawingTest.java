/*
 * These tests cover drawing: with the manufacturer set as in the first test, the spen menu item
 * starts SPen_Example_SAMMEditor; otherwise it starts the photo editor for result 888888.
 * drawAndSave() sends a down, move and up stroke to the canvas frame's first child, presses Save
 * and returns the intent Save started. That helper works for SPen_annot too, a subclass reached
 * from edit_screen's picture context item. The last test checks that drawing does not start when
 * its blank page cannot be written.
 */
package com.belronor.jnmdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;

import java.io.File;

import com.aviary.android.feather.sdk.FeatherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

/** A new note's drawing on a Samsung model and in the photo editor elsewhere; annotating a note's picture. */
@RunWith(RobolectricTestRunner.class)
public class DrawingTest {

	private static File noteDir(long id) {
		// This is the note's attachment folder, named after its row id.
		return new File(Environment.getExternalStorageDirectory() + "/JournalNotesDemo/notes/" + id + "/");
	}

	/** A finger stroke across the drawing surface, then Save; returns the intent Save sends. */
	private static Intent drawAndSave(Intent start, Class<? extends SPen_Example_SAMMEditor> screen) {
		// The screen class is a parameter so that SPen_annot, which extends the editor, can be
		// driven by the same stroke.
		SPen_Example_SAMMEditor s = Robolectric.buildActivity(screen, start).setup().get();
		View page = ((FrameLayout) s.findViewById(R.id.spen_canvas)).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		// The stroke runs from (5,5) through (60,60) to an up at (90,40), all with one timestamp.
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 60, 60, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 90, 40, 0));
		s.findViewById(R.id.spen_save_button).performClick();
		return shadowOf(s).getNextStartedActivity();
	}

	@Test
	public void newNoteDrawingIsSavedAndShownInEditScreen() {
		Notes.mounted();
		// The manufacturer decides which drawing screen the spen menu item starts.
		ShadowBuild.setManufacturer("samsung");
		start_screen1 a = Robolectric.buildActivity(start_screen1.class).setup().get();
		((EditText) a.findViewById(R.id.EditText01)).setText("sketch");
		shadowOf(a).clickMenuItem(R.id.spen);
		Intent start = shadowOf(a).getNextStartedActivity();
		assertEquals(SPen_Example_SAMMEditor.class.getName(), start.getComponent().getClassName());

		Intent edit = drawAndSave(start, SPen_Example_SAMMEditor.class);
		long id = Long.parseLong(edit.getStringExtra("record_number"));
		String name = edit.getStringExtra("PicFileName");
		// The name pattern is four digits, three word characters, two digits, a dash, six digits,
		// then ".drawing.jpg"; for example, "2024Jan05-090000.drawing.jpg".
		assertTrue(name, name.matches("\\d{4}\\w{3}\\d{2}-\\d{6}\\.drawing\\.jpg"));
		assertTrue(new File(noteDir(id), name).length() > 0);
		assertEquals(1, Notes.count("_id = ? and extra3 = 'spen' and plain_text like 'sketch%'", "" + id));

		edit_screen e = Robolectric.buildActivity(edit_screen.class, edit).setup().get();
		// Opening the editor leaves a file named after the drawing plus ".PNG" next to it.
		assertTrue(new File(noteDir(id), name + ".PNG").exists());
		assertEquals(1, ((Gallery) e.findViewById(R.id.gallery)).getAdapter().getCount());
	}

	@Test
	public void annotatingAPictureSavesTheAnnotatedPicture() throws Exception {
		Notes.mounted();
		ShadowBuild.setModel("GT-N7000");
		long id = Notes.add("trip", "20240105", "none", "extra2");
		// A 400×300 picture is attached to the note.
		Notes.picture(id, "photo.jpg", 400, 300);
		Intent open = new Intent().putExtra("record_number", "" + id).putExtra("edit_text", "trip")
				.putExtra("date_it", "2024, Jan 05, 9:00 AM").putExtra("stars_number", "5").putExtra("todo", "none")
				.putExtra("from", "read"); // as read_note opens the editor
		edit_screen e = Robolectric.buildActivity(edit_screen.class, open).setup().get();
		// Item id 2 is chosen, and the menu info's position 0 points at the first picture.
		e.onContextItemSelected(new RoboMenuItem(2) { // long-press on the picture, Annotate
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
			}
		});
		Intent annot = shadowOf(e).getNextStartedActivity();
		assertEquals(SPen_annot.class.getName(), annot.getComponent().getClassName());

		Intent back = drawAndSave(annot, SPen_annot.class);
		assertEquals(edit_screen.class.getName(), back.getComponent().getClassName());
		String name = back.getStringExtra("PicFileName");
		assertNotEquals("photo.jpg", name);
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(new File(noteDir(id), name).getPath(), size);
		// 3 × width equal to 4 × height keeps the 4:3 shape of the 400×300 source: 3·400 = 4·300 =
		// 1200.
		assertEquals(3 * size.outWidth, 4 * size.outHeight); // the picture's shape
		// Annotating marks the row with extra3 = 'spen' without adding a row.
		assertEquals(1, Notes.count("_id = ? and extra3 = 'spen'", "" + id));
	}

	@Test
	public void drawingInThePhotoEditorIsSavedAsOneNote() {
		Notes.mounted(); // not a Samsung model: the photo editor draws
		ActivityController<start_screen1> screen = Robolectric.buildActivity(start_screen1.class).setup();
		start_screen1 a = screen.get();
		((EditText) a.findViewById(R.id.EditText01)).setText("plan");
		shadowOf(a).clickMenuItem(R.id.spen);
		IntentForResult editor = shadowOf(a).getNextStartedActivityForResult();
		// 888888 is the request code the photo editor's result comes back under.
		assertEquals(888888, editor.requestCode);
		screen.pause(); // the editor covers the screen
		// The editor activity is run on the same intent, and the result it sets is fed back to
		// start_screen1 as its activity result.
		ShadowActivity done = shadowOf(Robolectric.buildActivity(FeatherActivity.class, editor.intent).setup().get());
		shadowOf(a).receiveResult(editor.intent, done.getResultCode(), done.getResultIntent());

		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(edit_screen.class.getName(), edit.getComponent().getClassName());
		// One row exists, so the draft and the drawing were saved together as a single note.
		assertEquals(1, Notes.count(null));
		assertEquals(1, Notes.count("_id = ? and picture = 'picture' and plain_text like 'plan%'", edit.getStringExtra("record_number")));
		// noteDir(1) applies because this note is the first row.
		assertTrue(new File(noteDir(1), edit.getStringExtra("PicFileName")).length() > 0);
	}

	@Test
	public void drawingIsNotStartedWhenItsBlankPageCannotBeWritten() {
		Notes.mounted(); // not a Samsung model: the photo editor would draw on a copy of the blank page
		long id = Notes.add("trip", "20240105", "none", "extra2");
		new File(noteDir(id).getParentFile(), "abg.jpg").mkdirs(); // a folder stands where the copy goes
		Intent open = new Intent().putExtra("record_number", "" + id).putExtra("edit_text", "trip")
				.putExtra("date_it", "2024, Jan 05, 9:00 AM").putExtra("stars_number", "5").putExtra("todo", "none")
				.putExtra("from", "read");
		edit_screen e = Robolectric.buildActivity(edit_screen.class, open).setup().get();
		shadowOf(e).clickMenuItem(R.id.spen);
		// No activity is started; a toast is shown instead.
		assertNull(shadowOf(e).getNextStartedActivity());
		assertEquals("Please turn off USB storage", ShadowToast.getTextOfLatestToast());
	}
}
